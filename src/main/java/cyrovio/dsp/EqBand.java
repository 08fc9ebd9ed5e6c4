/*
 * Models one peaking EQ band around a BiquadFilter built with 48000.0. Frequency and gain live in
 * that filter's fields, and refresh reruns FilterDesign.designPeakingEq on it so that the response
 * matches them. Setters change a value only when it differs, and the variants that take a refresh
 * flag let callers stage several values before a single redesign. getResponse reads the designed
 * filter through FilterDesign.responseDb, and maxGain and minGain are limits that callers clamp
 * against.
 */
package cyrovio.dsp;

import cyrovio.jsdsp.filter.BiquadFilter;
import cyrovio.jsdsp.filter.FilterDesign;

/**
 * The centre frequency is stored in params.cutoffFrequency and the gain in params.peakGainDb; all
 * accessors below use those two fields.
 */
public class EqBand
{
    private boolean bypassed = false;
    int index;
    /**
     * Each band owns its own filter; the no-argument constructor leaves it undesigned until
     * refresh is called.
     */
    BiquadFilter params = new BiquadFilter(48000.0);
    private int type;
    private double maxGain;
    private double minGain;
    public boolean enabled;

    public EqBand() {}

    /**
     * frequency sets the cutoff, q the Q, gain the peak gain and level the overall gain. maxGain and
     * minGain become the upper and lower gain limits.
     */
    public EqBand(int index, int type, int frequency, double q, double gain, double level, double maxGain, double minGain)
    {
        this.index = index;
        this.type = type;
        this.params.setCutoffFrequency(frequency);
        this.params.setQ(q);
        this.params.setGainDb(level);
        this.params.setPeakGainDb(gain);
        this.maxGain = maxGain;
        this.minGain = minGain;
        // refresh runs after all four values are set, so the design sees them together.
        refresh();
    }

    public double getGain()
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
     * The comparison is exact, so setting the same gain neither writes nor redesigns. With refresh
     * false, the new gain has no effect on getResponse until refresh runs.
     */
    public void setGain(double gain, boolean refresh)
    {
        if (this.params.peakGainDb != gain)
        {
            this.params.peakGainDb = gain;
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

    public void setGain(double gain)
    {
        if (this.params.peakGainDb != gain)
        {
            this.params.peakGainDb = gain;
            refresh();
        }
    }

    public void setFrequency(double frequency, boolean refresh)
    {
        if (this.params.cutoffFrequency != frequency)
        {
            this.params.cutoffFrequency = frequency;
            if (refresh) {
                refresh();
            }
        }
    }

    public void setType(int type)
    {
        this.type = type;
    }

    public double getFrequency()
    {
        return this.params.cutoffFrequency;
    }

    public void setFrequency(double frequency)
    {
        if (this.params.cutoffFrequency != frequency)
        {
            this.params.cutoffFrequency = frequency;
            refresh();
        }
    }

    public int getType()
    {
        return this.type;
    }

    public double getMaxGain()
    {
        return this.maxGain;
    }

    public double getMinGain()
    {
        return this.minGain;
    }

    public double getQ()
    {
        return this.params.q;
    }

    public void refresh()
    {
        FilterDesign.designPeakingEq(this.params);
    }

    public boolean isBypassed()
    {
        return this.bypassed;
    }
}
