/*
 * Event with no fields, so its type alone carries the signal.
 */
package cyrovio.event;

public class ConnectTestEvent {

	public ConnectTestEvent() {
	}
}
