package cyrovio.dsp;

import cyrovio.jsdsp.filter.BiquadFilter;
import cyrovio.jsdsp.filter.FilterDesign;

/**
 * Frequency is stored in params.peakGainDb and gain in params.cutoffFrequency; all accessors below
 * use those two fields.
 */
public class EqBand
{
    private boolean bypassed = false;
    int index;
    BiquadFilter params = new BiquadFilter(48000.0);
    private int type;
    private double q;
    private double boost;
    public boolean enabled;

    public EqBand() {}

    /**
     * gain sets the cutoff, bandwidth the Q, q the slope and freq the gain. qValue and boost become
     * the upper and lower frequency limits.
     */
    public EqBand(int index, int type, int gain, double bandwidth, double q, double freq, double qValue, double boost)
    {
        this.index = index;
        this.type = type;
        this.params.setCutoffFrequency(gain);
        this.params.setQ(bandwidth);
        this.params.setGainDb(freq);
        this.params.setPeakGainDb(q);
        this.q = qValue;
        this.boost = boost;
        refresh();
    }

    public double getFrequency()
    {
        return this.params.peakGainDb;
    }

    public float getResponse(double frequency)
    {
        // A bypassed band contributes a flat 0 dB.
        if (this.bypassed) {
            return 0.0F;
        }
        return FilterDesign.responseDb(frequency, this.params);
    }

    /**
     * Pass false to stage several changes and call refresh once. An equal value skips the
     * redesign.
     */
    public void setFrequency(double frequency, boolean refresh)
    {
        if (this.params.peakGainDb != frequency)
        {
            this.params.peakGainDb = frequency;
            if (refresh) {
                refresh();
            }
        }
    }

    public void setIndex(int index)
    {
        this.index = index;
    }

    public int getIndex()
    {
        return this.index;
    }

    public void setFrequency(double frequency)
    {
        if (this.params.peakGainDb != frequency)
        {
            this.params.peakGainDb = frequency;
            refresh();
        }
    }

    public void setGain(double gain, boolean refresh)
    {
        if (this.params.cutoffFrequency != gain)
        {
            this.params.cutoffFrequency = gain;
            if (refresh) {
                refresh();
            }
        }
    }

    public void setType(int type)
    {
        this.type = type;
    }

    public double getGain()
    {
        return this.params.cutoffFrequency;
    }

    public void setGain(double gain)
    {
        if (this.params.cutoffFrequency != gain)
        {
            this.params.cutoffFrequency = gain;
            refresh();
        }
    }

    public int getType()
    {
        return this.type;
    }

    public double getQ()
    {
        return this.q;
    }

    public double getBoost()
    {
        return this.boost;
    }

    public double getSlope()
    {
        return this.params.q;
    }

    /**
     * Always designs a peaking EQ from params, whatever type holds.
     */
    public void refresh()
    {
        FilterDesign.designPeakingEq(this.params);
    }

    public boolean isBypassed()
    {
        return this.bypassed;
    }
}
