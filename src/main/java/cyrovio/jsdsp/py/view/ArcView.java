/*
 * Draws a circular seek bar and turns drags of a thumb along it into a progress from 0 to 100. The
 * arc runs clockwise from startAngle round to minAngle, leaving a gap, which is at the bottom by
 * default. Each layout pass stores the view size, then computeGeometry derives the centre, radius
 * and hit-test ring and forces updateProgress, which places the thumb and sets the sweep that
 * onDraw paints. Touch events turn finger positions into clockwise angles, keep them out of the
 * gap and map them to progress. That progress is either applied directly or handed to an
 * ArcSeekBarChangeListener. progressToValue and valueToProgress convert between progress and a
 * numeric range set with setRange.
 */
package cyrovio.jsdsp.py.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import cyrovio.jsdsp.py.R;

public class ArcView extends View {
    // 进度条的宽度
    int strokeWidth = 40;
    // 进度条与边缘的间距
    int padding = 20;
    // 进度条的矩形区域内侧偏移像素
    int strokeInset = 3;
    // 最大值
    public double maxValue;
    // 最小值
    public double minValue;

    /**
     * When set, each drag step reports the new progress here instead of moving the thumb itself,
     * and the end of a drag or any release is reported here too.
     */
    public ArcSeekBarChangeListener listener = null;

    private int viewWidth = 0;
    private int viewHeight = 0;
    private int arcWidth = 0;
    private int arcHeight = 0;
    private float downX;
    private float downY;
    /**
     * Pixels added on every side of thumbRect when deciding whether a press lands on the thumb.
     */
    int touchSlop = 50;
    int boundLeft;
    int boundRight;
    int boundTop;
    int boundBottom;
    private int innerRadius;
    private int outerRadius;
    /**
     * Extra pixels inside and outside the stroke within which a move still counts as on the track;
     * see isOnTrack.
     */
    int innerOffset = 200;
    int outerOffset = 200;
    /**
     * Squared radii are cached so the track hit test compares squared distances without a square
     * root.
     */
    private int innerRadiusSquared;
    private int outerRadiusSquared;
    private int centerX;
    private int centerY;
    private int radius;
    int progressColor;
    int trackColor;
    int backgroundColor;
    Paint trackPaint;
    Paint outlinePaint;
    Drawable backgroundDrawable;
    /**
     * Screen rectangle of the thumb bitmap, recomputed whenever progress is set; used both to draw
     * the thumb and to hit-test presses.
     */
    RectF thumbRect = new RectF(0f, 0f, 0f, 0f);
    /**
     * True from a press on the thumb until notifyTrackingStopped; moves are ignored while it is
     * false.
     */
    boolean touching;


    public ArcView(Context context) {
        super(context);
        this.context = context;
        initResources();
    }

    public ArcView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Only this constructor reads the ArcSeek attributes; the other two keep the field
        // defaults. The defaults, including startAngle and minAngle declared further down, are
        // already in place here because instance initializers run before the constructor body.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ArcSeek);
        if (array != null) {
            // Dimensions are truncated to whole pixels.
            padding = (int) array.getDimension(R.styleable.ArcSeek_arcPadding, padding);
            touchSlop = (int) array.getDimension(R.styleable.ArcSeek_arcTouchSlop, touchSlop);
            innerOffset = (int) array.getDimension(R.styleable.ArcSeek_arcInnerOffset, innerOffset);
            outerOffset = (int) array.getDimension(R.styleable.ArcSeek_arcOuterOffset, outerOffset);
            strokeWidth = (int) array.getDimension(R.styleable.ArcSeek_arcStrokeWidth, strokeWidth);
            strokeInset = (int) array.getDimension(R.styleable.ArcSeek_arcStrokeInset, strokeInset);
            startAngle = array.getInteger(R.styleable.ArcSeek_arcStartAngle, startAngle);
            minAngle = array.getInteger(R.styleable.ArcSeek_arcMinAngle, minAngle);
            array.recycle();
        }

        // Runs after the attributes are read so the paints pick up the configured strokeWidth.
        initResources();
    }

    public ArcView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initResources();
    }

    SweepGradient sweepGradient;
    Paint progressPaint;
    Bitmap thumbBitmap;
    int thumbWidth;
    int thumbHeight;
    /**
     * Angle of the last accepted touch, in clockwise degrees from 3 o'clock; it decides which end
     * of the gap a drag is pinned to.
     */
    double lastAngle;
    /**
     * Angles here run clockwise from the 3 o'clock direction, as Canvas.drawArc uses. With start
     * 127 and minAngle 53, the arc runs from lower left over the top to lower right, and the gap
     * spans the bottom 74 degrees.
     */
    int startAngle = 127;
    /**
     * Degrees from the start of the arc to its end; computeGeometry recomputes it from startAngle
     * and minAngle.
     */
    int sweepRange = 360 - 74;
    /**
     * Degrees of the progress arc currently drawn from startAngle.
     */
    double sweepAngle;
    /**
     * Position along the arc as a percentage; updateProgress stores whatever it is given without
     * clamping.
     */
    int progress = 0;
    /**
     * Maps progress to an angle on the arc and places the thumb there. With sweepRange 286 and
     * progress 50: 286*50/100 = 143, and 127 + 143 = 270, straight above the centre.
     */
    private RectF thumbRectForProgress(int progress){
        double actualSweepAngle = Math.round((double)(sweepRange * progress) / 100);
        double currentAngle = (double)startAngle + actualSweepAngle;
        return thumbRectForAngle(toCanvasRadians(currentAngle));
    }
    /**
     * Set by every constructor before initResources, which needs it to load the background
     * drawable.
     */
    Context context;

    /**
     * Derives all geometry from the view size. With the defaults (stroke 40, padding 20) and a
     * 600x600 view: pad is 40, the oval spans 40..560, arcWidth is 520, the centre is (300, 300)
     * and radius is 260. The track tolerance then runs from radius 40 to 480. The radius comes
     * from the width alone.
     */
    private void computeGeometry(){
        int pad = strokeWidth / 2 + padding;
        boundLeft = pad;
        boundTop = pad;
        boundRight = viewWidth - pad;
        boundBottom = viewHeight - pad;
        arcWidth = viewWidth - strokeWidth - padding * 2;
        arcHeight = viewHeight - strokeWidth - padding * 2;

        centerX = boundLeft + arcWidth / 2;
        centerY = boundTop + arcHeight / 2;
        radius = arcWidth / 2;
        innerRadius = radius - strokeWidth / 2 - innerOffset;
        outerRadius = radius + strokeWidth / 2 + outerOffset;
        innerRadiusSquared = innerRadius * innerRadius;
        outerRadiusSquared = outerRadius * outerRadius;
        sweepRange = 360 - (startAngle - minAngle);
        // The gradient is rebuilt at the next draw around the new centre.
        sweepGradient = null;
        // Forced so the thumb and sweep are recomputed around the new centre even though progress
        // has not changed.
        updateProgress(progress, true);
    }

    /**
     * Takes counter-clockwise radians from toCanvasRadians and centres the thumb bitmap on that
     * point of the circle. The sine is subtracted because screen y grows downward, and the half
     * sizes use integer division.
     */
    private RectF thumbRectForAngle(double canvasA){
        float left = (float) ((double)radius * Math.cos(canvasA) + (double) centerX - (double)(thumbWidth / 2));
        float top = (float)((double)centerY - (double)radius * Math.sin(canvasA) - (double)(thumbHeight / 2));
        return new RectF(left, top, left + thumbWidth, top + thumbHeight);
    }

    /**
     * Turns a clockwise angle in degrees into the counter-clockwise radians thumbRectForAngle
     * expects: 270 becomes 90 degrees, which is pi/2.
     */
    private double toCanvasRadians(double normalizedAngle) {
        return (360.0F - normalizedAngle) * Math.PI / 180.0D;
    }

    /**
     * Needs context and strokeWidth set beforehand. The thumb bitmap's own size fixes thumbWidth
     * and thumbHeight, which are used to place the thumb.
     */
    private void initResources() {
        // 设置画笔
        outlinePaint = new Paint();
        outlinePaint.setColor(Color.RED);
        outlinePaint.setStrokeWidth(2f);
        outlinePaint.setStyle(Paint.Style.STROKE);


        backgroundColor = Color.argb(255, 32, 33, 38);
        trackColor = Color.argb(255, 56, 59, 66);
        progressColor = Color.argb(255, 64, 119, 187);

        trackPaint = new Paint();
        trackPaint.setAntiAlias(true);
        trackPaint.setColor(trackColor);
        trackPaint.setStrokeWidth(strokeWidth);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        //画圆弧的画笔宽度
        progressPaint.setStrokeWidth(strokeWidth);
        //设置圆弧为空心
        progressPaint.setStyle(Paint.Style.STROKE);
        //设置两端为圆角
        progressPaint.setStrokeCap(Paint.Cap.ROUND);

        BitmapFactory.Options options = new BitmapFactory.Options();
        thumbBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.arcview_thumb, options);
        thumbWidth = thumbBitmap.getWidth();
        thumbHeight = thumbBitmap.getHeight();

        backgroundDrawable = ContextCompat.getDrawable(context, R.drawable.arcview_bk);
    }

    /**
     * End of the arc, in clockwise degrees; the gap lies between this and startAngle.
     */
    int minAngle = 53;

    /**
     * Returns the clockwise angle from 3 o'clock, 0..360 degrees, of a point around the centre.
     * The y difference is flipped so atan2 works in a y-up frame, and radiansToDegrees negates
     * back to clockwise. A point straight above the centre gives pi/2, then -90, then 270.
     */
    private double touchAngle(float x, float y) {
        float or = x - (float)centerX;
        float nr = (float)centerY - y;
        double da = Math.atan2((double)nr, (double)or);
        da = radiansToDegrees(da);
        da = normalizeAngle(da);
        return da;
    }

    /**
     * Negates while converting, so counter-clockwise radians become clockwise degrees.
     */
    private double radiansToDegrees(double radians) {
        return 0.0D - radians * 180.0D / Math.PI;
    }


    /**
     * Brings an angle into 0..360: a negative value gets 360 added after the remainder, so -90
     * becomes 270, and exactly 360 is left as it is.
     */
    private double normalizeAngle(double a) {
        double result = a;
        if (a > 360.0D) {
            result %= 360.0D;
        } else if (a < 0.0D) {
            result = a % 360.0D + 360.0D;
        }

        return result;
    }

    /**
     * Unrolls the arc so it runs without a break from startAngle to startAngle + sweepRange:
     * angles below startAngle get 360 added, which puts the part past 3 o'clock after 360. The
     * result is clamped to the arc's end and scaled to a percentage. With the defaults, 270 gives
     * 143/286 = 50, and 30 becomes 390, then 263, then 92. The parameter hides the field of the
     * same name, so the field is not changed.
     */
    private int angleToProgress(double sweepAngle){
        double da = 0.0D;
        if(sweepAngle > startAngle + 360){
            da = sweepAngle %= 360.0D;
            sweepAngle = da;
        }
        else if(sweepAngle < (startAngle)){
            da = sweepAngle % 360.0D + 360.0D;
            sweepAngle = da;
        }

        double maxAngle = startAngle + sweepRange;
        if(sweepAngle > maxAngle){
            sweepAngle = maxAngle;
        }
        sweepAngle -= startAngle;
        int pg = (int)Math.round(sweepAngle * 100 / sweepRange);


        Log.i("ArcView", "sweep:" + sweepAngle + " progress:" + pg);
        return pg;
    }

    /**
     * Maps a percentage linearly onto minValue..maxValue, then rounds to one or two decimals when
     * digits is 1 or 2; any other digits leaves the value unrounded. With min -12, max 12 and
     * progress 33: -12 + 7.92 = -4.08, and digits 1 gives -4.1.
     */
    public double progressToValue(int progress, int digits) {
        double range = maxValue - minValue;
        double value = minValue + (double)progress * range / 100.0D;
        switch(digits) {
            case 1:
                value = (double)Math.round(10.0D * value) / 10.0D;
                break;
            case 2:
                value = (double)Math.round(100.0D * value) / 100.0D;
        }

        return value;
    }


    /**
     * Inverse of progressToValue, rounded to a whole percentage: -4.1 in the range above gives 7.9
     * * 100 / 24 = 32.9, so 33. Values outside the range are not clamped.
     */
    public int valueToProgress(double value) {
        return (int)Math.round((value - minValue) * 100.0D / (maxValue - minValue));
    }


    /**
     * Takes the maximum first, and only stores the bounds; the current progress and the drawing
     * are left as they are.
     */
    public void setRange(double max, double min) {
        maxValue = max;
        minValue = min;
    }


    /**
     * Repeats the mapping in thumbRectForProgress to get the drawn sweep, moves the thumb and
     * schedules a redraw. The work is skipped when the value is unchanged unless force is set;
     * computeGeometry forces it after each layout.
     */
    public void updateProgress(int value, boolean force) {
        if (progress != value || force) {
            progress = value;
            double actualSweepAngle = Math.round((double)(sweepRange * progress) / 100);
            sweepAngle = actualSweepAngle;
            thumbRect = thumbRectForProgress(progress);
            Log.i("ArcView", "setProgress,mThumbRect.left:" + thumbRect.left + " mThumbRect.top:" + thumbRect.top + " mProgress:" + progress + " mSweepProgress:" + sweepAngle);
            invalidate();
        }
    }

    /**
     * True when the point lies in the ring between innerRadius and outerRadius, comparing squared
     * distances.
     */
    public boolean isOnTrack(float x, float y) {
        float dx = x - (float)centerX;
        float dy = y - (float)centerY;
        float touchRadiusSquared = dx * dx + dy * dy;
        return (float)innerRadiusSquared <= touchRadiusSquared && touchRadiusSquared <= (float)outerRadiusSquared;
    }

    /**
     * True inside thumbRect grown by touchSlop on each side; with slop 50, a 40-pixel-wide thumb
     * gives a 140-pixel-wide target.
     */
    public boolean isOnThumb(float x, float y) {
        RectF rect = thumbRect;
        return rect.left - (float)touchSlop <= x && rect.top - (float)touchSlop <= y && x <= rect.right + (float)touchSlop && y <= rect.bottom + (float)touchSlop;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Ends the drag and reports the current progress to the listener. It reports even when no drag
     * was active, such as a release after a press that missed the thumb.
     */
    private void notifyTrackingStopped() {
        touching = false;
        if (listener != null) {
            listener.onStopTracking(this, progress);
        }
    }

    /**
     * A drag starts only from a press on the thumb. Each later move that stays on the track
     * becomes an angle, which is held out of the gap and kept from jumping across it when the
     * thumb sits at either end, then turned into progress. Leaving the track, lifting or a cancel
     * ends the drag. Every event is consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        Log.i("ArcView", "x_t:" + x + " y_t:" + y);
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                boolean bThumbIn = isOnThumb(x, y);
                Log.i("ArcView", " bTouchIn:" + bThumbIn);
                if (bThumbIn) {
                    touching = true;
                    downX = x;
                    downY = y;
                    lastAngle = touchAngle(x, y);
                    // A press in the gap snaps to the nearer end of the arc: the half from 90,
                    // straight down, to startAngle goes to startAngle, and the half from minAngle
                    // to 90 goes to minAngle.
                    if (lastAngle < startAngle && lastAngle > 90) {
                        lastAngle = startAngle;
                    }
                    else if(lastAngle > (minAngle) && lastAngle < 90){
                        lastAngle = minAngle;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!touching) {
                    break;
                }

                float dx = x - downX;
                float dy = y - downY;
                // A move back exactly onto the press point is ignored.
                if (dx != 0.0F || dy != 0.0F) {
                    if (isOnTrack(x, y)) {
                        double arcAngle = touchAngle(x, y);
                        Log.i("ArcView", "mLastAngle:" + lastAngle + " arcAngle:" + arcAngle);
                        // An angle in the gap is pinned to the end nearer the last angle: a
                        // lastAngle below the gap, on the minAngle side, gives minAngle, and one
                        // above it gives startAngle.
                        if (arcAngle > minAngle && arcAngle < startAngle) {
                            arcAngle = (double) (arcAngle > lastAngle ? minAngle : startAngle);
                        }

                        // The exact comparison works because the snaps assign startAngle and
                        // minAngle exactly. At the start end, angles past 270 or below startAngle
                        // keep the thumb there so it cannot jump across the gap. An angle in (190,
                        // 270] ends the drag, and angles from startAngle to 190 move on.
                        if (this.lastAngle == (double) startAngle) {
                            if (arcAngle > 270.0D || arcAngle < (startAngle)) {
                                arcAngle = startAngle;
                            } else if (arcAngle <= 270.0D && arcAngle > 190.0D) {
                                notifyTrackingStopped();
                            }
                        } else if (lastAngle == minAngle) {
                            if (arcAngle > minAngle && arcAngle < 270.0D) {
                                arcAngle = minAngle;
                            } else if (arcAngle >= 270.0D && arcAngle < 350.0D) {
                                notifyTrackingStopped();
                            }
                        }

                        // False when one of the checks above ended the drag, in which case this
                        // move changes nothing.
                        if (touching) {
                            lastAngle = arcAngle;

                            int pg = angleToProgress(arcAngle);
                            // Without a listener the thumb moves at once; with one, only the
                            // listener is told the new progress, and this method leaves the view
                            // as it is.
                            if (listener == null) {
                                setProgress(pg);
                            } else {
                                listener.onProgressChanged(this, pg);
                            }
                        }
                    } else {
                        // leaving the track ends the drag
                        notifyTrackingStopped();
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                notifyTrackingStopped();
        }
        return true;
    }

    /**
     * Makes the height equal to the size offered for the width, so the arc gets a square area.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(getMeasuredWidth(), height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * The background drawable is centred horizontally at the top padding. The progress arc is
     * drawn on the oval inset by strokeInset, clockwise from startAngle for sweepAngle degrees,
     * and is skipped at zero sweep. The thumb bitmap goes on top at thumbRect.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        outlinePaint.setColor(backgroundColor);
        Rect drawRect = new Rect(0, 0, canvas.getWidth(), canvas.getHeight());
        // Built at the first draw after each layout, from the centre and sweep range. The stops
        // span 0..sweepRange/360 of the circle, rotated to begin 5 degrees before startAngle.
        if(sweepGradient == null){
            int[] gradientColors = {Color.argb(255, 48, 123, 188), Color.argb(255, 0, 184, 255)};
            float[] p = {0f, (float)sweepRange / 360f};
            sweepGradient = new SweepGradient(centerX, centerY, gradientColors, p);
            Matrix matrix = new Matrix();
            matrix.setRotate(startAngle - 5, centerX, centerY);
            sweepGradient.setLocalMatrix(matrix);
        }
        // draw background
        int deltaX = (viewWidth - backgroundDrawable.getIntrinsicWidth()) / 2;
        backgroundDrawable.setBounds(deltaX, padding, deltaX +backgroundDrawable.getIntrinsicWidth(), padding + backgroundDrawable.getIntrinsicHeight());
        backgroundDrawable.draw(canvas);

        backgroundDrawable.draw(canvas);

        RectF oval = new RectF(boundLeft, boundTop, boundRight, boundBottom);
        trackPaint.setColor(backgroundColor);
        trackPaint.setStrokeWidth(strokeWidth);

        oval = new RectF(boundLeft + strokeInset, boundTop + strokeInset, boundRight - strokeInset, boundBottom - strokeInset);

        trackPaint.setColor(trackColor);
        trackPaint.setStrokeWidth(strokeWidth - (strokeInset * 2));

        // draw sweep gradient
        progressPaint.setShader(sweepGradient);

        if(sweepAngle > 0){
            canvas.drawArc(oval, (float) startAngle, (float)sweepAngle, false, progressPaint);
        }

        // draw thumb button
        canvas.drawBitmap(thumbBitmap, thumbRect.left, thumbRect.top, trackPaint);

        outlinePaint.setColor(Color.RED);
    }

    /**
     * Stores the laid-out size and rebuilds the geometry on every layout pass, which also
     * repositions the thumb for the current progress.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        viewWidth = this.getWidth();
        viewHeight = this.getHeight();
        computeGeometry();
    }

    public void setOnIArcSeekBarChangeListener(ArcSeekBarChangeListener listener) {
        this.listener = listener;
    }



    /**
     * Not forced, so setting the current value again does nothing.
     */
    public void setProgress(int progress){
        updateProgress(progress, false);
    }


    /**
     * onProgressChanged receives each new progress during a drag when a listener is set;
     * onStopTracking receives the progress when a drag ends and on any release or cancel.
     */
    public interface ArcSeekBarChangeListener {
        void onProgressChanged(View view, int progress);

        void onStopTracking(View view, int progress);
    }
}
