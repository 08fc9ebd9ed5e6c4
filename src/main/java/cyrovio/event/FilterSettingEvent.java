package cyrovio.event;

import cyrovio.dsp.ChannelState;
import cyrovio.dsp.DspChannel;

/**
 * Bundles a channel with two channel states. Each stays null until set.
 */
public class FilterSettingEvent {

    DspChannel channel;

    ChannelState stateA;
    ChannelState stateB;

    public DspChannel getChannel() {
        return channel;
    }

    public void setChannel(DspChannel channel) {
        this.channel = channel;
    }
    /**
     * Both states are replaced together. Passing null for either clears it.
     */
    public void setStates(ChannelState a , ChannelState b){
        this.stateA = a;
        this.stateB = b;
    }

    public ChannelState getStateB() {
        return stateB;
    }

    public ChannelState getStateA() {
        return stateA;
    }
}
