/*
 * Event type with no fields or methods; its type is the message.
 */
package cyrovio.event;

public class EmptyEvent {
}
