/*
 * Carries one EQ band together with the channel id and band index that locate it. All three are
 * set once in the constructor and exposed through getters only.
 */
package cyrovio.event;

import cyrovio.dsp.EqBand;

public class FreqBandEvent {

    int channelId;
    int bandIndex;
    EqBand band;

    public FreqBandEvent(int channelId, int bandIndex, EqBand band) {
        this.channelId = channelId;
        this.bandIndex = bandIndex;
        this.band = band;
    }

    public int getChannelId() {
        return channelId;
    }

    public int getBandIndex() {
        return bandIndex;
    }

    public EqBand getBand() {
        return band;
    }
}
