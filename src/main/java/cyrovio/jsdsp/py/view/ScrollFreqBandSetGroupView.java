/*
 * Shows and edits a five-band parametric EQ for one DSP channel. Each band row has a vertical gain
 * bar plus frequency, Q, gain and bypass indicators, and tapping the frequency or Q opens a dialog
 * with a horizontal bar and plus/minus buttons. setChannelData must be called first, because most
 * handlers return early while channel is null; setCmdExecutor decides whether the view listens on
 * the EventBus for channel and band updates. Rows are indexed by each band's type, and the
 * selected band is marked by rewriting every band's enabled flag and recoloring the row texts. The
 * dialog methods share dialogSeekBar, dialogMode, selectedBand and the long-press helpers, so
 * state is held for only one dialog at a time.
 */
package cyrovio.jsdsp.py.view;

import android.content.Context;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import cyrovio.command.CmdExecutor;
import cyrovio.dsp.DspChannel;
import cyrovio.dsp.EqBand;
import cyrovio.event.ChannelDataEvent;
import cyrovio.event.FreqBandEvent;
import cyrovio.jsdsp.py.R;
import cyrovio.jsdsp.util.IHorizontalSeekBar;
import cyrovio.jsdsp.util.IVerticalSeekBar;
import cyrovio.jsdsp.util.LongPressHelper;
import android.support.v4.content.ContextCompat;

//频率段设置
public class ScrollFreqBandSetGroupView extends LinearLayout {
    /**
     * Every per-band view array is sized from this count, and initViews hides layout rows beyond
     * it; selectBand also reads this many entries from the channel's band list, so the channel
     * needs at least this many bands.
     */
    int bandCount = 5;
    public static String logTag = "FreqBandSetGroupView";
    View[] bandAreas = new View[bandCount];
    ImageView[] bypassIcons = new ImageView[bandCount];

    IVerticalSeekBar[] seekBars = new IVerticalSeekBar[bandCount];
    TextView[] gainTexts = new TextView[bandCount];
    TextView[] idTexts = new TextView[bandCount];
    TextView[] freqTexts = new TextView[bandCount];
    TextView[] qTexts = new TextView[bandCount];

    View[] addAreas = new View[bandCount];
    View[] decAreas = new View[bandCount];

    Context context;
    Handler handler;
    DspChannel channel;
    CmdExecutor cmdExecutor;
    List<EqBand> bands;

    View.OnClickListener bandClickListener = new ScrollQValueClickListener(this);

    TextView addButton;
    TextView decButton;
    IHorizontalSeekBar dialogSeekBar;
    TextView dialogValueText;
    int dialogFreq;
    /**
     * Chooses how stepDialog reads the shared bar: showFreqDialog sets 0 (Hz) and showQDialog sets
     * 1 (hundredths of Q), while 2 is handled as a gain value converted like the band gain bars.
     */
    byte dialogMode;
    double pendingQ;
    /**
     * Row index the open dialog edits; stepFreqUp and stepFreqDown use it both to pick the
     * frequency limits and as the band index sent to the device.
     */
    int selectedBand;
    /**
     * Copied from the band by loadBandBypassed when a dialog opens, and left unchanged if bands
     * has not been set yet.
     */
    boolean bandBypassed;

    /**
     * Repeat callbacks passed to LongPressHelper for the dialog's plus and minus buttons; the
     * dialog being opened decides which one is bound.
     */
    LongPressHelper.Listener freqCallback = new FreqDialogRepeatListener(this);
    LongPressHelper.Listener qCallback = new QDialogRepeatListener(this);
    LongPressHelper.Listener gainCallback = new GainDialogRepeatListener(this);
    /**
     * Helpers for the currently open dialog; each dialog opening replaces them, and releaseBinders
     * cancels and drops them.
     */
    LongPressHelper addBinder;
    LongPressHelper decBinder;
    IHorizontalSeekBar.OnHorizontalSeekChangeListener seekListener = new DialogSeekListener(this);

    boolean registered;

    public ScrollFreqBandSetGroupView(Context context) {
        this(context, null);
    }

    public ScrollFreqBandSetGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    /**
     * Passes 1 as the second argument, as every gain conversion in this view does, while frequency
     * and Q conversions pass 0.
     */
    private double progressToGain(IVerticalSeekBar seekBar, int progress) {
        return seekBar.progressToValue(progress, 1);
    }

    /**
     * Enabled (selected) bands get the edit color and all others the uneditable color; both are
     * resolved from resources on every call.
     */
    private int getBandColor(boolean enabled) {
        int result;
        int editTextColor = ContextCompat.getColor(context, R.color.peq_editText_color);
        int unEditTextColor = ContextCompat.getColor(context, R.color.peq_unEditText_color);
        if (enabled) {
            result = editTextColor;
        } else {
            result = unEditTextColor;
        }
        return result;
    }

    /**
     * The dialog gain moves in tenths of a dB but is shown through the whole-number format.
     */
    private void showIntValue(double d)
    {
        String str = intFormat.format(d);
        dialogSeekBar.setValue(str);
    }

    /**
     * Makes bandIndex the only enabled band by walking the first five entries of the channel's
     * band list, setting enabled true on the matching index only and recoloring each row. An index
     * outside 0..4 leaves every band disabled and grey. This changes the EqBand objects
     * themselves, and bindBand later reads those flags for the row color.
     */
    void selectBand(int bandIndex)
    {
        if (channel == null)
        {
            return;
        }
        int selectedColor = getBandColor(true);
        int unselectedColor = getBandColor(false);

        List<EqBand> bands = channel.getBands();
        for (int n=0;n<idTexts.length;++n)
        {
            EqBand band = bands.get(n);
            int color;
            if (n == bandIndex)
            {
                band.enabled = true;
                color = selectedColor;
            }
            else
            {
                band.enabled = false;
                color = unselectedColor;
            }
            setBandColor(n, color);
        }
    }

    /**
     * Ids beyond the row count are skipped instead of throwing, since band types come from channel
     * data. Example: -3.5 dB shows as "-4".
     */
    private void showBandGain(int i, double d)
    {
        Log.i(logTag, "id:" + i + " gain:" + d);

        if (i < gainTexts.length)
        {
            String str = intFormat.format(d);
            gainTexts[i].setText(str);
        }
    }


    /**
     * Runs when a gain bar drag ends or is cancelled. The bar position becomes a gain rounded to
     * whole dB (4.6 gives 5) and is sent with the band's current frequency, also rounded, so the
     * device keeps its frequency while the gain changes. The band is selected even when no
     * executor is set.
     */
    private void onBandSeekStop(int bandIndex, int progress)
    {
        if (channel == null)
        {
            return;
        }
        selectBand(bandIndex);

        double boost = progressToGain(seekBars[bandIndex], progress);
        Log.i(logTag,"seekStop,progress:" + progress + " boost:" + boost);
        int gain = (int) Math.round(boost);
        Log.i(logTag,"seekStop,boost_hope:" + gain);
        if (cmdExecutor != null)
        {
            EqBand band = channel.getBand(bandIndex);
            int freq = (int) Math.round(band.getFrequency());
            cmdExecutor.setBandFrequencyBoost(bandIndex, freq, gain);
        }
    }

    //dialogMode 0: frequency, 1: Q value
    void stepDialog(int progress, boolean done)
    {
        if (channel == null)
        {
            return;
        }
        if (dialogMode == 0)
        {
            int freq = (int) Math.round(dialogSeekBar.progressToValue(progress, 0));
            showFreqValue(freq);
        }
        else if (dialogMode == 1)
        {
            // Truncates, unlike addQValue, which rounds: a bar value of 141.9 hundredths shows as
            // 1.41.
            int q = (int) dialogSeekBar.progressToValue(progress, 0);
            showQDialogValue(q);
        }
        else if (dialogMode == 2)
        {
            showIntValue(dialogSeekBar.progressToValue(progress, 1));
        }
    }

    /**
     * Opens the Q editor for one band; the bar works in hundredths of Q over 27..1500, which is
     * 0.27 to 15.00.
     */
    private void showQDialog(Context context, int bandIndex, double q)
    {
        if (channel == null)
        {
            return;
        }
        selectBand(bandIndex);
        pendingQ = q;
        this.selectedBand = bandIndex;
        // Rounds Q to hundredths for the thumb: 1.414 gives 141.4 + 0.5 = 141.9, truncated to 141.
        int qHundredths = (int) (q * 100.0 + 0.5);
        dialogMode = 1;
        loadBandBypassed(selectedBand);
        AlertDialog dlg = new AlertDialog.Builder(context, R.style.MyDialog).create();
        // show() comes before setContentView because an AlertDialog installs its own content when
        // first shown, which would replace a layout set earlier.
        dlg.show();
        Window window = dlg.getWindow();
        window.setContentView(R.layout.layout_common_set_dlg);

        String title = context.getString(R.string.set) + context.getString(R.string.QValue);
        ((TextView) window.findViewById(R.id.dlgtitle)).setText(title);
        dialogSeekBar = (IHorizontalSeekBar) window.findViewById(R.id.dlgset_seekbar);
        dialogSeekBar.setOnIHorizontalSeekBarChangeListener(seekListener);
        // 1473 equals 1500 minus 27, the number of hundredth steps in the range set next.
        dialogSeekBar.setMax(1473);
        dialogSeekBar.setRange(1500.0, 27.0);
        // The thumb is set to the position returned for qHundredths.
        int progress = dialogSeekBar.valueToProgress(qHundredths);
        dialogSeekBar.setProgress(progress);

        window.findViewById(R.id.dlgset_confirm).setOnClickListener(new QDialogOkListener(this,dlg));

        dialogValueText = window.findViewById(R.id.dlgset_v);
        // The label shows the unrounded q with two decimals, while the thumb was placed from the
        // rounded hundredths.
        showDecimalValue(q);
        addButton = (TextView) window.findViewById(R.id.dlgset_add);
        addButton.setOnClickListener(new QDialogPlusListener(this));
        decButton = (TextView) window.findViewById(R.id.dlgset_dec);
        decButton.setOnClickListener(new QDialogMinusListener(this));
        dlg.setOnCancelListener(new QDialogCancelListener(this));
        addBinder = new LongPressHelper(addButton, handler, qCallback);
        decBinder = new LongPressHelper(decButton, handler, qCallback);
    }

    /**
     * Opens the frequency editor with the bar limited to the band's slice of the spectrum: band 0
     * 20–100 Hz, 1 100–500, 2 500–5000, 3 5000–10000, 4 10000–16000, and any other index 20–16000.
     * stepFreqUp and stepFreqDown repeat these limits, so changing one set means changing all
     * three.
     */
    private void showFreqDialog(Context context, int bandIndex, int freq)
    {
        if (channel == null)
        {
            return;
        }
        selectBand(bandIndex);
        selectedBand = bandIndex;
        dialogMode = 0;
        dialogFreq = freq;
        loadBandBypassed(selectedBand);

        AlertDialog dlg = new AlertDialog.Builder(context, R.style.MyDialog).create();
        dlg.show();
        Window window = dlg.getWindow();
        window.setContentView(R.layout.layout_common_set_dlg);

        // Removes the dimming behind this dialog; the Q dialog keeps the theme's default.
        window.setDimAmount(0.0f);

        String title = context.getString(R.string.set) + context.getString(R.string.Freq) + "(Hz)";
        ((TextView) window.findViewById(R.id.dlgtitle)).setText(title);

        window.findViewById(R.id.dlgset_confirm).setOnClickListener(new FreqDialogOkListener(this, dlg));

        dialogSeekBar = (IHorizontalSeekBar) window.findViewById(R.id.dlgset_seekbar);
        dialogSeekBar.setOnIHorizontalSeekBarChangeListener(seekListener);
        int maxFreq = 16000;
        if (bandIndex == 0)
        {
            maxFreq = 100;
        }
        else if (bandIndex == 1)
        {
            maxFreq = 500;
        }
        else if (bandIndex == 2)
        {
            maxFreq = 5000;
        }
        else if (bandIndex == 3)
        {
            maxFreq = 10000;
        }
        int minFreq = 20;
        if (bandIndex == 1)
        {
            minFreq = 100;
        }
        else if (bandIndex == 2)
        {
            minFreq = 500;
        }
        else if (bandIndex == 3)
        {
            minFreq = 5000;
        }
        else if (bandIndex == 4)
        {
            minFreq = 10000;
        }
        // The maximum comes first, as in every setRange call in this view.
        dialogSeekBar.setRange(maxFreq, minFreq);
        int progress = dialogSeekBar.valueToProgress(freq);
        dialogSeekBar.setProgress(progress);

        dialogValueText = window.findViewById(R.id.dlgset_v);
        showFreqValue(freq);
        addButton = (TextView) window.findViewById(R.id.dlgset_add);
        addButton.setOnClickListener(new FreqDialogPlusListener(this));
        this.decButton = (TextView) window.findViewById(R.id.dlgset_dec);
        this.decButton.setOnClickListener(new FreqDialogMinusListener(this));
        dlg.setOnCancelListener(new FreqDialogCancelListener(this));
        // Both buttons share freqCallback and the handler passed to setHandler.
        addBinder = new LongPressHelper(addButton, handler, freqCallback);
        decBinder = new LongPressHelper(decButton, handler, freqCallback);
    }

    /**
     * Refreshes one row from an EqBand, using its type as the row index, and the id label shows
     * type + 1, so type 0 reads "1". The frequency is truncated for display (99.9 Hz shows 99),
     * while onBandSeekStop rounds it. The row color comes from the band's enabled flag, which
     * selectBand maintains.
     */
    private void bindBand(EqBand band)
    {
        int type = band.getType();
        double gain = band.getGain();
        int freq = (int) band.getFrequency();
        showBandGain(type, gain);
        setSeekBarProgress(band);
        setBandIdText(type, band.getType());
        showBandFreq(type, freq);
        setBandIcon(type, band.isBypassed());
        showBandQ(type, band.getQ());
        setBandColor(type, getBandColor(band.enabled));
    }

    /**
     * Raises the dialog gain by step tenths of a dB, capped at +12; at or above 12 nothing
     * changes. Example: 11.95 with step 1 becomes 12.05 and is capped to 12. Only the bar and its
     * label move, and nothing is sent.
     */
    void boostGain(boolean unused, int step)
    {
        if (channel == null)
        {
            return;
        }

        int progress = dialogSeekBar.getProgress();
        double gain = dialogSeekBar.progressToValue(progress, 1);
        if (gain < 12)
        {
            gain += step * 0.1;
            if (gain > 12)
            {
                gain = 12;
            }
            progress = dialogSeekBar.valueToProgress(gain);
            dialogSeekBar.setProgress(progress);
            showIntValue(gain);
        }
    }

    /**
     * Cancels both long-press helpers so no repeat keeps firing after a dialog ends, and clears
     * them so a second call does nothing.
     */
    final void releaseBinders()
    {
        if (addBinder != null)
        {
            addBinder.cancel();
            addBinder = null;
        }

        if (decBinder != null)
        {
            decBinder.cancel();
            decBinder = null;
        }
    }

    private void showDecimalValue(double d)
    {
        String str = qFormat.format(d);
        dialogSeekBar.setValue(str);
    }

    /**
     * Reads the bypass state from the list cached by setChannelData, not from channel, so nothing
     * changes until that list exists.
     */
    private void loadBandBypassed(int i)
    {
        if (bands != null)
        {
            EqBand band = bands.get(i);
            bandBypassed = band.isBypassed();
        }
    }

    /**
     * Two-decimal format, so 0.707 shows "0.71".
     */
    private void showBandQ(int i, double d)
    {
        if (i < qTexts.length)
        {
            String str = qFormat.format(d);
            qTexts[i].setText(str);
        }
    }

    private void showBandFreq(int id, int freq)
    {
        if (id < freqTexts.length)
        {
            String str = "" + freq;
            freqTexts[id].setText(str);
        }
    }

    /**
     * slop_select_s marks a bypassed band and slop_select_n an active one.
     */
    private void setBandIcon(int id, boolean bypassed)
    {
        if (id < bypassIcons.length)
        {
            int res;
            if (bypassed)
            {
                res = R.drawable.slop_select_s;
            }
            else
            {
                res = R.drawable.slop_select_n;
            }
            bypassIcons[id].setBackgroundResource(res);
        }
    }

    /**
     * Mirror of boostGain: lowers the gain by step tenths of a dB, floored at -12, so -11.9 with
     * step 2 gives -12.1 and becomes -12.
     */
    void cutGain(boolean unused, int step)
    {
        if (channel == null)
        {
            return;
        }

        int progress = dialogSeekBar.getProgress();
        double gain = dialogSeekBar.progressToValue(progress, 1);
        if (gain > -12)
        {
            gain -= (step * 0.1);
            if (gain < -12)
            {
                gain = -12;
            }
            progress = dialogSeekBar.valueToProgress(gain);
            dialogSeekBar.setProgress(progress);
            showIntValue(gain);
        }
    }

    /**
     * Writes the same text to the bar's value and to the dialog's value TextView; dialogValueText
     * must already be found, which is why showFreqDialog looks it up before calling this.
     */
    private void showFreqValue(int i)
    {
        String str = "" + i;
        dialogSeekBar.setValue(str);
        dialogValueText.setText(str);
    }

    private void setBandIdText(int id, int type)
    {
        if (id < idTexts.length)
        {
            String str = "" + (type + 1);
            idTexts[id].setText(str);
        }
    }

    /**
     * Moves the frequency up by step Hz within the selected band's upper limit (100, 500, 5000,
     * 10000 or 16000). Example: band 1 at 495 Hz with step 10 gives 505, which is capped to 500.
     * Once the limit is reached nothing happens.
     */
    void stepFreqUp(boolean send, int step)
    {
        boolean success;
        if (channel == null)
        {
            return;
        }

        int progress = dialogSeekBar.getProgress();
        int freq = (int) Math.round(dialogSeekBar.progressToValue(progress, 0));
        int maxFreq = 16000;
        if (selectedBand == 0)
        {
            maxFreq = 100;
        }
        else if (selectedBand == 1)
        {
            maxFreq = 500;
        }
        else if (selectedBand == 2)
        {
            maxFreq = 5000;
        }
        else if (selectedBand == 3)
        {
            maxFreq = 10000;
        }
        if (freq < maxFreq)
        {
            freq += step;
            if (freq > maxFreq)
            {
                freq = maxFreq;
            }
            success = true;
            // When send is set, the value goes to the device first and the dialog only moves if
            // the send reports success. With send false, only the dialog changes.
            if (send && cmdExecutor != null)
            {
                double gain = channel.getBand(selectedBand).getGain();
                // The gain is rounded to whole dB because the command takes an int, the same as in
                // onBandSeekStop.
                success = cmdExecutor.setBandFrequencyBoost(selectedBand, freq, (int) Math.round(gain));
            }
            if (success)
            {
                progress = dialogSeekBar.valueToProgress(freq);
                dialogSeekBar.setProgress(progress);
                showFreqValue(freq);
            }
        }
    }

    /**
     * Divides by 100 because Q dialog values are kept in hundredths, so 141 shows "1.41".
     */
    void showQDialogValue(int hundredths)
    {
        String str = qFormat.format(hundredths / 100.0);
        dialogSeekBar.setValue(str);
    }

    /**
     * There is no length check here, so callers must pass an id below the row count.
     */
    private void setBandColor(int id, int color)
    {
        idTexts[id].setTextColor(color);
        gainTexts[id].setTextColor(color);
        freqTexts[id].setTextColor(color);
        qTexts[id].setTextColor(color);
    }

    /**
     * Moves the frequency down by step Hz, floored at the band's lower limit: 20 for band 0 and
     * any unlisted index, then 100, 500, 5000 and 10000. Example: band 3 at 5003 Hz with step 10
     * gives 4993, which is raised to 5000. Sending and the success rule match stepFreqUp.
     */
    void stepFreqDown(boolean send, int step)
    {
        boolean success;
        if (channel == null)
        {
            return;
        }

        int progress = dialogSeekBar.getProgress();
        int freq = (int) Math.round(dialogSeekBar.progressToValue(progress, 0));
        int minFreq = 20;
        if (selectedBand != 0)
        {
            if (selectedBand == 1)
            {
                minFreq = 100;
            }
            else if (selectedBand == 2)
            {
                minFreq = 500;
            }
            else if (selectedBand == 3)
            {
                minFreq = 5000;
            }
            else if (selectedBand == 4)
            {
                minFreq = 10000;
            }
        }
        if (freq > minFreq)
        {
            freq -= step;
            if (freq < minFreq)
            {
                freq = minFreq;
            }
            success = true;
            if (send && cmdExecutor != null)
            {
                double gain = channel.getBand(selectedBand).getGain();
                success = cmdExecutor.setBandFrequencyBoost(selectedBand, freq, (int) Math.round(gain));
            }
            if (success)
            {
                progress = dialogSeekBar.valueToProgress(freq);
                dialogSeekBar.setProgress(progress);
                showFreqValue(freq);
            }
        }
    }

    /**
     * Steps Q up by step hundredths, capped at 1500 (15.00). The bar value is rounded first, so a
     * bar reading of 141.6 starts from 142.
     */
    final void addQValue(boolean unused, int step)
    {
        if (channel == null)
        {
            return;
        }
        Log.i(logTag,"qDlgAdd");
        int progress = dialogSeekBar.getProgress();
        int q = (int) Math.round(dialogSeekBar.progressToValue(progress, 0));
        if (q < 1500)
        {
            q += step;
            if (q > 1500)
            {
                q = 1500;
            }

            double d = q;
            progress = dialogSeekBar.valueToProgress(d);
            dialogSeekBar.setProgress(progress);
            showQDialogValue(q);
        }
    }

    /**
     * Steps Q down, floored at 27 (0.27): 30 with step 5 gives 25, which is raised to 27.
     */
    final void decQValue(boolean unused, int step)
    {
        if (channel == null)
        {
            return;
        }

        int progress = dialogSeekBar.getProgress();
        int q = (int) Math.round(dialogSeekBar.progressToValue(progress, 0));
        if (q > 27)
        {
            q -= step;
            if (q < 27)
            {
                q = 27;
            }

            double d = q;
            progress = dialogSeekBar.valueToProgress(d);
            dialogSeekBar.setProgress(progress);
            showQDialogValue(q);
        }
    }

    /**
     * Sets the bar's range from the band's own gain limits, then moves the thumb only if the
     * whole-dB value the bar shows differs from the band's rounded gain. Example: with the bar at
     * 3.4 and the band gain at 3.0, both round to 3, so the thumb stays where the user left it.
     */
    private void setSeekBarProgress(EqBand band)
    {
        int type = band.getType();
        if (type >= seekBars.length)
        {
            return;
        }
        double maxGain = band.getMaxGain();
        double minGain = band.getMinGain();
        seekBars[type].setRange(maxGain, minGain);
        double boost_hope = band.getGain();
        int boost_hope_i = (int) Math.round(boost_hope);
        int progress = seekBars[type].getProgress();
        int boost_ui_i = (int) Math.round(progressToGain(seekBars[type], progress));
        if (boost_ui_i == boost_hope_i)
        {
            Log.i(logTag,"boost_ui_i same");
        }
        else
        {
            int progress_ui = seekBars[type].valueToProgress(boost_hope);
            seekBars[type].setProgress(progress_ui);
        }
    }

    /**
     * Inflates the layout into this view and wires each band row: all tappable parts of a row
     * share one BandClickListener for that row, and each gain bar gets its own BandSeekListener.
     */
    public void initViews()
    {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_scroll_freqbandsetgroupview, this);
        int[] ids = new int[]{R.id.freqbandset_1, R.id.freqbandset_2, R.id.freqbandset_3, R.id.freqbandset_4, R.id.freqbandset_5};
        int length = ids.length;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float dp1 = metrics.density;
        int width = metrics.widthPixels;
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.findViewById(R.id.eq_label_area).getLayoutParams();
        int SB_WIDTH_DP = 38;
        int AREA_WIDTH_DP = 59;
        int w = width - (int)(SB_WIDTH_DP * dp1) - (int)(AREA_WIDTH_DP * dp1) * length;

        for (int n = 0; n < length; ++n)
        {
            View sub_view = view.findViewById(ids[n]);

            // Rows past bandCount are hidden; with five ids and a count of five, none are.
            if (n < bandCount)
            {
                idTexts[n] = (TextView) sub_view.findViewById(R.id.freqband_id);
                bandAreas[n] = sub_view.findViewById(R.id.freqband_StraightIn_Area);
                bypassIcons[n] = (ImageView) bandAreas[n].findViewById(R.id.freqband_StraightIn);
                freqTexts[n] = (TextView) sub_view.findViewById(R.id.freqband_freq);
                qTexts[n] = (TextView) sub_view.findViewById(R.id.freqband_QValue);
                gainTexts[n] = (TextView) sub_view.findViewById(R.id.freqband_Gain);

                addAreas[n] = sub_view.findViewById(R.id.eq_add_area);
                decAreas[n] = sub_view.findViewById(R.id.eq_dec_area);

                seekBars[n] = sub_view.findViewById(R.id.seekbar);
                seekBars[n].setOnIVerticalSeekBarChangeListener(new BandSeekListener(n));

                View.OnClickListener clickListener = new BandClickListener(n);
                freqTexts[n].setOnClickListener(clickListener);
                qTexts[n].setOnClickListener(clickListener);
                bandAreas[n].setOnClickListener(clickListener);
                gainTexts[n].setOnClickListener(clickListener);
                addAreas[n].setOnClickListener(clickListener);
                decAreas[n].setOnClickListener(clickListener);
            }
            else
            {
                sub_view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Rebinds the rows only when the event says the band list changed; other channel events are
     * ignored here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChannelDataChanged(ChannelDataEvent channelDataEvent)
    {
        if (channelDataEvent.updateBandList)
        {
            DspChannel channel = channelDataEvent.getChannel();
            setChannelData(channel);
        }
    }

    /**
     * Accepts updates only for the channel currently shown and for an index inside its band list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFreqBandDataChanged(FreqBandEvent freqBandEvent)
    {
        if (channel == null)
        {
            return;
        }

        int i = freqBandEvent.getChannelId();
        if (i != channel.getChannelId())
        {
            return;
        }

        i = freqBandEvent.getBandIndex();
        if (i >= bands.size())
        {
            return;
        }

        // The band's numbers and bar show the event's band, and the highlight follows its index.
        bindBand(freqBandEvent.getBand());
        i = freqBandEvent.getBandIndex();
        selectBand(i);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        Log.i(logTag,"w:" + w + "h:" + h);
    }

    /**
     * Caches the channel and its band list, then rebinds every band. channel must not be null,
     * since getBands is called on it directly.
     */
    public void setChannelData(DspChannel channel)
    {
        this.channel = channel;
        bands = this.channel.getBands();
        for (int n = 0; n < bands.size(); ++n)
        {
            bindBand(bands.get(n));
        }
    }

    /**
     * EventBus registration follows the executor: a non-null executor registers once, with
     * isRegistered checked so a repeat call does not register twice, and null unregisters;
     * registered records the result.
     */
    public void setCmdExecutor(CmdExecutor exe)
    {
        this.cmdExecutor = exe;
        if (this.cmdExecutor != null)
        {
            if (EventBus.getDefault().isRegistered(this))
            {
                return;
            }
            EventBus.getDefault().register(this);
            registered = true;
        }
        else if (EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().unregister(this);
            registered = false;
        }
    }

    /**
     * This handler is given to every LongPressHelper the dialogs create.
     */
    public void setHandler(Handler handler)
    {
        this.handler = handler;
    }

    /**
     * Field initializers run before the constructor body, so these formats are ready even though
     * they are declared last. Both round half-even, so "0" turns 2.5 into "2" and 3.5 into "4".
     */
    DecimalFormat qFormat = new DecimalFormat("0.00");
    DecimalFormat intFormat = new DecimalFormat("0");

    /**
     * One instance per row: the tapped view's id decides the action, and bandIndex gives the row.
     */
    public class BandClickListener implements OnClickListener
    {
        int bandIndex;

        public BandClickListener(int bandIndex){
            this.bandIndex = bandIndex;
        }

        @Override
        public void onClick(View view) {
            switch (view.getId())
            {
                case R.id.freqband_freq:
                    if (bands == null)
                    {
                        return;
                    }

                    EqBand band = bands.get(bandIndex);
                    // band.getType(), not bandIndex, becomes the dialog's band index, so the
                    // frequency limits follow the band type.
                    showFreqDialog(context, band.getType(), (int) band.getFrequency());
                    break;

                case R.id.freqband_QValue:
                    if (bands == null)
                    {
                        return;
                    }

                    band = bands.get(bandIndex);
                    showQDialog(context, band.getType(), band.getQ());
                    break;

                case R.id.freqband_StraightIn_Area:
                    if (channel == null)
                    {
                        return;
                    }

                    break;

                case R.id.eq_add_area:
                {
                    // Tapping the add or dec area selects the band and asks the executor to step
                    // that band's gain.
                    selectBand(bandIndex);

                    if (cmdExecutor != null){
                        cmdExecutor.increaseBandGain(bandIndex);
                    }
                    break;
                }

                case R.id.eq_dec_area:
                {
                    selectBand(bandIndex);

                    if (cmdExecutor != null){
                        cmdExecutor.decreaseBandGain(bandIndex);
                    }
                    break;
                }

                default:
                    break;
            }
        }
    }

    /**
     * Forwards one gain bar's events: the gain text updates while dragging, and the value is sent
     * to the device when tracking stops or is cancelled.
     */
    public class BandSeekListener implements IVerticalSeekBar.OnVerticalSeekChangeListener
    {
        int bandIndex;
        public BandSeekListener(int bandIndex)
        {
            this.bandIndex = bandIndex;
        }

        @Override
        public void onCancelTracking(View view,int progress) {
            onBandSeekStop(bandIndex, progress);
        }

        @Override
        public void onPositionChanged(View view, int progress, int thumbLeft, int thumbTop) {
        }

        @Override
        public void onProgressChanged(View view, int progress) {
            ((IVerticalSeekBar)view).setProgress(progress);
            // Only the row's gain text follows the drag; nothing is sent until onStopTracking or
            // onCancelTracking.
            double gain = progressToGain(seekBars[bandIndex], progress);
            showBandGain(bandIndex, gain);
        }

        @Override
        public void onStartTracking(View view, int progress) {
        }

        @Override
        public void onStopTracking(View view, int progress) {
            onBandSeekStop(bandIndex, progress);
        }
    }
}
