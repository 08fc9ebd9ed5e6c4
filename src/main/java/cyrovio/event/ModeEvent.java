package cyrovio.event;

/**
 * Carries enabled and active flags. Both stay false until their setters run.
 */
public class ModeEvent {

    boolean enabled;
    boolean active;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }
}
