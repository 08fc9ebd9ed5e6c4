/*
 * Event holding a channel count, zero until setChannelNum is called.
 */
package cyrovio.event;

public class ChannelNumEvent {


    int channelNum;

    public int getChannelNum() {
        return channelNum;
    }

    public void setChannelNum(int channelNum) {
        this.channelNum = channelNum;
    }
}
