/*
 * HTML editor kit whose view factory passes each element that has a name to the standard HTML
 * factory and renders a nameless element as a plain LabelView.
 */
package fenlevio.ui;

import javax.swing.text.Element;
import javax.swing.text.LabelView;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.HTMLEditorKit;

public class MyEditorKit extends HTMLEditorKit {

    @Override
    public ViewFactory getViewFactory() {
        // A new factory object is created on each call.
        return new StyledViewFactory();
    }

    public ViewFactory getSuperFactory() {
        return super.getViewFactory();
    }

    class StyledViewFactory implements ViewFactory {

        @Override
        public View create(Element elem) {
            String kind = elem.getName();
            if (kind != null) {
                return getSuperFactory().create(elem);
            } else {
                return new LabelView(elem);
            }
        }
    }
}
