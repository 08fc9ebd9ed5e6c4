/*
 * Event holding one boolean flag, false until setFlag runs.
 */
package cyrovio.event;

public class FlagEvent {

    boolean flag;

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public boolean isFlag() {
        return flag;
    }
}
