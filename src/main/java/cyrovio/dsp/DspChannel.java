/*
 * Models one channel's frequency response in dB as the sum of its EqBand responses and two filter
 * sections. The settings section fills filterLow, filterMid and filterHigh through FilterDesign's
 * high-pass calls, and the eq section fills the eq filters through its low-pass calls. setSettings
 * or setEqSettings rebuilds each section at 48 kHz from its ChannelState, with filterType choosing
 * the dispatcher and chainType the slope. The compute methods then read back the filters that pair
 * selects, so builders and readers must agree on slots. Link fields record pairing with a peer
 * channel for both sections.
 */
package cyrovio.dsp;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import cyrovio.jsdsp.filter.BiquadFilter;
import cyrovio.jsdsp.filter.FilterDesign;

public class DspChannel {
    /**
     * setBands replaces this list wholesale, and getBands hands out this same list, so callers can
     * edit it in place.
     */
    private List<EqBand> bands = new ArrayList<>();
    /**
     * Settings-section slots: chainType 24 under filterType 1 and 2 uses filterMid and filterHigh.
     * Every other design uses filterLow and, when it has two stages, filterMid.
     */
    BiquadFilter filterLow;
    BiquadFilter filterMid;
    BiquadFilter filterHigh;
    /**
     * Eq-section slots follow the settings layout: chainType 24 under eq filterType 1 and 2 uses
     * eqFilterMid and eqFilterHigh.
     */
    BiquadFilter eqFilterLow;
    BiquadFilter eqFilterMid;
    BiquadFilter eqFilterHigh;
    double level;
    double peak;
    double gainOffset;
    /**
     * Value 2 means linked for isLinked; link sets 2 and unlink sets 0.
     */
    public byte linkState;
    /**
     * Eq-section counterpart, set by linkEq and unlinkEq.
     */
    public byte eqLinkState;
    /**
     * link and linkEq both set this peer index; unlink and unlinkEq leave it unchanged.
     */
    public int linkedPeer;
    boolean enabled;
    /**
     * Null until setSettings runs; computeLeftGain and computeTotalGain dereference it, so
     * setSettings must come before either.
     */
    ChannelState settings;
    /**
     * Null until setEqSettings runs, and computeEqGain and computeTotalGain likewise need that
     * first.
     */
    ChannelState eqSettings;
    int index;
    int channelId;


    /**
     * Only the id is set here; both ChannelState fields stay null and the band list starts empty.
     */
    public DspChannel(int id) {
        this.channelId = id;
    }

    /**
     * Every builder makes fresh biquads with count as the centre frequency and gainDb as the gain
     * in dB, then lets FilterDesign set coefficients. Filters a builder leaves alone keep an
     * earlier configuration's values, or null.
     */
    private void applyLeftPairA() {
        this.filterLow = new BiquadFilter(48000.0d);
        this.filterLow.setCenterFrequency(this.settings.count);
        this.filterLow.setGainDb(this.settings.gainDb);
        this.filterMid = new BiquadFilter(48000.0d);
        this.filterMid.setCenterFrequency(this.settings.count);
        this.filterMid.setGainDb(this.settings.gainDb);
        FilterDesign.designHighPassLinkwitzRiley36(this.filterLow, this.filterMid);
    }

    /**
     * filterType 0, chainType 48: the same two slots as chainType 36, with the 48 design.
     */
    private void applyLeftPairB() {
        this.filterLow = new BiquadFilter(48000.0d);
        this.filterLow.setCenterFrequency(this.settings.count);
        this.filterLow.setGainDb(this.settings.gainDb);
        this.filterMid = new BiquadFilter(48000.0d);
        this.filterMid.setCenterFrequency(this.settings.count);
        this.filterMid.setGainDb(this.settings.gainDb);
        FilterDesign.designHighPassLinkwitzRiley48(this.filterLow, this.filterMid);
    }

    /**
     * Eq filterType 0 uses these pair builders. chainType 12, 18, 24, 36 and 48 all fill
     * eqFilterLow and eqFilterMid, which computeEqTotal reads.
     */
    private void applyEqPairA() {
        this.eqFilterLow = new BiquadFilter(48000.0d);
        this.eqFilterLow.setCenterFrequency(this.eqSettings.count);
        this.eqFilterLow.setGainDb(this.eqSettings.gainDb);
        this.eqFilterMid = new BiquadFilter(48000.0d);
        this.eqFilterMid.setCenterFrequency(this.eqSettings.count);
        this.eqFilterMid.setGainDb(this.eqSettings.gainDb);
        FilterDesign.designLowPassLinkwitzRiley12(this.eqFilterLow, this.eqFilterMid);
    }

    private void applyEqPairB() {
        this.eqFilterLow = new BiquadFilter(48000.0d);
        this.eqFilterLow.setCenterFrequency(this.eqSettings.count);
        this.eqFilterLow.setGainDb(this.eqSettings.gainDb);
        this.eqFilterMid = new BiquadFilter(48000.0d);
        this.eqFilterMid.setCenterFrequency(this.eqSettings.count);
        this.eqFilterMid.setGainDb(this.eqSettings.gainDb);
        FilterDesign.designLowPassLinkwitzRiley18(this.eqFilterLow, this.eqFilterMid);
    }

    private void applyEqPairC() {
        this.eqFilterLow = new BiquadFilter(48000.0d);
        this.eqFilterLow.setCenterFrequency(this.eqSettings.count);
        this.eqFilterLow.setGainDb(this.eqSettings.gainDb);
        this.eqFilterMid = new BiquadFilter(48000.0d);
        this.eqFilterMid.setCenterFrequency(this.eqSettings.count);
        this.eqFilterMid.setGainDb(this.eqSettings.gainDb);
        FilterDesign.designLowPassLinkwitzRiley24(this.eqFilterLow, this.eqFilterMid);
    }

    private void applyEqPairD() {
        this.eqFilterLow = new BiquadFilter(48000.0d);
        this.eqFilterLow.setCenterFrequency(this.eqSettings.count);
        this.eqFilterLow.setGainDb(this.eqSettings.gainDb);
        this.eqFilterMid = new BiquadFilter(48000.0d);
        this.eqFilterMid.setCenterFrequency(this.eqSettings.count);
        this.eqFilterMid.setGainDb(this.eqSettings.gainDb);
        FilterDesign.designLowPassLinkwitzRiley36(this.eqFilterLow, this.eqFilterMid);
    }

    private void applyEqPairE() {
        this.eqFilterLow = new BiquadFilter(48000.0d);
        this.eqFilterLow.setCenterFrequency(this.eqSettings.count);
        this.eqFilterLow.setGainDb(this.eqSettings.gainDb);
        this.eqFilterMid = new BiquadFilter(48000.0d);
        this.eqFilterMid.setCenterFrequency(this.eqSettings.count);
        this.eqFilterMid.setGainDb(this.eqSettings.gainDb);
        FilterDesign.designLowPassLinkwitzRiley48(this.eqFilterLow, this.eqFilterMid);
    }

    private void setLinkState(byte state) {
        this.linkState = state;
        String info = "mId:" + this.channelId + " mLinkedState:" + state;
        Log.i("DspChannel", info);
    }

    // Rounds down to an even number, then returns the odd number following an even input.
    public static int toOddIndex(int i) {
        // Integer division truncates toward zero. 4 keeps base 4 and returns 5, while 5 gives base
        // 4 and returns 4, so each pair 2k, 2k+1 maps to its partner. For -3 the base is -2, and
        // -2 is returned.
        int oddBase = (i / 2) * 2;
        if (i == oddBase) {

            oddBase++;

        }
        return oddBase;
    }

    private void setEqLinkState(byte state) {
        this.eqLinkState = state;
        StringBuilder sb = new StringBuilder();
        sb.append("mId:");
        sb.append(this.channelId);
        sb.append(" mLinkedState_Eq:");
        sb.append(state);
        Log.i("DspChannel", sb.toString());
    }


    /**
     * Used for filterType 1. chainType 12, 18 and 24 are handled; any other value leaves the
     * filters as they were.
     */
    private void dispatchLeftChain(ChannelState state) {
        // This reads the settings field, not the state argument; the two are the same object when
        // updateSettings makes the call.
        ChannelState settings = this.settings;
        if (settings.chainType == 12) {
            buildLeftSingle();
        } else if (this.settings.chainType == 18) {
            buildLeftDual();
        } else if (this.settings.chainType == 24) {
            buildLeftWide();
        }
    }

    /**
     * Eq filterType 1: chainType 12 and 18 fill eqFilterLow, plus eqFilterMid for 18, and 24 fills
     * eqFilterMid and eqFilterHigh. Any other value keeps the old filters.
     */
    private void dispatchEqChain(ChannelState state) {
        if (this.eqSettings.chainType == 12) {
            buildEqSingle();
        } else if (this.eqSettings.chainType == 18) {
            buildEqDual();
        } else if (this.eqSettings.chainType == 24) {
            buildEqWide();
        }
    }

    /**
     * Used for filterType 2, which also accepts chainType 6.
     */
    private void dispatchRightChain(ChannelState state) {
        ChannelState settings = this.settings;
        if (settings.chainType == 6) {
            buildLeftAlt();
        } else if (this.settings.chainType == 12) {
            buildRightSingle();
        } else if (this.settings.chainType == 18) {
            buildRightDual();
        } else if (this.settings.chainType == 24) {
            buildRightWide();
        }
    }

    /**
     * Eq filterType 2 mirrors dispatchRightChain, with chainType 6 building a single first-order
     * stage in eqFilterLow.
     */
    private void dispatchEqRightChain(ChannelState state) {
        if (this.eqSettings.chainType == 6) {
            buildEqOnly();
        } else if (this.eqSettings.chainType == 12) {
            buildEqAlt();
        } else if (this.eqSettings.chainType == 18) {
            buildEqDualAlt();
        } else if (this.eqSettings.chainType == 24) {
            buildEqWideAlt();
        }
    }

    /**
     * Used for filterType 0, which also accepts chainType 36 and 48.
     */
    private void dispatchLeftWideChain(ChannelState state) {
        if (this.settings.chainType == 12) {
            buildLeftDualAlt();
        } else if (this.settings.chainType == 18) {
            buildLeftWideAlt();
        } else if (this.settings.chainType == 24) {
            buildLeftAltWide();
        } else if (this.settings.chainType == 36) {
            applyLeftPairA();
        } else if (this.settings.chainType == 48) {
            applyLeftPairB();
        }
    }

    /**
     * Eq filterType 0 counterpart of dispatchLeftWideChain; values other than the five listed
     * leave the filters alone.
     */
    private void dispatchEqWideChain(ChannelState state) {
        if (this.eqSettings.chainType == 12) {
            applyEqPairA();
        } else if (this.eqSettings.chainType == 18) {
            applyEqPairB();
        } else if (this.eqSettings.chainType == 24) {
            applyEqPairC();
        } else if (this.eqSettings.chainType == 36) {
            applyEqPairD();
        } else if (this.eqSettings.chainType == 48) {
            applyEqPairE();
        }
    }

    /**
     * Replaces only filterLow. filterMid keeps an earlier build, which computeLeftCombined does
     * not read for chainType 12.
     */
    private void buildLeftSingle() {
        this.filterLow = new BiquadFilter(48000.0d);
        this.filterLow.setCenterFrequency(this.settings.count);
        this.filterLow.setGainDb(this.settings.gainDb);
        FilterDesign.designHighPassBessel12(this.filterLow);
    }

    /**
     * chainType 18 of filterType 1 puts two stages in filterLow and filterMid, which
     * computeLeftCombined sums.
     */
    private void buildLeftDual() {
        this.filterLow = new BiquadFilter(48000.0d);
        this.filterLow.setCenterFrequency(this.settings.count);
        this.filterLow.setGainDb(this.settings.gainDb);
        this.filterMid = new BiquadFilter(48000.0d);
        this.filterMid.setCenterFrequency(this.settings.count);
        this.filterMid.setGainDb(this.settings.gainDb);
        FilterDesign.designHighPassBessel18(this.filterLow, this.filterMid);
    }

    /**
     * Leaves filterLow from any earlier build; to match, computeLeftCombined reads filterMid and
     * filterHigh for chainType 24.
     */
    private void buildLeftWide() {
        this.filterMid = new BiquadFilter(48000.0d);
        this.filterMid.setCenterFrequency(this.settings.count);
        this.filterMid.setGainDb(this.settings.gainDb);
        this.filterHigh = new BiquadFilter(48000.0d);
        this.filterHigh.setCenterFrequency(this.settings.count);
        this.filterHigh.setGainDb(this.settings.gainDb);
        FilterDesign.designHighPassBessel24(this.filterMid, this.filterHigh);
    }

    /**
     * Only eqFilterLow is replaced; computeEqLeft reads that slot alone for chainType 12.
     */
    private void buildEqSingle() {
        this.eqFilterLow = new BiquadFilter(48000.0d);
        this.eqFilterLow.setCenterFrequency(this.eqSettings.count);
        this.eqFilterLow.setGainDb(this.eqSettings.gainDb);
        FilterDesign.designLowPassBessel12(this.eqFilterLow);
    }

    private void buildEqDual() {
        this.eqFilterLow = new BiquadFilter(48000.0d);
        this.eqFilterLow.setCenterFrequency(this.eqSettings.count);
        this.eqFilterLow.setGainDb(this.eqSettings.gainDb);
        this.eqFilterMid = new BiquadFilter(48000.0d);
        this.eqFilterMid.setCenterFrequency(this.eqSettings.count);
        this.eqFilterMid.setGainDb(this.eqSettings.gainDb);
        FilterDesign.designLowPassBessel18(this.eqFilterLow, this.eqFilterMid);
    }

    /**
     * Same slot choice as buildLeftWide, applied to the eq filters.
     */
    private void buildEqWide() {
        this.eqFilterMid = new BiquadFilter(48000.0d);
        this.eqFilterMid.setCenterFrequency(this.eqSettings.count);
        this.eqFilterMid.setGainDb(this.eqSettings.gainDb);
        this.eqFilterHigh = new BiquadFilter(48000.0d);
        this.eqFilterHigh.setCenterFrequency(this.eqSettings.count);
        this.eqFilterHigh.setGainDb(this.eqSettings.gainDb);
        FilterDesign.designLowPassBessel24(this.eqFilterMid, this.eqFilterHigh);
    }

    /**
     * filterType 2 builders use the Butterworth family, and computeLeftPartial reads them back.
     */
    private void buildRightSingle() {
        this.filterLow = new BiquadFilter(48000.0d);
        this.filterLow.setCenterFrequency(this.settings.count);
        this.filterLow.setGainDb(this.settings.gainDb);
        FilterDesign.designHighPassButterworth12(this.filterLow);
    }

    /**
     * Two Butterworth stages in filterLow and filterMid, which computeLeftPartial sums for
     * chainType 18.
     */
    private void buildRightDual() {
        this.filterLow = new BiquadFilter(48000.0d);
        this.filterLow.setCenterFrequency(this.settings.count);
        this.filterLow.setGainDb(this.settings.gainDb);
        this.filterMid = new BiquadFilter(48000.0d);
        this.filterMid.setCenterFrequency(this.settings.count);
        this.filterMid.setGainDb(this.settings.gainDb);
        FilterDesign.designHighPassButterworth18(this.filterLow, this.filterMid);
    }

    /**
     * Like buildLeftWide, chainType 24 here writes filterMid and filterHigh and leaves filterLow.
     */
    private void buildRightWide() {
        this.filterMid = new BiquadFilter(48000.0d);
        this.filterMid.setCenterFrequency(this.settings.count);
        this.filterMid.setGainDb(this.settings.gainDb);
        this.filterHigh = new BiquadFilter(48000.0d);
        this.filterHigh.setCenterFrequency(this.settings.count);
        this.filterHigh.setGainDb(this.settings.gainDb);
        FilterDesign.designHighPassButterworth24(this.filterMid, this.filterHigh);
    }

    /**
     * chainType 6 of filterType 2; computeLeftPartial falls through to filterLow for it.
     */
    private void buildLeftAlt() {
        this.filterLow = new BiquadFilter(48000.0d);
        this.filterLow.setCenterFrequency(this.settings.count);
        this.filterLow.setGainDb(this.settings.gainDb);
        FilterDesign.designHighPassFirstOrder(this.filterLow);
    }

    /**
     * Eq chainType 12 of filterType 2: a single Butterworth stage in eqFilterLow.
     */
    private void buildEqAlt() {
        this.eqFilterLow = new BiquadFilter(48000.0d);
        this.eqFilterLow.setCenterFrequency(this.eqSettings.count);
        this.eqFilterLow.setGainDb(this.eqSettings.gainDb);
        FilterDesign.designLowPassButterworth12(this.eqFilterLow);
    }

    private void buildEqDualAlt() {
        this.eqFilterLow = new BiquadFilter(48000.0d);
        this.eqFilterLow.setCenterFrequency(this.eqSettings.count);
        this.eqFilterLow.setGainDb(this.eqSettings.gainDb);
        this.eqFilterMid = new BiquadFilter(48000.0d);
        this.eqFilterMid.setCenterFrequency(this.eqSettings.count);
        this.eqFilterMid.setGainDb(this.eqSettings.gainDb);
        FilterDesign.designLowPassButterworth18(this.eqFilterLow, this.eqFilterMid);
    }

    /**
     * Writes eqFilterMid and eqFilterHigh, the pair computeEqRight reads for chainType 24.
     */
    private void buildEqWideAlt() {
        this.eqFilterMid = new BiquadFilter(48000.0d);
        this.eqFilterMid.setCenterFrequency(this.eqSettings.count);
        this.eqFilterMid.setGainDb(this.eqSettings.gainDb);
        this.eqFilterHigh = new BiquadFilter(48000.0d);
        this.eqFilterHigh.setCenterFrequency(this.eqSettings.count);
        this.eqFilterHigh.setGainDb(this.eqSettings.gainDb);
        FilterDesign.designLowPassButterworth24(this.eqFilterMid, this.eqFilterHigh);
    }

    /**
     * Eq chainType 6 of filterType 2; computeEqRight falls through to eqFilterLow for it.
     */
    private void buildEqOnly() {
        this.eqFilterLow = new BiquadFilter(48000.0d);
        this.eqFilterLow.setCenterFrequency(this.eqSettings.count);
        this.eqFilterLow.setGainDb(this.eqSettings.gainDb);
        FilterDesign.designLowPassFirstOrder(this.eqFilterLow);
    }

    /**
     * filterType 0 builders all use filterLow and filterMid, even for chainType 24, to match
     * computeLeftTotal.
     */
    private void buildLeftDualAlt() {
        this.filterLow = new BiquadFilter(48000.0d);
        this.filterLow.setCenterFrequency(this.settings.count);
        this.filterLow.setGainDb(this.settings.gainDb);
        this.filterMid = new BiquadFilter(48000.0d);
        this.filterMid.setCenterFrequency(this.settings.count);
        this.filterMid.setGainDb(this.settings.gainDb);
        FilterDesign.designHighPassLinkwitzRiley12(this.filterLow, this.filterMid);
    }

    private void buildLeftWideAlt() {
        this.filterLow = new BiquadFilter(48000.0d);
        this.filterLow.setCenterFrequency(this.settings.count);
        this.filterLow.setGainDb(this.settings.gainDb);
        this.filterMid = new BiquadFilter(48000.0d);
        this.filterMid.setCenterFrequency(this.settings.count);
        this.filterMid.setGainDb(this.settings.gainDb);
        FilterDesign.designHighPassLinkwitzRiley18(this.filterLow, this.filterMid);
    }

    /**
     * Unlike buildLeftWide, chainType 24 under filterType 0 uses filterLow and filterMid.
     */
    private void buildLeftAltWide() {
        this.filterLow = new BiquadFilter(48000.0d);
        this.filterLow.setCenterFrequency(this.settings.count);
        this.filterLow.setGainDb(this.settings.gainDb);
        this.filterMid = new BiquadFilter(48000.0d);
        this.filterMid.setCenterFrequency(this.settings.count);
        this.filterMid.setGainDb(this.settings.gainDb);
        FilterDesign.designHighPassLinkwitzRiley24(this.filterLow, this.filterMid);
    }

    /**
     * filterType picks the sum: 2 partial, 1 combined, 0 total. A value of 3 or any other gives 0
     * dB.
     */
    public float computeLeftGain(double freq) {
        ChannelState channelState = this.settings;
        // A disabled section returns 0 dB before filterType is read, so its filters add nothing to
        // the total.
        if (!channelState.enabled) {
            return 0.0f;
        }
        byte b = channelState.filterType;
        // Each reader matches the dispatcher updateSettings used: 2 pairs with dispatchRightChain,
        // 1 with dispatchLeftChain and 0 with dispatchLeftWideChain.
        return b == 2 ? computeLeftPartial(freq) : b == 1 ? computeLeftCombined(freq) : b == 0 ? computeLeftTotal(freq) : 0.0f;
    }


    /**
     * An index at or past the end gives 0 dB; a negative index reaches List.get, which throws
     * IndexOutOfBoundsException.
     */
    public float getBandGain(int index, double v) {
        if (index >= bands.size()) {
            return 0;
        }
        return bands.get(index).getResponse(v);
    }

    public List<EqBand> getBands() {
        return bands;
    }

    /**
     * Returns null for an index at or past the end, as getBandGain returns 0.
     */
    public EqBand getBand(int index) {
        if (index >= bands.size()) {
            return null;
        }
        return bands.get(index);
    }

    public void setBands(List<EqBand> bands) {
        this.bands = bands;
    }


    /**
     * Keeps the caller's object, not a copy. Later edits to it change what the compute methods
     * read but do not rebuild the filters until updateSettings is called again.
     */
    public void setSettings(ChannelState settings) {

        this.settings = settings;
        updateSettings();
    }

    public void setEnabled(boolean enabled) {

        this.enabled = enabled;
    }


    /**
     * Example: chainType 18 with filterLow at -3 dB and filterMid at -1 dB returns -4 dB, since
     * the dB responses of cascaded stages add. Any chainType other than 18 or 24 reads filterLow
     * only.
     */
    public float computeLeftCombined(double v) {
        float resLow ;
        float resMid ;

        if (this.settings.chainType != 12) {
            if (this.settings.chainType == 18) {
                resLow = FilterDesign.responseDb(v, filterLow);
                resMid = FilterDesign.responseDb(v, filterMid);
                return  resLow+resMid;
            } else if (this.settings.chainType == 24) {
                //合并中频高频的响应，也即非第一颗滤波器
                resLow = FilterDesign.responseDb(v, filterMid);
                resMid = FilterDesign.responseDb(v, filterHigh);
                return  resLow+resMid;
            }
        }
        //合并第一颗低频滤波器的响应
        return FilterDesign.responseDb(v, filterLow);
    }

    public ChannelState getSettings() {
        return settings;
    }
    /**
     * The same reference rule as setSettings applies to the eq section, and updateEq runs at once.
     */
    public void setEqSettings(ChannelState eqSettings) {
        this.eqSettings = eqSettings;
        updateEq();
    }

    /**
     * For filterType 2: chainType 18 sums filterLow and filterMid, 24 sums filterMid and
     * filterHigh, and 6, 12 or any other value reads filterLow alone.
     */
    public float computeLeftPartial(double v) {
        float resLow ;
        float resMid ;

        if (this.settings.chainType != 18) {
            if (this.settings.chainType == 24) {
                //合并中频高频的响应，也即非第一颗滤波器
                resLow = FilterDesign.responseDb(v, filterMid);
                resMid = FilterDesign.responseDb(v, filterHigh);
                return  resLow+resMid;
            }
        }else{
            resLow = FilterDesign.responseDb(v, filterLow);
            resMid = FilterDesign.responseDb(v, filterMid);
            return  resLow+resMid;

        }
        return FilterDesign.responseDb(v, filterLow);
    }

    public int getChannelId() {
        return channelId;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * For filterType 0: chainType 12, 18 and 24 sum filterLow and filterMid. 36 and 48 double that
     * sum, so -1.5 and -1.5 dB give -6 dB. Any other value reads filterLow.
     */
    public float computeLeftTotal(double v) {
        if (this.settings.chainType == 12) {
            return FilterDesign.responseDb(v, filterLow) + FilterDesign.responseDb(v, filterMid);
        }
        if (this.settings.chainType == 18) {
            return FilterDesign.responseDb(v, filterLow) + FilterDesign.responseDb(v, filterMid);
        }
        if (this.settings.chainType == 24) {
            return  FilterDesign.responseDb(v, filterLow) + FilterDesign.responseDb(v, filterMid);
        }
        if (this.settings.chainType == 36) {
            float computeLeftTotal = FilterDesign.responseDb(v, filterLow);
            return (computeLeftTotal + FilterDesign.responseDb(v, filterMid)) * 2.0f;
        } else if (this.settings.chainType == 48) {
            float computeLeftTotal2 = FilterDesign.responseDb(v, filterLow);
            return (computeLeftTotal2 + FilterDesign.responseDb(v, filterMid)) * 2.0f;
        } else {
            return FilterDesign.responseDb(v, this.filterLow);
        }
    }

    public ChannelState getEqSettings() {
        return eqSettings;
    }
    public void link(int peerIndex) {
        // Sets the channel's own link flag, so isLinked turns true.
        setLinkState((byte) 2);
        this.linkedPeer = peerIndex;
    }

    /**
     * Mirrors computeLeftGain for the eq section; filterType 3 also yields 0 here even though
     * updateEq builds a filter for it.
     */
    public float computeEqGain(double v) {
        if (!this.eqSettings.enabled) {
            return 0.0f;
        }
        // Each reader matches updateEq's dispatch: 2 pairs with dispatchEqRightChain, 1 with
        // dispatchEqChain and 0 with dispatchEqWideChain.
        byte b = this.eqSettings.filterType;
        if (b == 2) {
            return computeEqRight(v);
        } else if (b == 1) {
            return computeEqLeft(v);
        } else if (b == 0) {
            return computeEqTotal(v);
        } else {
            return 0.0f;
        }

    }

    public void updateEq() {
        // The variable-Q low-pass reads count as cutoff, q as Q and gainDb as gain in dB. The final
        // check is a separate if, but 0 cannot match after the earlier branches.
        if (this.eqSettings.filterType == 3) {
            this.eqFilterLow = new BiquadFilter(48000.0d);
            this.eqFilterLow.setCutoffFrequency(this.eqSettings.count);
            this.eqFilterLow.setQ(this.eqSettings.q);
            this.eqFilterLow.setGainDb(this.eqSettings.gainDb);
            FilterDesign.designLowPassVariableQ(this.eqFilterLow);
        } else if (this.eqSettings.filterType == 2) {
            dispatchEqRightChain(this.eqSettings);
        } else if (this.eqSettings.filterType == 1) {
            dispatchEqChain(this.eqSettings);
        }
        if (this.eqSettings.filterType == 0) {
            dispatchEqWideChain(this.eqSettings);
        }
    }

    public void linkEq(int peerIndex) {
        // Writes the same linkedPeer field as link, so the last caller wins.
        setEqLinkState((byte) 2);
        this.linkedPeer = peerIndex;
    }

    /**
     * Serves eq filterType 1. The slots match dispatchEqChain, so chainType 24 reads eqFilterMid
     * and eqFilterHigh.
     */
    public float computeEqLeft(double v) {
         if(eqSettings.chainType==12){
             return FilterDesign.responseDb(v, eqFilterLow);
         }else if(eqSettings.chainType==18){
             return FilterDesign.responseDb(v, eqFilterLow)+FilterDesign.responseDb(v, eqFilterMid);
         }else if(eqSettings.chainType==24){
             return FilterDesign.responseDb(v, eqFilterMid)+FilterDesign.responseDb(v, eqFilterHigh);
         }
         return FilterDesign.responseDb(v, eqFilterLow);
    }

    /**
     * A filterType outside 0 to 3 leaves every filter as it was.
     */
    public void updateSettings() {
        // Mode 3 builds a single variable-Q high-pass, with cutoff from count, Q from q and gain in dB
        // from gainDb. Modes 2, 1 and 0 dispatch on chainType.
        if (this.settings.filterType == 3) {
            this.filterLow = new BiquadFilter(48000.0d);
            this.filterLow.setCutoffFrequency(this.settings.count);
            this.filterLow.setQ(this.settings.q);
            this.filterLow.setGainDb(this.settings.gainDb);
            FilterDesign.designHighPassVariableQ(this.filterLow);
        } else if (this.settings.filterType == 2) {
            dispatchRightChain(this.settings);
        } else if (this.settings.filterType == 1) {
            dispatchLeftChain(this.settings);
        } else if (this.settings.filterType == 0) {
            dispatchLeftWideChain(this.settings);
        }
    }

    /**
     * Reads the same slots as computeEqLeft, for eq filterType 2; chainType 6 reaches the last
     * line and reads the first-order eqFilterLow.
     */
    public float computeEqRight(double v) {

        if(eqSettings.chainType==12){
            return FilterDesign.responseDb(v, eqFilterLow);
        }else if(eqSettings.chainType==18){
            return FilterDesign.responseDb(v, eqFilterLow)+FilterDesign.responseDb(v, eqFilterMid);
        }else if(eqSettings.chainType==24){
            return FilterDesign.responseDb(v, eqFilterMid)+FilterDesign.responseDb(v, eqFilterHigh);
        }
        return FilterDesign.responseDb(v, eqFilterLow);
    }

    /**
     * Reads only the settings link flag; eqLinkState has no bearing here.
     */
    public boolean isLinked() {
        return this.linkState == 2;
    }

    /**
     * Eq counterpart of computeLeftTotal, with the same doubling for chainType 36 and 48.
     */
    public float computeEqTotal(double v) {

        if (this.eqSettings.chainType == 12) {
                return FilterDesign.responseDb(v, eqFilterLow) + FilterDesign.responseDb(v, eqFilterMid);
        }
        if (this.eqSettings.chainType == 18) {
            return FilterDesign.responseDb(v, eqFilterLow) + FilterDesign.responseDb(v, eqFilterMid);
        }
        if (this.eqSettings.chainType == 24) {
            return FilterDesign.responseDb(v, eqFilterLow) + FilterDesign.responseDb(v, eqFilterMid);
        }
        if (this.eqSettings.chainType == 36) {
            float computeEqTotal = FilterDesign.responseDb(v, eqFilterLow);
            return (computeEqTotal + FilterDesign.responseDb(v, eqFilterMid)) * 2.0f;
        } else if (this.eqSettings.chainType == 48) {
            float computeEqTotal2 = FilterDesign.responseDb(v, this.eqFilterLow);
            return (computeEqTotal2 + FilterDesign.responseDb(v, this.eqFilterMid)) * 2.0f;
        } else {
            return FilterDesign.responseDb(v, this.eqFilterLow);
        }
    }


    /**
     * Adds every band's dB response to both sections. Example: bands at +2 and -1 dB, eq at -3 dB
     * and settings disabled at 0 dB give -2 dB. Both ChannelState fields must be set, even when
     * there are no bands.
     */
    public float computeTotalGain(double v) {
        int countBand=bands.size();
        float gain=0f;
        for(int i=0;i<countBand;i++){
            gain+=bands.get(i).getResponse(v);
        }
        gain=gain+ computeEqGain(v)+ computeLeftGain(v);
        return gain;
    }

    /**
     * Clears only the eq flag; linkState stays as it is.
     */
    public void unlinkEq() {
        setEqLinkState((byte) 0);
    }

    public void setLevel(double level) {
        this.level = level;
    }

    public void setPeak(double peak) {
        this.peak = peak;
    }

    public void setGainOffset(double gainOffset) {
        this.gainOffset = gainOffset;
    }

    /**
     * Drops linkState to 0, so isLinked returns false.
     */
    public void unlink() {
        setLinkState((byte) 0);
    }

}
