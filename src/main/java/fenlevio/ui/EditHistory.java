/*
 * Records snapshots of selected properties of registered components and restores the previous
 * snapshot when a back button is pressed. recordState moves the newest snapshot into the history
 * list and captures a fresh one by reflection over getters. goBack takes the last snapshot and
 * writes its values through one-argument setters, then fires button listeners. The restoring flag
 * makes recordState do nothing while goBack runs, so listeners fired during a restore record no
 * new state.
 */
package fenlevio.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;

/**
 * A class that manages a history of visual and non visual state.  
 *
 */
public class EditHistory {

	private HashSet<JButton> backRequestButtons = new HashSet<JButton>();

	/**
	 * Names are compared after stripping get or is and lowercasing; for example, isEnabled gives
	 * "Enabled", which matches "enabled". The key keeps "Enabled", so the setter setEnabled can be
	 * found later.
	 */
	private List<String> interestingProperties = Arrays.asList(new String[]{"enabled", "value", "selected", "clip"});

	boolean wasBack = false;
	private boolean restoring = false;


	
	// <Object invoking>, <name of parameter>, <value of parameter>
	LinkedList<HashMap<JComponent, HashMap<String, Object>>>  history = new LinkedList<HashMap<JComponent, HashMap<String, Object>>>();


	public void addElementToTrack(JComponent toTrack) {
		elementsToTrack.add(toTrack);
	}


	public void recordState(){
		
		if (restoring) return;
		wasBack = false;
				
		// if there's a stored latest item, put it in history!
		if (latestHistoryEntry != null){
			// History holds older snapshots, while the newest stays in latestHistoryEntry until
			// the next record moves it there.
			enableBackButtons();
			history.add(latestHistoryEntry);
		}
		
		// create new latest item
		latestHistoryEntry = new HashMap<JComponent, HashMap<String, Object>>();
		// fill with data
		for (JComponent component2Watch : elementsToTrack){
			
			HashMap<String, Object> values = new HashMap<String, Object>();			
			for (Method m : component2Watch.getClass().getMethods()){
				String prop = null; 
				if (m.getName().startsWith("get")){
					prop = m.getName().substring(3);
				} else
				if (m.getName().startsWith("is")){
					prop = m.getName().substring(2);
				} 
				if (prop != null && interestingProperties.contains(prop.toLowerCase())){
					try {
						// The cast to Object[] null passes no arguments. A failure is caught and
						// printed, so the remaining properties are still captured.
						Object o =  m.invoke(component2Watch, (Object[])null);
						values.put(prop, o);
					} catch (Throwable e){
						e.printStackTrace();
					}
				}
			}
			latestHistoryEntry.put(component2Watch, values);
		}
	}


	LinkedList<JComponent> elementsToTrack = new LinkedList<JComponent>();


	private HashMap<JComponent, HashMap<String, Object>> latestHistoryEntry = null;
	
	/**
	 * Restore the last known state 
	 */
	public void goBack() {
		restoring = true;
		try {
			// retrieve last history item
			if (history.size() > 0) 
			    latestHistoryEntry = history.pollLast();
			
			// check if empty
			if (history.size() == 0) disableBackButtons();
			
			for (JComponent component2Watch : elementsToTrack){
				HashMap<String, Object> values = latestHistoryEntry.get(component2Watch);			
				for (String attrName : (Set<String>) values.keySet()){
					Object value = values.get(attrName);
					try {
						for (Method m : component2Watch.getClass().getMethods()){
							if (m.getName().equals("set"+attrName) && m.getParameterTypes().length == 1){
								m.invoke(component2Watch, value);
								// After each restored property on a button, all its action
								// listeners receive a synthetic event, so code reacting to button
								// actions sees the restored values.
								if (component2Watch instanceof AbstractButton){
									AbstractButton aButton = (AbstractButton)component2Watch;
									for (ActionListener l : aButton.getActionListeners()){
										ActionEvent dummyEvent = new ActionEvent(component2Watch, 0, "");
										l.actionPerformed(dummyEvent);
									}
								}
							}
						}
					} catch (Exception e){
						e.printStackTrace();
					}
				}
			}
		} catch (Throwable t){
			t.printStackTrace();
		}

		// The flag is cleared only after every property has been written, which keeps
		// listener-triggered recordState calls silent.
		restoring = false;
	}

	public void addBackButton(JButton jButton) {
		// Each registered button calls goBack when it is clicked.
		jButton.addActionListener(new ActionListener() {			
			@Override
			public void actionPerformed(ActionEvent e) {
				goBack();				
			}
		});
		
		backRequestButtons.add(jButton);
		// A newly added button starts disabled while history is empty.
		if (history.isEmpty()) jButton.setEnabled(false);
	}

	private void enableBackButtons(){
		for (JButton button : backRequestButtons){
			button.setEnabled(true);
		}
	}
	
	private void disableBackButtons(){
		for (JButton button : backRequestButtons){
			button.setEnabled(false);
		}
	}



}
