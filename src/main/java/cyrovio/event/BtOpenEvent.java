package cyrovio.event;

/**
 * Carries the Bluetooth adapter state, zero unless set. No bounds are checked.
 */
public class BtOpenEvent {

    int state;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
