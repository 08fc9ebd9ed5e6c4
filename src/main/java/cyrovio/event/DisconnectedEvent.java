/*
 * Event with no fields whose type alone marks a disconnection.
 */
package cyrovio.event;

public class DisconnectedEvent {

    public DisconnectedEvent(){

    }
}
