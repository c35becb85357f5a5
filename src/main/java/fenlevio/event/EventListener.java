/*
 * Callback for an application Event together with an untyped parameter.
 */
package fenlevio.event;

public interface EventListener {

	void onEventOccurred(Event event, Object param);
}
