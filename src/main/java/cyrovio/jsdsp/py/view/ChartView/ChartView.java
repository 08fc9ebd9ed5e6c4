/*
 * Draws an equalizer chart: a grid with a log frequency axis and a dB axis, the total gain curve,
 * and a numbered marker for each enabled band. A CoordinateAxis, set up in the constructor, does
 * all the geometry and painting. Once a command executor is set, the view subscribes to EventBus,
 * and channel and band events store the channel and queue a gain computation on a background
 * HandlerThread. That task fills the axis's sample gains and posts an invalidate back through
 * mainHandler, so onDraw then paints the grid, the curve and the points. Measurement fixes the
 * width to the axis's total width, and every layout pass resets the grid height to the real view
 * height.
 */
package cyrovio.jsdsp.py.view.ChartView;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import cyrovio.dsp.DspChannel;
import cyrovio.dsp.EqBand;
import cyrovio.command.CmdExecutor;
import cyrovio.event.ChannelDataEvent;
import cyrovio.event.FilterSettingEvent;
import cyrovio.event.FreqBandEvent;
import cyrovio.jsdsp.py.R;

public class ChartView extends View {
    /**
     * Set by setChannelData; until both this and bands are non-null, onDraw paints only the grid.
     * GainComputeTask reads it from the worker thread.
     */
    DspChannel channel;
    CoordinateAxis axis = new CoordinateAxis();
    private Paint paint;
    int height;

    CmdExecutor cmdExecutor;
    private List<EqBand> bands;
    /**
     * Replaced in the constructor by a fraction of the screen height; onMeasure uses it as the
     * content height.
     */
    int defaultHeight = 475;
    boolean registered;
    /**
     * When false, onDraw draws the filled curve from the background-computed sampleGains; when
     * true, drawCurves evaluates and sums each band's gain during drawing.
     */
    boolean useDspCurve = false;
    boolean showPoints = true;
    /**
     * One instance of each task is shared and re-posted on every update, so both always act on
     * this view's current state.
     */
    Runnable computeTask = new GainComputeTask(this);
    Runnable invalidateTask = new InvalidateTask(this);
    private HandlerThread thread;
    private Handler workHandler;

    public ChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
        axis.setFreqRange(20, 20000);
        axis.setDbRange(12, -12, 3);
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        int width = dm.widthPixels;
        boolean landscape = showPoints;
        axis.bottomMargin = dpToPx(10);
        axis.topMargin = dpToPx(8);
        int screenHeight = dm.heightPixels;

        // The screen height is scaled to a fraction and cut to an int: 1920 px gives 0.21 × 1920 =
        // 403, and 1280 px gives 0.2 × 1280 = 256.
        defaultHeight = (int) (screenHeight >= 1920 ? screenHeight * 0.21 : screenHeight * 0.2);
        lastHeight = defaultHeight;

        setHeight(defaultHeight);

        // Each frequency decade gets 3/10 of the screen width, and the margins come from one tenth
        // of it. On a 1080 px screen that is 324 px per decade, 72 px left and 36 px right; the
        // three decades from 20 Hz to 20 kHz then make the chart 1080 px wide.
        int unitWidth = width * 3 / 10;
        width = width / 10;
        axis.setUnitWidth(unitWidth);
        axis.leftMargin = width * 2 / 3;
        axis.rightMargin = width / 3;

        // Must come after setFreqRange, setUnitWidth and the margins, because it reads them to get
        // the total width and the sample frequencies. Gain samples are spaced 10 px apart.
        axis.updateLayout(10);
        axis.setTextSizes(dpToPixels(12), dpToPixels(12));

        int coorsBgColor = Color.argb(255, 174, 174, 174);
        coorsBgColor = Color.argb(255, 0x40, 0x77, 0xbb);
        coorsBgColor = android.support.v4.content.ContextCompat.getColor(context, R.color.chart_bk_color);
        int mainUnitLineColor = android.support.v4.content.ContextCompat.getColor(context, R.color.chart_mainUnitLine_color);
        int gainLineColor = android.support.v4.content.ContextCompat.getColor(context, R.color.chart_gainLine_color);
        int unitTextColor = android.support.v4.content.ContextCompat.getColor(context, R.color.chart_unitText_color);
        int chart_editText_color = android.support.v4.content.ContextCompat.getColor(context, R.color.chart_editText_color);
        axis.setColors(coorsBgColor, mainUnitLineColor, gainLineColor, unitTextColor, chart_editText_color);

        // Runs last because the paints read the text sizes and colors set just above.
        axis.initPaints();
    }

    /**
     * The grid height is the view height minus the top and bottom margins. It is assigned inside
     * the log call, so removing that log line would also remove the update.
     */
    private void setHeight(int height) {
        this.height = height;
        float gridH = this.height;
        Log.i("ChartView", "height:" + height + " gridH:" + (axis.gridHeight = gridH - axis.bottomMargin - axis.topMargin));
    }

    private float dpToPx(float dp) {
        float ret = getContext().getResources().getDisplayMetrics().density;
        float ret1 = dp * ret;
        return ret1 + 0.5f;
    }

    /**
     * The result follows the standard MeasureSpec rules. UNSPECIFIED takes the content size,
     * AT_MOST takes the smaller of spec and content, and EXACTLY takes the spec size.
     */
    private int measureSize(int measureSpec, int contentSize) {
        int result = 1;
        // Decode the measurement specifications.
        int specSize = MeasureSpec.getSize(measureSpec);
        int specMode = MeasureSpec.getMode(measureSpec);
        switch (specMode) {
            case MeasureSpec.UNSPECIFIED:
                result = contentSize;
                break;
            case MeasureSpec.AT_MOST:
                // Content size, limited by the available size.
                result = Math.min(specSize, contentSize);
                break;
            default:
                result = specSize;
                // Must be this size.
                break;
        }
        return result;
    }

    /**
     * Last accepted measured height, used instead of any height below half the default.
     */
    int lastHeight = 475;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        // The width always comes from the axis layout, whatever the parent's width spec.
        width = axis.getWidth();
        int contentHeight = defaultHeight;
        int computedHeight = measureSize(heightMeasureSpec, contentHeight);
        Log.i("ChartView", "onMeasure,computedHeight:" + computedHeight + " mHeight:" + height);

        // With a default of 403, a measured height of 150 is under 201.5, so the previous good
        // height is kept. A measured 300 is accepted and remembered.
        if (computedHeight < 0.5 * contentHeight) {
            computedHeight = lastHeight;
            Log.i("ChartView", "onMeasure,!!!!computedHeight:" + computedHeight);
        } else {
            lastHeight = computedHeight;
            Log.i("ChartView", "mlastHeightHope:" + lastHeight);
        }

        setMeasuredDimension(width, computedHeight);

        if (computedHeight != height) setHeight(computedHeight);

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        Log.i("ChartView", "onSizeChanged,w:" + w + " h:" + h + " oldh:" + oldh);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int h = bottom - top;
        Log.i("ChartView", "onLayout,w:" + (right - left) + " h:" + (bottom - top) + " viewheight:" + getHeight());
        // Every layout pass resets the height and the grid height from the bounds the view
        // actually got.
        setHeight(h);
    }

    private float dpToPixels(float dp) {
        float ret = getContext().getResources().getDisplayMetrics().density;
        float ret1 = dp * ret;
        return ret1 + 0.5f;
    }

    private void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(dpToPx(1));
    }

    /**
     * A non-null executor subscribes this view to EventBus, and null unsubscribes it. Events reach
     * the view only while it is subscribed.
     */
    public void setCmdExecutor(CmdExecutor cmdExecutor) {
        this.cmdExecutor = cmdExecutor;

        if (this.cmdExecutor != null) {
            // EventBus does not accept a second registration of the same subscriber, so the method
            // returns early if already registered.
            if (EventBus.getDefault().isRegistered(this)) return;
            EventBus.getDefault().register(this);
            registered = true;
        } else {
            if (!EventBus.getDefault().isRegistered(this)) return;
            EventBus.getDefault().unregister(this);
            registered = false;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChannelDataChanged(ChannelDataEvent event) {
        // Events without updateChart set leave the chart unchanged.
        if (event.updateChart) setChannelData(event.getChannel());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFilterSettingChanged(FilterSettingEvent event) {
        // Filter changes always replace the channel and trigger a recompute, with no updateChart
        // check.
        setChannelData(event.getChannel());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFreqBandDataChanged(FreqBandEvent event) {
        Log.i("ChartView", "MsgEvent_FreqBandData");
        // Recomputes gains for the channel already stored. The event's own data is not used here.
        startComputing();

        Log.i("ChartView", "finish MsgEvent_FreqBandData");
    }

    /**
     * channel must be non-null, because its band list is read at once. That list is kept so onDraw
     * can place band markers.
     */
    public void setChannelData(DspChannel channel) {
        this.channel = channel;
        bands = this.channel.getBands();
        startComputing();
    }

    /**
     * The worker thread is created on first use and reused until the view is detached. Posts run
     * one at a time in order on its looper.
     */
    private void startComputing() {
        if (thread == null) {
            thread = new HandlerThread("computerY");
            thread.start();
            workHandler = new Handler(thread.getLooper());
        }
        // Each call queues one more run of the shared task, so a burst of events is computed once
        // per event, in order.
        workHandler.post(computeTask);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Quitting drops any queued computations. The next startComputing sees thread as null and
        // creates a new thread and handler.
        if (thread != null) {
            thread.quit();
            thread = null;
        }
    }

    /**
     * Bound to the looper of the thread that builds the view. GainComputeTask posts invalidateTask
     * here, so invalidate runs on that thread and not on the worker.
     */
    Handler mainHandler = new Handler();

    @Override
    protected void onDraw(Canvas canvas) {
        // The grid is drawn before the null checks, so the axes show even before any channel data
        // arrives.
        axis.drawGrid(canvas);
        if (channel == null) return;
        if (bands == null) return;

        if (useDspCurve)
            axis.drawCurves(channel, canvas);
        else
            axis.drawGainLine(canvas);

        // Markers are drawn after the curve so they stay visible on top of it.
        if (showPoints) {
            for (int i = 0; i < bands.size(); i++) {
                EqBand band = bands.get(i);
                if (band.enabled) axis.drawPoint(canvas, band);
            }
        }
    }
}
