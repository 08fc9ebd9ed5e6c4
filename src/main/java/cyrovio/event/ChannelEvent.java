/*
 * Event carrying a channel index and two link flags, which setState assigns together.
 */
package cyrovio.event;

public class ChannelEvent {

    public boolean linked;
    public boolean eqLinked;
    public int channelIndex;

    public void setState(int channelIndex, boolean linked, boolean eqLinked) {
        this.linked = linked;
        this.eqLinked = eqLinked;
        this.channelIndex = channelIndex;

    }
}
