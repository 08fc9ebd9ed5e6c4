/*
 * Mutable holder for a single mute flag, false until setMute runs.
 */
package cyrovio.jsdsp.event;

public class TotalMuteEvent {

    boolean mute;

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public boolean isMute() {
        return mute;
    }
}
