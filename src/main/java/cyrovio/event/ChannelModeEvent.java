/*
 * Event holding one byte mode value, zero until setMode runs.
 */
package cyrovio.event;

public class ChannelModeEvent {

    byte mode;
    public byte getMode() {
        return mode;
    }

    public void setMode(byte mode) {
        this.mode = mode;
    }
}
