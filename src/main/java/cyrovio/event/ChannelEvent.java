package cyrovio.event;

public class ChannelEvent {

    public boolean enabled;
    public boolean linked;
    public int channelIndex;

    /**
     * Sets all three fields at once. Note the argument order differs from the field order.
     */
    public void setState(int channelIndex, boolean enabled, boolean linked) {
        this.enabled = enabled;
        this.linked = linked;
        this.channelIndex = channelIndex;

    }
}
