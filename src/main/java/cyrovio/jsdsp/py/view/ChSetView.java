/*
 * A compound Android view that shows and edits the output settings of the selected DSP channel:
 * phase, mute, an output gain slider with its text, step buttons, a filter-type label and a
 * bass-boost toggle. bind must be called before use: it stores the command executor, registers
 * with EventBus only when an executor is given, and stores the data set that the handlers and
 * setChannelData read without null checks. Channel, output and filter events arrive on the main
 * thread and redraw the gain, mute state and label from the data set. sendGain turns a slider
 * progress into a gain and sends it to the device for the current channel.
 */
package cyrovio.jsdsp.py.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import cyrovio.dsp.ChannelState;
import cyrovio.dsp.DspChannel;
import cyrovio.dsp.EqDataSet;
import cyrovio.command.CmdExecutor;
import cyrovio.event.ChannelDataEvent;
import cyrovio.event.ChannelOutputEvent;
import cyrovio.event.FilterSettingEvent;
import cyrovio.jsdsp.py.R;
import cyrovio.jsdsp.util.IHorizontalSeekBar;

public class ChSetView extends LinearLayout {

    /**
     * One listener instance serves every clickable child and is given this view so it can reach
     * its state.
     */
    View.OnClickListener clickListener = new ChSetClickListener(this);

    TextView phaseView;
    TextView muteView;
    IHorizontalSeekBar outputSeekBar;
    TextView gainView;
    TextView decView;
    TextView addView;
    TextView configView;
    TextView bassBoostView;

    DecimalFormat gainFormat = new DecimalFormat("0.0");

    CmdExecutor controller;
    Context context;
    DspChannel channelData;//是当前选中的channel，会根据选择的不同而改变。
    EqDataSet dataSet;

    public ChSetView(Context context) {
        this(context, null);
    }

    public ChSetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    private void initViews() {
        // Passing this as the root attaches the layout's children directly to this LinearLayout,
        // so the lookups below find them.
        View root = LayoutInflater.from(getContext()).inflate(R.layout.layout_chsetview, this);
        phaseView = root.findViewById(R.id.channel_phase);
        muteView = root.findViewById(R.id.channel_mute);
        outputSeekBar = root.findViewById(R.id.channel_output_seekbar);
        gainView = root.findViewById(R.id.channel_gain);
        decView = root.findViewById(R.id.ch_output_dec);
        addView = root.findViewById(R.id.ch_output_add);
        configView = root.findViewById(R.id.ch_output_config);
        bassBoostView = root.findViewById(R.id.channel_BassBoost);
        phaseView.setOnClickListener(clickListener);
        muteView.setOnClickListener(clickListener);
        outputSeekBar.setOnIHorizontalSeekBarChangeListener(seekBarListener);
        decView.setOnClickListener(clickListener);
        addView.setOnClickListener(clickListener);
        configView.setOnClickListener(clickListener);
        bassBoostView.setOnClickListener(clickListener);
    }

    /**
     * Updates the text first, then the slider range. The thumb moves only when the current
     * progress rounds to a different gain: a progress that maps to 5.4 rounds to 5, so a gain of 5
     * leaves the thumb where it is.
     */
    private void applyGain(int gain, int min, int max) {
        setGainViewValue(gain);

        // The range is passed with the maximum first and the minimum second.
        outputSeekBar.setRange(max, min);

        int shownGain = progressToGain(outputSeekBar.getProgress());
        if (shownGain == gain) {
            Log.i("abc","gain_ui same");
            return;
        }

        int progress = outputSeekBar.valueToProgress(gain);
        outputSeekBar.setProgress(progress);
    }

    /**
     * The label is the band name plus a filter suffix. It falls back to the Empty string resource
     * when there is no data set or the name is null or empty.
     */
    private void refreshConfigText() {
        int index;
        String result = context.getString(R.string.Empty);
        String typestr = "";
        if (dataSet != null) {
            index = dataSet.getSelectedScene();
            int cnt = dataSet.getChannelCount();
            // with an odd channel count the last channel shows no filter type
            if (cnt % 2 == 0 || index != cnt - 1) {
                final DspChannel channelData = dataSet.getBandByIndex(index);
                ChannelState settings = channelData.getSettings();
                ChannelState eqSettings = channelData.getEqSettings();
                // The settings flag is checked before the EQ settings flag, so when both are
                // enabled the label shows HPF.
                if (settings.enabled) {
                    typestr = "- HPF ";
                } else if (eqSettings.enabled) {
                    typestr = "- LPF ";
                } else {
                    typestr = "-FULL";
                }
            }

            String st = dataSet.getBandName(index);
            if (st != null && !st.equals(""))
                result = st + typestr;
        }

        configView.setText(result);
    }

    IHorizontalSeekBar.OnHorizontalSeekChangeListener seekBarListener = new ChSetSeekListener(this);

    /**
     * Does nothing until a channel has been set. Nothing is sent without a controller. The gain is
     * narrowed to a byte, so a value such as -12 stays -12, but values outside -128..127 wrap.
     */
    void sendGain(int progress) {
        if (channelData == null) {
            return;
        }

        int gain = progressToGain(progress);

        if (controller != null) {
            controller.setChannelVolume(channelData.getChannelId(), (byte) gain);
        }
    }


    private void setMuteState(boolean isMute) {
        if (isMute) {
            muteView.setBackgroundResource(R.drawable.mute_s);
        } else {
            muteView.setBackgroundResource(R.drawable.mute_n);
        }
    }

    final void setGainViewValue(int gain) {
        String txt = gain + "";
        gainView.setText(txt);
    }

    /**
     * The slider value is rounded to the nearest whole gain.
     */
    int progressToGain(int progress) {
        return (int)Math.round(outputSeekBar.progressToValue(progress, 0));
    }

    /**
     * Only makes the toggle visible. Both arguments are ignored and the result is always 0.
     */
    public int showBassBoost(int mode, int enabled) {
        if (bassBoostView != null) {
            bassBoostView.setVisibility(VISIBLE);
        }
        return 0;
    }

    /**
     * The isRegistered checks keep repeated bind calls from registering twice, which EventBus
     * rejects with an exception.
     */
    public void bind(CmdExecutor controller, EqDataSet dataSet) {
        this.controller = controller;

        if (this.controller != null) {
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
                registered = true;
            }
        } else {
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
                registered = false;
            }
        }

        setDataSet(dataSet);
    }

    public void setBassBoostSelected(boolean isSelected) {
        if (bassBoostView != null) {
            bassBoostView.setSelected(isSelected);
        }
    }

    boolean registered;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChannelDataChanged(ChannelDataEvent event) {
        DspChannel data = event.getChannel();
        setChannelData(data);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChannelOutPutChanged(ChannelOutputEvent event) {
        // Both arrays are indexed by the selected scene, so each needs at least index + 1 entries.
        byte[] outputGains = event.getOutputBytes();
        boolean[] mute = event.getOutputFlags();
        int index = dataSet.getSelectedScene();
        applyGain(outputGains[index], dataSet.getMinGain(), dataSet.getMaxGain());
        setMuteState(mute[index]);
    }

    //低通滤波、高通滤波的更改事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFilterSettingChanged(FilterSettingEvent event) {
        refreshConfigText();
    }

    /**
     * The channel is kept for sendGain, but the gain and mute state are read from the data set by
     * selected scene, which must already be set.
     */
    public void setChannelData(DspChannel data) {
        this.channelData = data;
        int index = dataSet.getSelectedScene();
        applyGain(dataSet.getGain(index), dataSet.getMinGain(), dataSet.getMaxGain());
        setMuteState(dataSet.isBandEnabled(index));

        refreshConfigText();
    }

    /**
     * Only stores the data set. Nothing is redrawn until the next event or setChannelData call.
     */
    public void setDataSet(EqDataSet dataSet) {
        this.dataSet = dataSet;
    }


}
