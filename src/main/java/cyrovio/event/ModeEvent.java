package cyrovio.event;

/**
 * Carries enabled and linked flags. Both stay false until their setters run.
 */
public class ModeEvent {

    boolean enabled;
    boolean linked;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setLinked(boolean linked) {
        this.linked = linked;
    }

    public boolean isLinked() {
        return linked;
    }
}
