package cyrovio.jsdsp.event;

public class EqOnEvent {

    boolean on;

    public void setOn(boolean on) {
        this.on = on;
    }
}
