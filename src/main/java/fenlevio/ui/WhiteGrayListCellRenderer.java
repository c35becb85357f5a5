/*
 * Renders list entries as the text produced by the given transformer. Selected rows use the
 * selection colours, and unselected rows alternate light grey at even indexes and white at odd
 * ones.
 */
package fenlevio.ui;

import java.awt.Color;
import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

import resources.FenlevioColors;

public class WhiteGrayListCellRenderer extends DefaultListCellRenderer {    

		ObjectToTextTransformer transformer;
		
		public WhiteGrayListCellRenderer(ObjectToTextTransformer transformer) {
			super();
			this.transformer = transformer;
		}

		 
		 @Override
		 public Component getListCellRendererComponent(JList list, 
		                                               Object value, 
		                                               int index, 
		                                               boolean isSelected, 
		                                               boolean cellHasFocus) {
		     // The value is transformed before the default renderer sets its text, so the
		     // transformer alone decides the shown string; a null transformer fails here.
		     Component component = 
		       super.getListCellRendererComponent(list, 
		                                                  transformer.transform(value), 
		                                                  index, 
		                                                  isSelected, 
		                                                  cellHasFocus);
		     
		     if (isSelected) {
		    	 setBackground(FenlevioColors.patientListBackgroundSelectedColor);
		    	 setForeground(FenlevioColors.patientListBackgroundSelectedTextColor);
		     } else {
		    	 
		     
			     // DefaultListCellRenderer returns itself, so component is this renderer. Only the
			     // background changes: index 0 is grey, index 1 white, and the foreground stays as
			     // the default renderer set it.
			     if (index % 2 == 0) component.setBackground(new Color(0xEC, 0xEC, 0xEC));
			     else component.setBackground(Color.white);
		     }
		     
		     return component;
		 }

}
