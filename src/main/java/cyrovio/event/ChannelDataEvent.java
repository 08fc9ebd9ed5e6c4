package cyrovio.event;

import cyrovio.dsp.DspChannel;

/**
 * All three apply flags default to true, and the no-arg constructor leaves them that way.
 */
public class ChannelDataEvent {

    public boolean applyLeft = true;
    public boolean applyRight = true;
    public boolean applyEq = true;
    DspChannel channel;

    public ChannelDataEvent() {

    }

    public DspChannel getChannel() {
        return channel;
    }

    /**
     * Sets only the flags. The channel stays null until setChannel is called.
     */
    public ChannelDataEvent(boolean applyLeft, boolean applyRight, boolean applyEq) {
        this.applyLeft = applyLeft;
        this.applyRight = applyRight;
        this.applyEq = applyEq;
    }

    public void setChannel(DspChannel channel) {
        this.channel = channel;
    }
}
