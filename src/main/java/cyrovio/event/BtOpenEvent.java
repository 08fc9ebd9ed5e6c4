package cyrovio.event;

/**
 * Carries one int index, zero unless set. No bounds are checked.
 */
public class BtOpenEvent {

    int index;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
