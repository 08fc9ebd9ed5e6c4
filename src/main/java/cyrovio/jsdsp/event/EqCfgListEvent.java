/*
 * Event with no fields: its type alone is the whole message.
 */
package cyrovio.jsdsp.event;

public class EqCfgListEvent {
}
