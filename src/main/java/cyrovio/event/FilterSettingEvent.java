package cyrovio.event;

import cyrovio.dsp.ChannelState;
import cyrovio.dsp.DspChannel;

/**
 * Bundles a channel with its low-pass and high-pass states. Each stays null until set.
 */
public class FilterSettingEvent {

    DspChannel channel;

    ChannelState lowPass;
    ChannelState highPass;

    public DspChannel getChannel() {
        return channel;
    }

    public void setChannel(DspChannel channel) {
        this.channel = channel;
    }
    /**
     * Both states are replaced together. Passing null for either clears it.
     */
    public void setStates(ChannelState lowPass, ChannelState highPass){
        this.lowPass = lowPass;
        this.highPass = highPass;
    }

    public ChannelState getHighPass() {
        return highPass;
    }

    public ChannelState getLowPass() {
        return lowPass;
    }
}
