package cyrovio.jsdsp.event;

public class DefaultDeviceEvent {

    boolean enabled;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
