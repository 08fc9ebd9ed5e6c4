/*
 * Event holding a saved flag, false until setSaved is called.
 */
package cyrovio.event;

public class EqSaveStateEvent {


    boolean saved;

    public void setSaved(boolean saved) {
        this.saved = saved;
    }

    public boolean isSaved() {
        return saved;
    }
}
