/*
 * Event pairing a DspChannel with three refresh flags: all are true with the no-argument
 * constructor, and the caller chooses each one with the three-argument constructor.
 */
package cyrovio.event;

import cyrovio.dsp.DspChannel;

public class ChannelDataEvent {

    public boolean updateChart = true;
    public boolean updateBandList = true;
    public boolean applyEq = true;
    /**
     * Null until setChannel is called, because neither constructor sets it.
     */
    DspChannel channel;

    public ChannelDataEvent() {

    }

    public DspChannel getChannel() {
        return channel;
    }

    public ChannelDataEvent(boolean updateChart, boolean updateBandList, boolean applyEq) {
        this.updateChart = updateChart;
        this.updateBandList = updateBandList;
        this.applyEq = applyEq;
    }

    public void setChannel(DspChannel channel) {
        this.channel = channel;
    }
}
