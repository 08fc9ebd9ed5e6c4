/*
 * Event holding one channel id, zero until setChannelId runs.
 */
package cyrovio.event;

public class ChannelIdEvent {

    int channelId;

    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }
}
