/*
 * Event with one public byte parameter, zero until it is assigned.
 */
package cyrovio.event;

public class EqParamEvent {
    public EqParamEvent(){

    }

    public byte  param;
}
