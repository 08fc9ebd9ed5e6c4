/*
 * Event holding one boolean, false until setOn is called.
 */
package cyrovio.event;

public class BoolFlagEvent {

    boolean on;

    public void setOn(boolean on) {
        this.on = on;
    }

    public boolean isOn() {
        return on;
    }
}
