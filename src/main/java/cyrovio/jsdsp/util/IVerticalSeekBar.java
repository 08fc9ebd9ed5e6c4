/*
 * Vertical slider drawn from three DrawableItem layers, track, progress fill and thumb, with
 * progress 0..max mapped onto a pixel track trackLength long. Sizes come from the drawables in
 * initLayout and are refitted to the real height in onLayout. onDraw places each layer relative to
 * offsetY, the gap that centres the track. onTouchEvent decides on the first move whether the
 * gesture is a vertical drag or belongs to a scrolling parent, and handleTouch then turns y into
 * progress and calls the listener. progressToValue and valueToProgress convert between progress
 * and the double range set by setRange.
 */
package cyrovio.jsdsp.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import cyrovio.jsdsp.py.R;

/**
 * Vertical seek bar: progress max is at the top of the track, 0 at the bottom. Without a listener,
 * dragging sets progress directly; with one, the listener must call setProgress.
 */
public class IVerticalSeekBar extends View {

	/**
	 * Only the attribute constructor sets these, from the eqSeek styleable.
	 */
	private DrawableItem trackDrawable = null;
	private DrawableItem progressDrawable = null;
	private DrawableItem thumbDrawable = null;

	/**
	 * Number of steps: progress runs 0..max. max is a divisor in every mapping, so drawing and
	 * conversion need it positive.
	 */
	private int max = 14;
	private int progress = 0;
	/**
	 * Smallest vertical move, in px, between drag reports. It starts at the system slop, and
	 * onLayout may lower it.
	 */
	private int touchSlop;
	/**
	 * Pixel span covering progress 0..max; set by initLayout, then refitted by updateTrackLayout.
	 */
	int trackLength;// 轨道长度
	/**
	 * Preferred height from initLayout, including both sidePaddings; updateTrackLayout compares
	 * the real height against it.
	 */
	private int measuredHeight = 0;
	/**
	 * Actual view height from the latest onLayout.
	 */
	int layoutHeight;
	/**
	 * Reused on every onDraw as the progress layer's clip, so no rectangle is allocated per frame.
	 */
	private Rect thumbRect = new Rect();
	/**
	 * progress大小与track大小的差值(暂时都认为是两边对称)
	 */
	private float trackPadding = 0.0f;
	private float lastTouchY;// 最后一次的touch y坐标
	private float lastTouchX;
	/**
	 * True from an accepted down until up, cancel or a sideways first move; moves are ignored
	 * while it is false.
	 */
	boolean dragging;
	/**
	 * When set, a down must land on the thumb to start a drag.
	 */
	boolean thumbOnly;
	/**
	 * Set on each accepted down, so the next real move decides between drag and parent scroll.
	 */
	boolean firstMove;
	/**
	 * Top y of the track, which centres trackLength in the view; touch and thumb positions are
	 * measured from it.
	 */
	float offsetY = 0.0f;
	private Rect clipRect = new Rect();
	Paint paint = new Paint();
	/**
	 * Height of the drawn track and progress area, centred vertically in onDraw.
	 */
	int contentHeight;

	/**
	 * Package-visible and true by default, which selects the drawable-clip branch in onDraw.
	 */
	boolean fillFromTop = true;
	/**
	 * Vertical margin above and below the content, added twice to the preferred height.
	 */
	private int sidePadding = 0;
	public OnVerticalSeekChangeListener listener = null;
	/**
	 * Value range for progressToValue and valueToProgress. Both are 0 until setRange, which takes
	 * max first.
	 */
	double minValue, maxValue;
    /**
     * Zero disables the down-position check in onTouchEvent.
     */
    int touchMargin;// 触摸区域在内容两侧的扩展宽度
	/**
	 * Horizontal padding added on both sides of the preferred width and also given to the thumb.
	 */
	private int touchExtra=0;
	/**
	 * Preferred width: the widest drawable plus touchExtra on each side. onTouchEvent uses it to
	 * locate the content band.
	 */
	private int measuredWidth;

	public IVerticalSeekBar(Context context) {
		super(context);
	 
		initLayout(context);
	}

	public IVerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray array = context.obtainStyledAttributes(attrs,
				R.styleable.eqSeek);
		if (array != null) {
			trackDrawable = new DrawableItem(
					array.getDrawable(R.styleable.eqSeek_seekTrack));
			progressDrawable = new DrawableItem(
					array.getDrawable(R.styleable.eqSeek_seekProgressDrawable));
			thumbDrawable = new DrawableItem(
					array.getDrawable(R.styleable.eqSeek_seekThumb));
			// Missing attributes keep the field initialisers, max 14 and progress 0.
			max = array.getInt(R.styleable.eqSeek_seekMax, max);
			progress = array.getInt(R.styleable.eqSeek_seekProgress, progress);
			trackPadding = array.getDimension(
					R.styleable.eqSeek_seekTrackPadding, trackPadding);
			touchMargin=(int) (array.getDimension(R.styleable.eqSeek_seekPadding, 0));  
			thumbOnly = array.getBoolean(R.styleable.eqSeek_seekThumbOnly,
					false);
			sidePadding = (int) array.getDimension(
					R.styleable.eqSeek_seekSidePadding, sidePadding);
			// Falls back to sidePadding as read just above.
			touchExtra=(int) array.getDimension(R.styleable.eqSeek_seekTouchExtra, sidePadding);
			// Recycled only after every value has been copied out, as TypedArray requires.
			array.recycle();
		}
		// Runs last because initLayout needs the drawables and paddings read above.
		initLayout(context);
	}

	public IVerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initLayout(context);
	}

	/**
	 * Called from handleTouch: start on a down that changes progress, progress changes on moves,
	 * stop on up with the new progress, cancel with the stored progress, and position after every
	 * handled touch.
	 */
	public interface OnVerticalSeekChangeListener {
		void onCancelTracking(View v, int progress);

		void onStopTracking(View v, int progress);

		void onProgressChanged(View v, int progress);

		void onStartTracking(View v, int progress);

		/**
		 * pos receives newProgress from handleTouch. The thumb coordinates are the ones last set
		 * by setPos, which runs in onLayout and onDraw, not in handleTouch.
		 */
		void onPositionChanged(View v, int pos, int thumbLeft, int thumbTop);
	}

	/**
	 * Refits the track to the real layout height, skipped when it equals the preferred height.
	 * Example: height 400, sidePadding 10, thumb 40 and trackPadding 6 give contentHeight 356 and
	 * trackLength 350.
	 */
	private void updateTrackLayout() {
		if(layoutHeight==measuredHeight){//没必要更新
			return;
		}
		contentHeight = layoutHeight - sidePadding * 2 -  thumbDrawable.getHeight();
		contentHeight += (int)(trackPadding+0.5f);
		
		// The rounded trackPadding is added and then taken away again, so trackLength always ends
		// as layoutHeight minus 2 times sidePadding minus the thumb height. Example: 400, 10 and
		// 40 give 340.
		trackLength = contentHeight - (int)(trackPadding+0.5f);		
		
	}
	
	private void notifyPositionChanged(int progress) {
		if (listener != null) {
			listener.onPositionChanged(this, progress, thumbDrawable.getLeft(),
					thumbDrawable.getTop());
		}
	}

	/**
	 * Preferred size from the drawables; width grows by touchExtra and height by sidePadding on
	 * each side.
	 */
	private void initLayout(Context context) {
		ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop();
		int t1 = thumbDrawable.getWidth(), t2 = progressDrawable.getWidth();
		measuredWidth = Math.max(t1, Math.max(trackDrawable.getWidth(), t2));
		contentHeight =  progressDrawable.getHeight();
		measuredHeight = Math.max(thumbDrawable.getHeight(),
				Math.max(trackDrawable.getHeight(), progressDrawable.getHeight()));
		
		trackLength = contentHeight - (int)(trackPadding+0.5f);// 滑道长度由seekbar中progress决定
		// Leaves half a thumb of room at each end, so the thumb can centre on either end of the
		// track. Example: progress drawable 300, trackPadding 6 and thumb 40 give trackLength 294
		// and a height of at least 334.
		int height = trackLength + thumbDrawable.getHeight();
		
		if (measuredHeight < height)
			measuredHeight = height;
		
		measuredWidth += touchExtra * 2;
		measuredHeight += sidePadding * 2;
		// The thumb gets the same paddings that were just added to the preferred size.
		thumbDrawable.setVerticalPadding(sidePadding);
		thumbDrawable.setHorizontalPadding(touchExtra);
	}

	/**
	 * Maps y to progress counted down from the top of the track, rounding and clamping. Example:
	 * offsetY 25, trackLength 350, max 14 and y 200 give 7.
	 */
	private void handleTouch(MotionEvent event) {
		float y = event.getY();
		// The cast drops the fraction before offsetY is subtracted. A touch above the track clamps
		// to 0, which is progress max.
		y=(int)y - offsetY;
		if (y < 0) {
			y = 0;
		}
		int newProgress=max;
		// A touch below the track end gives a negative result, which is clamped to 0 next.
		newProgress = newProgress - (int) ((y * max / trackLength) + .5d);
		if (newProgress < 0) {
			newProgress = 0;
		} else if (newProgress > max) {
			newProgress = max;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A down that lands on the current progress sends no start callback.
			if (newProgress != progress) {
				if (listener != null)
					listener.onStartTracking(this, newProgress);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (newProgress != progress) {
				if (listener == null) {
					setProgress(newProgress);
				} else {
					listener.onProgressChanged(this, newProgress);
				}
			}
			break;
		// Up and cancel are reported even when progress is unchanged, and cancel reports the
		// stored progress, not the touch point.
		case MotionEvent.ACTION_UP:
			if (listener != null)
				listener.onStopTracking(this, newProgress);
			break;
		case MotionEvent.ACTION_CANCEL:
			if (listener != null)
				listener.onCancelTracking(this, this.progress);
			break;
		}
		// Sent for every action, cancel included, carrying the computed newProgress.
		notifyPositionChanged(newProgress);
	}

	/**
	 * Standard spec resolution: AT_MOST caps the size, EXACTLY takes the spec, and UNSPECIFIED
	 * uses the size. Example: AT_MOST 200 with size 334 gives 200.
	 */
	private int measureSize(int measureSpec, int size) {
		int spec = View.MeasureSpec.getSize(measureSpec);
		int result;
		switch (View.MeasureSpec.getMode(measureSpec)) {
		case View.MeasureSpec.AT_MOST:
			result = Math.min(spec, size);
			break;
		case View.MeasureSpec.EXACTLY:
			result = spec;
			break;
		default:
			result = size;
			break;
		}
		return result;
	}

	/**
	 * Centers the thumb on the progress point measured up from the track bottom; with max 0 or
	 * less it sits at the view height. Example: offsetY 25, progress 7, trackLength 350, max 14
	 * and thumb 40 give top 180.
	 */
	private synchronized void setPos(int progress) {
		if (max <= 0) {
			thumbDrawable.setTop(getHeight());
		} else {
			// progress*trackLength/max is integer division, so it truncates before the float
			// arithmetic.
			int posY = (int) (offsetY + (trackLength - (progress * trackLength)
					/ max)
					- thumbDrawable.getHeight() * 0.5f + .5f);
			thumbDrawable.setTop(posY);
		}
	}

	/**
	 * Linear map from 0..max onto minValue..maxValue. Mode 1 rounds to one decimal, mode 2 to two,
	 * and any other mode leaves the value unrounded. Example: range 0..10, max 14 and progress 1
	 * give 0.714..., which mode 1 turns into 0.7 and mode 2 into 0.71.
	 */
	public double progressToValue(int progress, int mode) {
		double value;
		value = progress * (maxValue - minValue) / max + minValue;

		switch (mode) {
		case 0:
			return value;

		case 1:
			value = Math.round(value * 10) / 10.0d;
			return value;
		case 2:
			value = Math.round(value * 100) / 100.0d;
			return value;
		}
		return value;
	}

	/**
	 * Truncates toward zero, then clamps to 0..max.
	 */
	public int valueToProgress(double value) {
		// Example: range 0..100, max 14 and value 49 give 6.86, truncated to 6.
		int progress = (int) ((value - minValue) * max / (maxValue - minValue));
		if (progress < 0) {
			progress = 0;
		} else if (progress > max) {
			progress = max;
		}
		return progress;
	}

	/**
	 * Takes max before min; passing them the other way round inverts both conversions.
	 */
	public void setRange(double maxValue, double minValue) {
		this.maxValue = maxValue;
		this.minValue = minValue;
	}

	// ///////////对外接口
	public int getMax() {
		return max;
	}

	public synchronized int getProgress() {
		return progress;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Uses the canvas size rather than the view's own, centring each layer horizontally.
		int w = canvas.getWidth();
		int h = canvas.getHeight();
		if (trackDrawable != null) {
			float x = (w - trackDrawable.getWidth()) * 0.5f;
			// Track and progress share the same vertical centring, (h - contentHeight) / 2.
			float y = (h - contentHeight) * 0.5f;
			trackDrawable.setPosition(x, y);
			// A disabled bar draws at 0.8 alpha.
			trackDrawable.setAlpha((isEnabled() ? 1.0f : 0.8f));
			// A track of a different height is clipped to contentHeight, using the progress
			// layer's width.
			if (trackDrawable.getHeight() != contentHeight) {
				clipRect.left = 0;
				clipRect.right = progressDrawable.getWidth();
				clipRect.top = 0;
				clipRect.bottom = contentHeight;
				trackDrawable.setClip(clipRect);
			}
			trackDrawable.draw(canvas);
		}

		if (progressDrawable != null) {
			float y = 0.5f * (h - contentHeight);
			float x = 0.5f * (w - progressDrawable.getWidth());
			progressDrawable.setPosition(x, y);
			// Both branches clip from the progress point down to the bottom; this one clips in the
			// drawable's own coordinates, the other on the canvas. max must be positive.
			if (fillFromTop) {
				thumbRect.left = 0;
				thumbRect.right = progressDrawable.getWidth();
				// top is in drawable coordinates: progress max gives 0, a full fill, and progress
				// 0 gives trackLength. Example: trackLength 340, max 14 and progress 7 give 170.
				thumbRect.top = trackLength - progress * trackLength / max;
				thumbRect.bottom = contentHeight;

				progressDrawable.setClip(thumbRect);

				progressDrawable.setAlpha((!isEnabled() ? 0.8f : 1.0f));
				progressDrawable.draw(canvas);
			} else {
				// Canvas-space clip starting from offsetY: the filled part spans progressLength px
				// and ends at the track bottom.
				thumbRect.left = (int) (x + .5d);
				int progressLength = progress * trackLength / max;
				thumbRect.top = (int) (offsetY + .5d) + trackLength
						- progressLength;
				thumbRect.right = (int) (thumbRect.left
						+ progressDrawable.getWidth() + .5d);
				thumbRect.bottom = thumbRect.top + progressLength;
				// save and restore keep the clip confined to this layer.
				canvas.save();
				canvas.clipRect(thumbRect);
				progressDrawable.setAlpha((!isEnabled() ? 0.8f : 1.0f));
				progressDrawable.draw(canvas);
				canvas.restore();
			}
		}
		if (thumbDrawable != null) {
			// setPos runs on every frame, so the thumb follows progress without a layout pass.
			setPos(progress);
			float x = 0.5f * (w - thumbDrawable.getWidth());
			thumbDrawable.setOffsetX(x);
			thumbDrawable.draw(canvas);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The geometry is recomputed on every layout, before offsetY, which needs the new
		// trackLength.
		layoutHeight=bottom-top;
		updateTrackLayout();
		Log.i("abc","onLayout,top:"+top+" bottom:"+bottom+" height:"+layoutHeight);
		// Must follow updateTrackLayout, since it centers the new trackLength.
		offsetY = 0.5f * (getHeight() - trackLength);// 偏移
		setPos(progress);
		if (max > 0) {
			// Caps touchSlop at one step's pixel height, at least 1; it never grows back.
			int i = trackLength / max;
			// Example: trackLength 340 and max 14 give 24, so a system slop above 24 is cut to 24.
			if (i < touchSlop) {
				touchSlop = i;// 保证每移动一像素都回调一次
				if (touchSlop == 0) {
					touchSlop = 1;
				}
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Without a progress layer it falls back to View's default measuring; otherwise the
		// preferred size from initLayout is fitted to the specs.
		if (progressDrawable == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else {
			int width = measureSize(widthMeasureSpec, measuredWidth);
			int height = measureSize(heightMeasureSpec, measuredHeight);
			Log.i("abc", "computedHeight:" + height);

			setMeasuredDimension(width, height);
		}
	}

	// ScrollView Touch冲突处理：首次移动偏横向时放弃拖动，交还父View处理
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// A disabled bar declines every event, so touches pass on to other views.
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			
			// A down outside the content band widened by touchMargin is consumed without dragging,
			// and the parent is barred from intercepting.
			if (touchMargin > 0) {//触摸event的限制
				int totalWidth = getWidth();
				// Holds the left offset of the centred content, half the spare width. Example:
				// width 200, measuredWidth 60 and touchMargin 10 accept x from 60 to 140.
				int contentWidth = (totalWidth - measuredWidth) / 2;
				int left = contentWidth - touchMargin;
				if (left < 0) {
					left = 0;
				}
				int right = contentWidth + measuredWidth + touchMargin;
				if (right > totalWidth) {
					right = totalWidth;
				}
				 
				float x = event.getX();
				if (x < left || x > right) {
					getParent().requestDisallowInterceptTouchEvent(true);
					dragging = false;

					return true;
				}
			}
			 
			
			lastTouchY = event.getY();
			lastTouchX = event.getX();
			// Without thumbOnly, any down starts a drag and moves progress straight to the touch
			// point.
			if (!thumbOnly || thumbDrawable.contains((int) event.getX(), (int) event.getY())) {
				dragging = true;
				handleTouch(event);
				firstMove = true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (dragging) {
				float y = event.getY();
				// x_d is measured from the down point, because lastTouchX changes only on down,
				// while y_d is measured from the last reported y.
				float x_d=event.getX()-lastTouchX;
				float y_d=y-lastTouchY;
				// Ignores moves with no vertical change and a horizontal change of at most 2,
				// which includes any leftward one.
				if((x_d==0&&y_d==0)||(x_d<=2&&y_d==0)){
					return true;
				}
				if (firstMove) {
					firstMove = false;
					// The first real move decides the gesture: more than 4 px sideways and
					// sideways beyond 0.866 of vertical hands it to the parent. Example: x_d 10
					// and y_d 10 give up.
					if (Math.abs(x_d) > 4 && (Math.abs(x_d) > (0.866 * Math.abs(y_d)))) {
						Log.i("seekbar", "cancle Touch,x_d:"+x_d+" y_d:"+y_d);
						dragging = false;
						getParent().requestDisallowInterceptTouchEvent(false);// 交给parent处理
						return false;
					}
					getParent().requestDisallowInterceptTouchEvent(true);// 告诉parent不需要处理,否则会紧接着执行action_move
				}

				// Reported only after moving past touchSlop since the last report.
				if (Math.abs(y - lastTouchY) > touchSlop) {
					lastTouchY=y;
					handleTouch(event);
				}

			}
			break;
		// Cancel releases the parent only while dragging; up always does.
		case MotionEvent.ACTION_CANCEL:
			if (!dragging) {
				break;
			}
			getParent().requestDisallowInterceptTouchEvent(false);
			// The thumb drawable's state is reset before the final report.
			thumbDrawable.setState(View.EMPTY_STATE_SET);
			// handleTouch reports cancel with the stored progress, so a cancelled drag ends where
			// progress last stood.
			handleTouch(event);
			invalidate();
			dragging = false;
			break;
		case MotionEvent.ACTION_UP:
			// Up releases the parent before the dragging check, even after the bar has given up on
			// the gesture.
			getParent().requestDisallowInterceptTouchEvent(false);
			if (!dragging) {
				break;
			}
			thumbDrawable.setState(View.EMPTY_STATE_SET);
			handleTouch(event);
			invalidate();
			dragging = false;
			break;
		}
		// Every other case returns true, so the rest of the gesture keeps arriving even when no
		// drag is active.
		return true;
	}

	/**
	 * Takes effect at once in handleTouch: with a null listener, moves set progress directly.
	 */
	public void setOnIVerticalSeekBarChangeListener(
			OnVerticalSeekChangeListener listener) {
		this.listener = listener;
	}

	/**
	 * Ignores equal values and values above max; no listener is called.
	 */
	public void setProgress(int progress) {
		// Only the upper bound is checked. Example: with max 14, setProgress(20) is ignored but
		// setProgress(-1) is stored.
		if (progress != this.progress && progress <= this.max) {
			this.progress = progress;
			invalidate();
		}

	}
}
