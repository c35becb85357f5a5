/*
 * Lets code observe AWT events before normal dispatch by pushing a custom EventQueue onto the
 * system queue. Listeners are kept per exact event class in a static map. init must run for any
 * listener to be called. Registration works before or after init, because the map is read on every
 * event.
 */
package fenlevio.tools;

import java.awt.AWTEvent;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.util.HashMap;
import java.util.LinkedList;

import javax.swing.SwingUtilities;

public class AWTEventQueue {

    /**
     * Keys are matched with ==, so a listener registered for a superclass never receives subclass
     * events.
     */
    private static HashMap<Class<? extends AWTEvent>, LinkedList<AWTEventListener>> listeners = new HashMap<>();

    public static void init(){

        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                EventQueue newEventQueue = new EventQueue() {
                    @Override
                    protected void dispatchEvent(AWTEvent event) {
                        for(Class cls : listeners.keySet()){
                            if(event.getClass() == cls){
                                for(AWTEventListener listener : listeners.get(cls)){
                                    listener.onAWTEvent(event);
                                }
                            }
                        }
                        // Listeners run before the event reaches any component.
                        super.dispatchEvent(event);
                    }
                };
                Toolkit.getDefaultToolkit().getSystemEventQueue().push(newEventQueue);
            }
        });
    }

    public static void addEventListener(AWTEventListener awtEventListener,Class<? extends AWTEvent> c){

        LinkedList<AWTEventListener> eventList = listeners.get(c);
        if(eventList==null){
            eventList = new LinkedList<AWTEventListener>();
            listeners.put(c,eventList);
        }
        eventList.add(awtEventListener);
    }

}
