/*
 * Event holding one boolean value, false until setValue writes it.
 */
package cyrovio.event;

public class SingleFlagEvent {

    boolean value;

    public void setValue(boolean value) {
        this.value = value;
    }
}
