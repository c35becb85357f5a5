package fenlevio.event;

import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.springframework.stereotype.Component;

@Component
public class EventAggregator {
    private final Map<Event, List<EventListener>> listeners;

    {
        listeners = Collections.synchronizedMap(new EnumMap<Event, List<EventListener>>(Event.class));
    }

    public void addEventListener(Event event, EventListener listener) {
        initForEvent(event);

        listeners.get(event).add(listener);
    }

    public void removeEventListener(Event event, EventListener listener) {
        initForEvent(event);

        listeners.get(event).remove(listener);
    }

    /**
     * Listeners run on the caller's thread in registration order. An event with no listeners does
     * nothing. A listener added or removed meanwhile, even by a listener, takes effect from the
     * next event.
     */
    public void triggerEvent(Event event, Object param) {
        initForEvent(event);

        for (EventListener listener : listeners.get(event)) {
            listener.onEventOccurred(event, param);
        }
    }

    /**
     * Synchronized so two threads cannot both create a list for the same event, which would lose
     * listeners added to the first list.
     */
    private synchronized void initForEvent(Event event) {
        if (!listeners.containsKey(event)) {
            listeners.put(event, new CopyOnWriteArrayList<EventListener>());
        }
    }

}
