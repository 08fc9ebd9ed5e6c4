/*
 * Event holding one active flag, false until setActive runs.
 */
package cyrovio.event;

public class DspStateEvent {

    boolean active;

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }
}
