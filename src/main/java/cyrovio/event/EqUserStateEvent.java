/*
 * Event with no fields, so its type alone is the message.
 */
package cyrovio.event;

public class EqUserStateEvent {

    public EqUserStateEvent(){

    }
}
