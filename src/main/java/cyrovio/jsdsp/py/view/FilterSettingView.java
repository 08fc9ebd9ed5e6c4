/*
 * A panel for one channel's cutoff filter, where the channel's eq settings hold the low pass and
 * its other settings hold the high pass. The user picks low pass, high pass or full band, sets a
 * slope from 6, 12 or 18, and sets the cutoff frequency with a seek bar, step buttons or a text
 * field. Each change builds altered ChannelState copies and sends them through the CmdExecutor.
 * The view is redrawn from DspChannel data or from FilterSettingEvent objects, which EventBus
 * delivers only after bind is given an executor. setChannelData must run before any user action,
 * because the change methods read channelData without a null check. setHandler enables repeated
 * stepping while the step buttons are held.
 */
package cyrovio.jsdsp.py.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import cyrovio.dsp.ChannelState;
import cyrovio.dsp.DspChannel;
import cyrovio.dsp.EqDataSet;
import cyrovio.command.CmdExecutor;
import cyrovio.event.ChannelDataEvent;
import cyrovio.event.ChannelIdEvent;
import cyrovio.event.FilterSettingEvent;
import cyrovio.jsdsp.py.R;
import cyrovio.jsdsp.util.IHorizontalSeekBar;
import cyrovio.jsdsp.util.LongPressHelper;

public class FilterSettingView extends LinearLayout {
    TextView slopeButton;
    ImageButton freqAddButton;
    ImageButton freqDecButton;
    TextView fullButton;
    TextView hpfButton;
    TextView lpfButton;

    Handler handler;
    IHorizontalSeekBar cutoffSeekBar;
    EditTextPreIme cutoffFreqEdit;
    EqDataSet dataSet;
    CmdExecutor cmdExecutor;
    /**
     * Tracks the EventBus registration made or removed in bind.
     */
    boolean eventBusRegistered;
    DspChannel channelData;
    Context context;
    SlopSelectPopup slopPopup;
    /**
     * The popup lists these in the same order, so a row index, a slopIndex result and an index
     * into this array all mean the same slope.
     */
    int[] slopValues = {6, 12, 18};
    LongPressHelper freqAddRepeater;
    LongPressHelper freqDecRepeater;
    IHorizontalSeekBar.OnHorizontalSeekChangeListener seekBarListener = new FilterSeekListener(this);
    View.OnClickListener clickListener = new FilterClickListener(this);
    PopupWindow.OnDismissListener slopDismissListener = new FilterDismissListener(this);
    SlopSelectPopup.OnSlopSelectListener slopSelectListener = new FilterPresetListener(this);
    /**
     * The upper bound for stepping and for the seek bar range. It starts at 20000, and
     * updateFilterUi sets it to 350 or 500 once a filter is enabled.
     */
    int maxFreq = 20000;
    /**
     * The single listener that both step-button repeaters share.
     */
    LongPressHelper.Listener repeatListener = new FilterStepListener(this);

    public FilterSettingView(Context context2) {
        this(context2, null);
    }

    public FilterSettingView(Context context2, AttributeSet attrs) {
        super(context2, attrs);
        this.context = context2;
        initViews();
    }

    private void clearFreqInput() {
        cutoffFreqEdit.setText("");
    }

    /**
     * A value of 120 becomes "120Hz".
     */
    final void showFreqText(int freq) {
        String txt = freq + "Hz";
        cutoffFreqEdit.setText(txt);
    }

    // typeId 1 enables the low pass filter, 2 the high pass filter, anything else disables both.
    final void changeFilterType(int typeId) {
        Log.i("FilterSettingView", "filterTyperChange,type:" + typeId);
        // The eq settings are the low pass state and the plain settings are the high pass state,
        // matching the button selection in updateFilterUi.
        ChannelState eqFilter = this.channelData.getEqSettings();
        ChannelState speakerFilter = this.channelData.getSettings();
        this.dataSet.getFilterParamsA();
        this.dataSet.getFilterParamsB();
        if (typeId == 1) {
            // The channel's own ChannelState objects are left untouched; only copies with new
            // enabled flags go to setFilterRange, and all three branches pass mode byte 2.
            ChannelState chgedEqFlt = new ChannelState();
            chgedEqFlt.copyFrom(eqFilter);
            chgedEqFlt.enabled = true;
            ChannelState chgedSpFlt = new ChannelState();
            chgedSpFlt.copyFrom(speakerFilter);
            chgedSpFlt.enabled = false;
            if (this.cmdExecutor != null) {
                this.cmdExecutor.setFilterRange(chgedEqFlt, chgedSpFlt, (byte) 2);
            }
        } else if (typeId == 2) {
            ChannelState chgedEqFlt2 = new ChannelState();
            chgedEqFlt2.copyFrom(eqFilter);
            chgedEqFlt2.enabled = false;
            ChannelState chgedSpFlt2 = new ChannelState();
            chgedSpFlt2.copyFrom(speakerFilter);
            chgedSpFlt2.enabled = true;
            if (this.cmdExecutor != null) {
                this.cmdExecutor.setFilterRange(chgedEqFlt2, chgedSpFlt2, (byte) 2);
            }
        } else {
            ChannelState chgedEqFlt3 = new ChannelState();
            chgedEqFlt3.copyFrom(eqFilter);
            chgedEqFlt3.enabled = false;
            ChannelState chgedSpFlt3 = new ChannelState();
            chgedSpFlt3.copyFrom(speakerFilter);
            chgedSpFlt3.enabled = false;
            if (this.cmdExecutor != null) {
                this.cmdExecutor.setFilterRange(chgedEqFlt3, chgedSpFlt3, (byte) 2);
            }
        }
    }

    /**
     * Changes chainType only on the enabled filter, checking low pass first. The altered copy is
     * sent with the other filter's unchanged object, with mode byte 0 for low pass and 1 for high
     * pass. For example, a slope of 12 with low pass on sends a copy with chainType 12 and mode 0.
     */
    void changeFilterSlope(final int slope) {
        Log.i("FilterSettingView", "filterGainChangeTo,slop:" + slope);
        ChannelState eqFilter = this.channelData.getEqSettings();
        ChannelState speakerFilter = this.channelData.getSettings();
        this.dataSet.getFilterParamsA();
        this.dataSet.getFilterParamsB();
        if (eqFilter.enabled) {
            ChannelState chgedEqFlt = new ChannelState();
            chgedEqFlt.copyFrom(eqFilter);
            chgedEqFlt.chainType = slope;
            // Only the low pass path resets the data set's linkMode to 0.
            this.dataSet.linkMode = 0;
            if (this.cmdExecutor != null) {
                this.cmdExecutor.setFilterRange(chgedEqFlt, speakerFilter, (byte) 0);
            }
        } else if (speakerFilter.enabled) {
            ChannelState chgedSpFlt = new ChannelState();
            chgedSpFlt.copyFrom(speakerFilter);
            chgedSpFlt.chainType = slope;
            if (this.cmdExecutor != null) {
                this.cmdExecutor.setFilterRange(eqFilter, chgedSpFlt, (byte) 1);
            }
        } else {
            Log.i("FilterSettingView", "filterGainChangeTo,all pass");
        }
    }

    /**
     * When sspan is false nothing is sent: the slider and the shown value move, and the release
     * sends them. With no filter enabled it returns before any redraw.
     */
    void changeFreq(int freq, boolean sspan) {
        // This stays false when sspan is false or no executor is bound.
        boolean applied = false;
        ChannelState eqFilter = this.channelData.getEqSettings();
        ChannelState speakerFilter = this.channelData.getSettings();
        // If both filters are enabled, only the low pass frequency is sent.
        if (eqFilter.enabled) {
            if (sspan && this.cmdExecutor != null) {
                applied = this.cmdExecutor.setLowFreq(freq);
            }
        } else if (speakerFilter.enabled) {
            if (sspan) {
                if (this.cmdExecutor != null) {
                    applied = this.cmdExecutor.setHighFreq(freq);
                }
            }
        } else {
            Log.i("FilterSettingView", "freqChangeTo,all pass");
            return;
        }
        if (!sspan) {
            updateFreqSeekBar(freq);
            showFreqText(freq);
            return;
        }
        // Restore the displayed values when the change was not applied
        if (!applied) {
            // refreshFilter redraws from channelData, so the slider and text return to the
            // channel's stored frequency.
            refreshFilter();
        }
    }

    /**
     * Starts from the slider's position, not from the text field or the channel data. For example,
     * if the slider reads 480, the step is 50 and maxFreq is 500, then 530 is clamped to 500. If
     * the slider is already at maxFreq, nothing is sent and the view is only redrawn.
     */
    final void stepFreqUp(int step, boolean sspan) {
        int seekProgress = this.cutoffSeekBar.getProgress();
        int freq = (int) Math.round(this.cutoffSeekBar.progressToValue(seekProgress, 0));
        if (freq < this.maxFreq) {
            freq += step;
            if (freq > this.maxFreq) {
                freq = this.maxFreq;
            }
            changeFreq(freq, sspan);
            return;
        }
        refreshFilter();
    }

    /**
     * The lower bound of 20 matches the minimum passed to setRange. For example, 30 minus a step
     * of 50 gives -20, which is clamped to 20; at 20 or below the view is only redrawn.
     */
    final void stepFreqDown(int step, boolean sspan) {
        int seekProgress = this.cutoffSeekBar.getProgress();
        int freq = (int) Math.round(this.cutoffSeekBar.progressToValue(seekProgress, 0));
        if (freq > 20) {
            freq -= step;
            if (freq < 20) {
                freq = 20;
            }
            changeFreq(freq, sspan);
            return;
        }
        refreshFilter();
    }

    /**
     * The popup is created on first use; its marked slope and its listeners are reassigned on
     * every show.
     */
    void showSlopPopup(View anchor) {
        // This stays -1, which marks no row, when no filter is enabled or when the filter's
        // chainType is not 6, 12 or 18.
        int selectedIndex = -1;
        ChannelState eqFilter = this.channelData.getEqSettings();
        ChannelState speakerFilter = this.channelData.getSettings();
        if (eqFilter.enabled) {
            selectedIndex = slopIndex(eqFilter);
        } else if (speakerFilter.enabled) {
            selectedIndex = slopIndex(speakerFilter);
        }
        if (this.slopPopup == null) {
            // The constructor's index matters only on the first show; later shows update the mark
            // through the adapter.
            this.slopPopup = new SlopSelectPopup(this.context, this.slopValues, selectedIndex);
        }
        this.slopPopup.adapter.setSelectedIndex(selectedIndex);
        this.slopPopup.setSelectListener(this.slopSelectListener);
        this.slopPopup.setDismissListener(this.slopDismissListener);
        this.slopPopup.showAsDropDown(anchor);
    }

    /**
     * Acts only for the cutoff seek bar. Its progress is converted back to hertz and sent right
     * away, with sspan true.
     */
    void onCutoffSeekBarProgress(View v, int progress) {
        if (v.getId() == R.id.cutoff_freqSeekbar) {
            int cutoffFreq = (int) Math.round(this.cutoffSeekBar.progressToValue(progress, 0));
            if (this.cmdExecutor != null) {
                changeFreq(cutoffFreq, true);
            }
        }
    }

    /**
     * The two filters are checked independently. If both are enabled, the high pass values are
     * applied last, so they decide the text, maxFreq and slider. maxFreq becomes 350 when the data
     * set reports one channel and 500 otherwise. The range is set before the slider is placed, so
     * the progress is computed in the new range.
     */
    private void updateFilterUi(ChannelState eqFilter, ChannelState speakerFilter) {
        if (eqFilter.enabled) {
            this.lpfButton.setSelected(true);
            showFreqText(eqFilter.count);
            if (this.dataSet.getChannelCount() == 1) {
                this.maxFreq = 350;
            } else {
                this.maxFreq = 500;
            }
            this.cutoffSeekBar.setRange(this.maxFreq, 20.0);
            updateFreqSeekBar(eqFilter.count);
        } else {
            this.lpfButton.setSelected(false);
        }
        if (speakerFilter.enabled) {
            this.hpfButton.setSelected(true);
            showFreqText(speakerFilter.count);
            if (this.dataSet.getChannelCount() == 1) {
                this.maxFreq = 350;
            } else {
                this.maxFreq = 500;
            }
            this.cutoffSeekBar.setRange(this.maxFreq, 20.0);
            updateFreqSeekBar(speakerFilter.count);
        } else {
            this.hpfButton.setSelected(false);
        }
        float alpha;
        // With no filter active the frequency controls are dimmed and disabled
        if (!eqFilter.enabled && !speakerFilter.enabled) {
            this.fullButton.setSelected(true);
            clearFreqInput();
            resetSeekBar();
            this.freqAddButton.setEnabled(false);
            this.freqDecButton.setEnabled(false);
            alpha = 0.6F;
            this.cutoffFreqEdit.setAlpha(alpha);
            this.cutoffFreqEdit.setEnabled(false);
            this.freqDecButton.setAlpha(alpha);
            this.freqAddButton.setAlpha(alpha);
            this.cutoffSeekBar.setEnabled(false);
            this.slopeButton.setEnabled(false);
        } else {
            this.fullButton.setSelected(false);
            this.freqAddButton.setEnabled(true);
            this.freqDecButton.setEnabled(true);
            alpha = 1.0F;
            this.freqDecButton.setAlpha(alpha);
            this.freqAddButton.setAlpha(alpha);
            this.cutoffFreqEdit.setAlpha(alpha);
            this.cutoffFreqEdit.setEnabled(true);
            this.cutoffSeekBar.setEnabled(true);
            this.slopeButton.setEnabled(true);
        }
        // Runs in both branches, so the slope button's alpha always follows the other controls.
        this.slopeButton.setAlpha(alpha);
    }

    /**
     * Does nothing until channel data has been set. The step and frequency paths use it to redraw
     * from the stored channel state.
     */
    final void refreshFilter() {
        if (this.channelData != null) {
            updateFilterUi(this.channelData.getEqSettings(), this.channelData.getSettings());
        }
    }

    private void updateFreqSeekBar(int cutoffFreq) {
        // The cutoffSeekBar maps a frequency to a slider position in its current range.
        int progress = this.cutoffSeekBar.valueToProgress(cutoffFreq);
        Log.i("FilterSettingView", "updateFreqseekbar,freq:" + cutoffFreq + " progress:" + progress);
        this.cutoffSeekBar.setProgress(progress);
    }

    private void resetSeekBar() {
        this.cutoffSeekBar.setProgress(0);
    }

    /**
     * The layout is inflated into this LinearLayout itself. Until filter data arrives, the slider
     * covers 20 to 20000.
     */
    private void initViews() {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.layout_filtersettingsview, this);
        this.hpfButton = (TextView) v.findViewById(R.id.HPF);
        this.lpfButton = (TextView) v.findViewById(R.id.LPF);
        this.fullButton = (TextView) v.findViewById(R.id.FULL);
        this.slopeButton = v.findViewById(R.id.filter_gain);
        this.hpfButton.setOnClickListener(this.clickListener);
        this.lpfButton.setOnClickListener(this.clickListener);
        this.fullButton.setOnClickListener(this.clickListener);
        this.slopeButton.setOnClickListener(this.clickListener);
        this.cutoffSeekBar = (IHorizontalSeekBar) v.findViewById(R.id.cutoff_freqSeekbar);
        this.cutoffSeekBar.setOnIHorizontalSeekBarChangeListener(this.seekBarListener);
        this.maxFreq = 20000;
        this.cutoffSeekBar.setRange(this.maxFreq, 20.0);
        this.cutoffFreqEdit = (EditTextPreIme) v.findViewById(R.id.cutoff_freq);
        // Editing the cutoff text goes through the pre-IME listener, so pressing back while
        // editing reaches FilterEditorActionListener.
        this.cutoffFreqEdit.setOnPreImeKeyListener(new FilterEditorActionListener(this));
        this.freqAddButton = (ImageButton) v.findViewById(R.id.freq_add);
        this.freqAddButton.setOnClickListener(this.clickListener);
        this.freqDecButton = (ImageButton) v.findViewById(R.id.freq_dec);
        this.freqDecButton.setOnClickListener(this.clickListener);
    }

    /**
     * Linear search over slopValues. For example, a chainType of 18 gives 2, and 24 gives -1.
     */
    int slopIndex(ChannelState filterData) {
        for (int i = 0; i < this.slopValues.length; i++) {
            if (filterData.chainType == this.slopValues[i]) {
                return i;
            }
        }
        return -1;
    }

    // Events are only received while an executor is bound.
    public void bind(CmdExecutor executor, EqDataSet dataSet2) {
        this.cmdExecutor = executor;
        if (this.cmdExecutor != null) {
            // The isRegistered checks keep repeated binds from registering twice and keep a null
            // bind from unregistering a view that was never registered.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
                this.eventBusRegistered = true;
            }
        } else if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
            this.eventBusRegistered = false;
        }
        // The data set is stored whether or not an executor was given.
        setDataSet(dataSet2);
    }

    /**
     * EventBus delivers these on the main thread, so they can change views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChannelDataChanged(ChannelDataEvent e) {
        setChannelData(e.getChannel());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCurrentChannelIdChanged(ChannelIdEvent e) {
        e.getChannelId();
        // Switching channels closes any open frequency edit, so a typed value is not carried over
        // to the new channel.
        if (this.cutoffFreqEdit.freqEditState) {
            this.cutoffFreqEdit.dismissEditing();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFilterSettingChanged(FilterSettingEvent e) {
        // Redraws from the event's filters without replacing channelData, so a later refreshFilter
        // draws from channelData again.
        updateFilterUi(e.getLowPass(), e.getHighPass());
    }

    /**
     * The data must not be null, because it is read right away to redraw.
     */
    public void setChannelData(DspChannel data) {
        this.channelData = data;
        updateFilterUi(this.channelData.getEqSettings(), this.channelData.getSettings());
    }

    public void setDataSet(EqDataSet dataSet2) {
        this.dataSet = dataSet2;
    }

    /**
     * Repeaters are created once, for the first non-null handler. A later non-null handler is
     * ignored while they exist, and null drops both repeaters.
     */
    public void setHandler(Handler pHandler) {
        this.handler = pHandler;
        if (this.handler != null) {
            if (this.freqAddRepeater != null) {
                return;
            }
            this.freqAddRepeater = new LongPressHelper(this.freqAddButton, this.handler, this.repeatListener);
            this.freqDecRepeater = new LongPressHelper(this.freqDecButton, this.handler, this.repeatListener);
            return;
        }
        this.freqAddRepeater = null;
        this.freqDecRepeater = null;
    }
}
