/*
 * Draws a horizontal slider as layers: a track, a progress image clipped to the current progress,
 * and a thumb, plus optional marks showing a text value that follow the thumb. The two-argument
 * constructor reads the drawables and settings from styled attributes, and initLayout derives the
 * desired content size from them. onLayout centres the track and places the thumb; onDraw
 * positions every layer on each pass. Touches go from dispatchTouchEvent to handleTouch, which
 * turns an x coordinate into a progress and only reports it to the listener; the stored progress
 * changes only through setProgress. progressToValue and valueToProgress map linearly between
 * 0..max and the range given to setRange.
 */
package cyrovio.jsdsp.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import cyrovio.jsdsp.py.R;

public class IHorizontalSeekBar extends View {

	private DrawableItem trackDrawable = null;
	private DrawableItem progressDrawable = null;
	private DrawableItem thumbDrawable = null;

	private DrawableItem leftMarkDrawable = null;
	private DrawableItem rightMarkDrawable = null;
	private int max = 0;
	private int progress = 0;
	/**
	 * Minimum horizontal travel in pixels before a move is handled; starts at the system's scaled
	 * slop, and onLayout may lower it.
	 */
	private int touchSlop;
	float trackStartX;// 第一个刻度点x偏移
	int trackWidth;// 轨道宽度
	private int contentWidth;// 内容宽度
	private int contentHeight = 0;
	private Rect progressRect = new Rect();
	private float markOffset = 0f;
	private String valueText = "";
	Rect textRect = new Rect();
	TextPaint textPaint;
	/**
	 * Subtracted from the progress drawable's width in initLayout to get trackWidth.
	 */
	private float trackPadding = 0.0f;// progress大小与track大小的差值(暂时都认为是两边对称)
	private float lastTouchX;// 最后一次的touch x坐标
	boolean dragging;
	boolean thumbTouchOnly;
	private int padding = 0;// 绘制内容四边的空白
	public OnHorizontalSeekChangeListener listener = null;
	/**
	 * Set through setRange and used only by the two value conversion methods.
	 */
	public double minValue,maxValue;//取值范围

	public IHorizontalSeekBar(Context context) {
		super(context);
		initLayout(context);
	}

	public IHorizontalSeekBar(Context context, AttributeSet attrs) {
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

			// 设置标尺,可以不设置
			Drawable d = array.getDrawable(R.styleable.eqSeek_seekLeftMark);
			// The right mark is read only when a left mark exists, so the two are either both set
			// or both null.
			if (d != null) {
				leftMarkDrawable = new DrawableItem(d);
				d = array.getDrawable(R.styleable.eqSeek_seekRightMark);
				rightMarkDrawable = new DrawableItem(d);
			}

			max = array.getInt(R.styleable.eqSeek_seekMax, max);
			progress = array.getInt(R.styleable.eqSeek_seekProgress, progress);
			trackPadding = array.getDimension(R.styleable.eqSeek_seekTrackPadding,
					trackPadding);

			// 设置标尺偏移，文字
			markOffset = array.getDimension(R.styleable.eqSeek_seekMarkOffset,
					markOffset);
			// Defaults are 40 pixels and opaque white.
			float textSize = array.getDimension(R.styleable.eqSeek_seekTextSize, 40.0f);
			int textColor = array
					.getColor(R.styleable.eqSeek_seekTextColor, 0xffffffff);
			textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
			textPaint.setTextSize(textSize);
			textPaint.setTextAlign(Paint.Align.CENTER);
			textPaint.setColor(textColor);

			thumbTouchOnly = array.getBoolean(
					R.styleable.eqSeek_seekThumbOnly, false);
			padding = (int) array.getDimension(R.styleable.eqSeek_seekPadding,
					padding);
			array.recycle();
		}
		// initLayout reads the widths of the track, progress and thumb items, so all three must be
		// non-null here.
		initLayout(context);
	}

	public IHorizontalSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initLayout(context);
	}

	// ///////////接口方法
	public interface OnHorizontalSeekChangeListener {
		void onCancelTracking(View v, int progress);

		void onStopTracking(View v, int progress);

		void onProgressChanged(View v, int progress);

		void onStartTracking(View v, int progress);

		void onPositionChanged(View v,int pos,int thumbLeft,int thumbTop);
		
	}

	/**
	 * Reports the thumb's current left and top; these come from the last setPos call, made in
	 * onDraw or onLayout, not from the progress passed in.
	 */
	private void notifyPositionChanged(int progress) {// touch位置的 progress
		if(listener!=null){
			listener.onPositionChanged(this, progress, thumbDrawable.getLeft(), thumbDrawable.getTop());
		}
	}
	
	/**
	 * Worked example: progress width 300, trackPadding 10, so trackWidth is 300 - 10 = 290; a
	 * thumb 40 wide gives 330, marks with markOffset 5 add 10 to make 340; this beats the widest
	 * drawable (300), and padding 8 makes contentWidth 356.
	 */
	private void initLayout(Context context) {
		ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop();// 限制距离移动
		// 拿出最大宽度
		contentWidth = Math.max(thumbDrawable.getWidth(),
				Math.max(trackDrawable.getWidth(), progressDrawable.getWidth()));
		trackWidth = progressDrawable.getWidth() - (int) (trackPadding + .5f);// 滑道宽度由seekbar中progress决定
		int width = trackWidth + thumbDrawable.getWidth();
		contentHeight = Math.max(thumbDrawable.getHeight(),
				Math.max(trackDrawable.getHeight(), progressDrawable.getHeight()));
		if (leftMarkDrawable != null && rightMarkDrawable != null) {
			contentHeight += leftMarkDrawable.getHeight() + rightMarkDrawable.getHeight();// 设置高
			width += markOffset * 2;
		}
		if (contentWidth < width) {
			contentWidth = width;
		}
		contentWidth += padding * 2;
		contentHeight += padding * 2;
		thumbDrawable.setVerticalPadding(padding);
	}

	/**
	 * Touch x is made relative to trackStartX and clamped at 0, then scaled to a progress with
	 * rounding and capped at max; e.g. trackStartX 33, trackWidth 290, max 20, x 178 gives pos 145
	 * and progress 10.
	 */
	private void handleTouch(MotionEvent event) {// 根据按下位置处理
		int x=(int)event.getX();
		float pos = (int) (x - trackStartX + .5);
		if (pos < 0) {
			pos = 0;
		}
		int progress = (int) ((pos * max / trackWidth) + .5d);

		if (progress > max) {
			progress = max;
		}
		if (listener != null) {
			// Down and move report only a changed value; up always reports; cancel reports the
			// stored progress.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (progress != this.progress) {
					listener.onStartTracking(this, progress);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (progress != this.progress) {
					listener.onProgressChanged(this, progress);
				}
				break;
			case MotionEvent.ACTION_UP:
				listener.onStopTracking(this, progress);
				break;
			case MotionEvent.ACTION_CANCEL:
				listener.onCancelTracking(this, this.progress);
				break;
			}
		}
		// Called for every handled event, even when no other callback fired.
		notifyPositionChanged(progress);
	}

	/**
	 * AT_MOST takes the smaller of the limit and the desired size, EXACTLY takes the parent's
	 * size, and any other mode takes the desired size.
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
	 * Centres the thumb over the progress point; the product is divided as integers. E.g.
	 * trackStartX 33, progress 10, trackWidth 290, max 20: 33 + 145 - 20 + 0.5 truncates to 158.
	 */
	private synchronized void setPos(int progress) {
		if (max <= 0) {
			thumbDrawable.setLeft(0);
		} else {
			int posX = (int) (trackStartX + (progress * trackWidth) / max
					- thumbDrawable.getWidth() * 0.5f + .5f);
			thumbDrawable.setLeft(posX);
		}

	}

	
	
	
	
	/**
	 * Maps linearly onto minValue..maxValue; mode 1 rounds to one decimal, mode 2 to two, any
	 * other mode returns it unrounded. E.g. max 20, range -10..10, progress 15 gives 5.0.
	 */
	public double progressToValue(int progress,int mode){
		double value;
		value=progress*(maxValue-minValue)/max+minValue;
		
		switch (mode) {
		case 0:
			return value;

		case 1:
			value=Math.round(value*10)/10.0d;
			return value;
		case 2:
			value=Math.round(value*100)/100.0d;
			return value;
		}
		return value;
	}
	
	/**
	 * Inverse of progressToValue, truncated toward zero with no clamping; value 5 in the range
	 * -10..10 with max 20 gives 15.
	 */
	public int valueToProgress(double value){
		int progress=(int) ((value-minValue)*max/(maxValue-minValue));
		return progress;
	}
	
	/**
	 * Takes the upper bound first.
	 */
	public void setRange(double maxValue, double minValue) {
		this.maxValue = maxValue;
		this.minValue = minValue;
	}
	
	/**
	 * Consumes the whole gesture while enabled so later events arrive here. On down, dragging
	 * starts on any touch, or only on a thumb hit when thumbTouchOnly is set. The parent is asked
	 * not to intercept during the drag and is released on up or cancel.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastTouchX = event.getX();
			if (thumbTouchOnly) {
				int x = (int) event.getX();
				int y = (int) event.getY();
				if (thumbDrawable.contains(x, y)) {
					Log.i("abc", "pointInView");
					thumbDrawable.setState(new int[] {
							android.R.attr.state_pressed });
					dragging = true;
				}
			} else {
				dragging = true;
			}
			// Without a drag the gesture is still consumed, but later moves are ignored and up or
			// cancel only releases the parent.
			if (!dragging)
				return true;
			getParent().requestDisallowInterceptTouchEvent(true);
			handleTouch(event);
			break;
		case MotionEvent.ACTION_MOVE:
			if (dragging) {
				float x = event.getX();
				float d = Math.abs(x - lastTouchX);
				// lastTouchX is updated only when a move is handled, so slow drags build up
				// distance until they pass the slop.
				if (d > touchSlop) {
					lastTouchX=x;
					handleTouch(event);
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			getParent().requestDisallowInterceptTouchEvent(false);
			if(!dragging){
				break;
			}
			thumbDrawable.setState(View.EMPTY_STATE_SET);
			invalidate();
			handleTouch(event);
			dragging = false;
			break;
		}
		return true;
	}

	// ///////////对外接口
	public int getMax() {
		return max;
	}

	public synchronized int getProgress() {
		return progress;
	}

	/**
	 * Each layer is centred horizontally in the canvas and vertically in the height left below the
	 * marks, since initLayout added the mark heights to contentHeight.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = canvas.getWidth();
		
		if (trackDrawable != null) {
			float y;
			if (leftMarkDrawable != null && rightMarkDrawable != null) {
				y = 0.5f
						* (contentHeight - leftMarkDrawable.getHeight()
								- rightMarkDrawable.getHeight() - trackDrawable.getHeight())
						+ leftMarkDrawable.getHeight() + rightMarkDrawable.getHeight();
			} else {
				y = 0.5f * (contentHeight - trackDrawable.getHeight());
			}
			float x = 0.5f * (w - trackDrawable.getWidth());
			trackDrawable.setPosition(x, y);
			trackDrawable.setAlpha((isEnabled() ? 1.0f : 0.8f));

			trackDrawable.draw(canvas);
		}
		if (progressDrawable != null) {
			float y;
			if (leftMarkDrawable != null && rightMarkDrawable != null) {
				y = 0.5f
						* (contentHeight - leftMarkDrawable.getHeight()
								- rightMarkDrawable.getHeight() - progressDrawable.getHeight())
						+ leftMarkDrawable.getHeight() + rightMarkDrawable.getHeight();
			} else {
				y = 0.5f * (contentHeight - progressDrawable.getHeight());
			}
			float x = 0.5f * (w - progressDrawable.getWidth());
			progressDrawable.setPosition(x, y);
			progressRect.left = (int) (trackStartX + .5);
			progressRect.top = (int) (y + .5);
			// The visible part of the progress image runs from trackStartX for progress *
			// trackWidth / max pixels, using integer division.
			progressRect.right = progressRect.left
					+ (progress * trackWidth / max);
			progressRect.bottom = progressRect.top + progressDrawable
					.getHeight();
			canvas.save();
			canvas.clipRect(progressRect);
			progressDrawable.setAlpha((isEnabled() ? 1.0f : 0.8f));
			progressDrawable.draw(canvas);
			canvas.restore();
		}
		if (thumbDrawable != null) {
			// The thumb position is recomputed from the stored progress on every draw.
			setPos(progress);
			float y;
			if (leftMarkDrawable != null && rightMarkDrawable != null) {
				y = 0.5f
						* (contentHeight - leftMarkDrawable.getHeight()
								- rightMarkDrawable.getHeight() - thumbDrawable.getHeight())
						+ leftMarkDrawable.getHeight() + rightMarkDrawable.getHeight();
			} else {
				y = 0.5f * (contentHeight - thumbDrawable.getHeight());
			}
			thumbDrawable.setOffsetY(y);
			thumbDrawable.setAlpha((!isEnabled() ? 0.8f : 1.0f));
			thumbDrawable.draw(canvas);
		}
		// Both marks are centred on the thumb's centre shifted by markOffset, then clamped inside
		// the canvas width; the right mark is given a top equal to the left mark's height.
		if (leftMarkDrawable != null) {
			float thumbCenterX = 0.5f * thumbDrawable.getWidth()
					+ thumbDrawable.getLeft();
			float leftX = thumbCenterX - 0.5f * leftMarkDrawable.getWidth()
					+ markOffset;
			if (leftX < 0) {
				leftX = 0;
			} else if (leftX + leftMarkDrawable.getWidth() > w) {
				leftX = w - leftMarkDrawable.getWidth();
			}
			float rightX = thumbCenterX - 0.5f * rightMarkDrawable.getWidth()
					+ markOffset;
			if (rightX < 0) {
				rightX = 0;
			} else if (rightX + rightMarkDrawable.getWidth() > w) {
				rightX = w - rightMarkDrawable.getWidth();
			}
			leftMarkDrawable.setOffsetX(leftX);
			leftMarkDrawable.draw(canvas);
			if (rightMarkDrawable != null) {
				rightMarkDrawable.setOffsetX(rightX);
				rightMarkDrawable.setTop(leftMarkDrawable.getHeight());
				rightMarkDrawable.draw(canvas);
			}
			
			// The value text is centred in the left mark's box; subtracting half of the font's top
			// and bottom from the box centre puts the glyphs' vertical middle on that centre.
			textRect.left=(int) (leftX+0.5f);
			textRect.right=textRect.left+leftMarkDrawable.getWidth();
			textRect.top=0;
			textRect.bottom=leftMarkDrawable.getHeight();
			
			Paint.FontMetrics fontMetrics=textPaint.getFontMetrics();
			float top=fontMetrics.top;
			float bottom=fontMetrics.bottom;
			float baseLineY=textRect.centerY()-top/2-bottom/2;
			canvas.drawText(valueText,textRect.centerX(),baseLineY,textPaint);
		}
	}
	/**
	 * E.g. view width 356 and trackWidth 290 give trackStartX 33.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		trackStartX = (getWidth() - trackWidth) * 0.5f;// 根据自己宽度和track的长度产生偏移
		setPos(progress);

		// Lowers touchSlop to the pixels per progress step, so each step of travel is handled:
		// trackWidth 290 and max 20 give 14; if max exceeds trackWidth the step is 0 and the slop
		// becomes 1.
		if (max > 0) {
			int i = trackWidth / max;
			if (i < touchSlop) {
				touchSlop = i;// 保证每移动一像素都回调一次
				if (touchSlop == 0) {
					touchSlop = 1;
				}
			}
		}
	}

	int measuredWidth, measuredHeight;

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Without a progress drawable the default View measuring is used instead of the content
		// size.
		if (progressDrawable == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else {
			measuredWidth = measureSize(widthMeasureSpec, contentWidth);
			measuredHeight = measureSize(heightMeasureSpec, contentHeight);
			setMeasuredDimension(measuredWidth, measuredHeight);
		}
	}

	/**
	 * Does not redraw; touchSlop is adjusted only at the next layout.
	 */
	public void setMax(int max) {
		this.max = max;
	}

	public void setOnIHorizontalSeekBarChangeListener(OnHorizontalSeekChangeListener l) {
		listener = l;
	}

	/**
	 * Ignores unchanged values and values above max.
	 */
	public void setProgress(int progress) {
		if (progress != this.progress && progress <= this.max) {
			this.progress = progress;
			invalidate();
		}
	}

	/**
	 * The text is drawn only when marks are configured.
	 */
	public void setValue(String valueText){
		this.valueText=valueText;
		invalidate();
	}
}
