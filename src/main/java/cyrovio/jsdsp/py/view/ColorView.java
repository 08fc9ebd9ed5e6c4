/*
 * A custom Android view that draws a color-wheel bitmap ringed by seven colored markers, lets the
 * user pick a color by touching the wheel or tap a marker, and can place an indicator circle at
 * the bitmap pixel closest to a given RGB color. The constructor reads styled dimensions, loads
 * the bitmap and drawables and computes the view size. updateCenter then derives the wheel center
 * and rebuilds the markers, and onLayout reruns it when the size changes. Touches become blended
 * pixel colors that go to the listener through recordMatch, which keeps the last accepted color
 * and position. showColor reuses that position, centers on white, or starts a SearchTask that
 * scans the bitmap off the UI thread and moves the indicator in onPostExecute.
 */
package cyrovio.jsdsp.py.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import android.support.v4.content.ContextCompat;

public class ColorView extends View {
	/**
	 * onMarkerSelected receives a marker index from 0 to 6 after a press is released over that
	 * marker, and its return value is not used here. onColorPicked receives a blended RGB color
	 * and its bitmap coordinates, and returning true makes recordMatch store them.
	 */
	public interface OnColorViewListener {
		public boolean onMarkerSelected(int selected);
		public boolean onColorPicked(int red, int green, int blue, int x, int y);
	}
	
	/**
	 * Angle is in degrees counterclockwise from the positive x axis. Position is the top-left
	 * corner used for hit tests. The drawable's selected state also makes onDraw draw a connecting
	 * line in the marker's color.
	 */
	class ColorMarker{
		byte index;
		int	angle;
		Point position;
		StateListDrawable markerDrawable;
		int	color;
		
		public ColorMarker(byte i, int a, int drawable, int c) {
			index = i;
			angle = a;
			// Relies on the context field already being set, which both constructors do before any
			// marker is built. Bounds start at 0,0 because onDraw translates the canvas to where
			// the marker belongs before drawing it.
			markerDrawable=(StateListDrawable) ContextCompat.getDrawable(context, drawable);
			markerDrawable.setBounds(0, 0, markerDrawable.getIntrinsicWidth(), markerDrawable.getIntrinsicHeight());
			color = c;
		}
		
		public void setState(int[] states){
			markerDrawable.setState(states);
		}		
	}

	private int layoutWidth = 0;
	private int layoutHeight = 0;
	
	/**
	 * Offset from the view's top-left to the bitmap's top-left, used by onDraw for the indicator
	 * and by onTouchEvent to convert touches into bitmap pixels.
	 */
	private int padding = 200;
	private int borderWidth= 6;
	/**
	 * Radius in bitmap pixels, measured from the bitmap center, to which clampToCircle pulls
	 * indicator and off-bitmap touch positions.
	 */
	private int limitRadius = 387;
	int gap = 10;
	
    /**
     * Top-left of the bitmap when centered in the layout; ringX and ringY add the radius to get
     * the wheel center in view coordinates.
     */
    int offsetX;
    int offsetY;
	
	float dragFactor = 0.1f;
	float dragFactor2 = 0.1f;
	float dragFactor3 = 0.1f;
	
	Context context;
	Bitmap background;

	Paint bgPaint;
	Paint linePaint;
	Paint highlightPaint;
	
	int bgWidth;
	
	int bgHeight;

	/** The radius. */
	int bgRadius = 200;
    float radiusF = 200.0f;
	
	/** The scale. */
	float scale = 1.0f;
	boolean visible;
	boolean touching;

	int ringX;
	int ringY;
	
	int selectedMarker;
	
	Drawable smallCircleDrawable; 
	Drawable markerDrawable;
	ColorMarker[] markers = new ColorMarker[7]; 
	int markerSize;
	int markerRadius;
	
	/**
	 * Bitmap coordinates of the indicator; onDraw adds padding. An x of 0 or less hides it,
	 * because onDraw requires a positive x.
	 */
	int smallCircleX = 0;
	int smallCircleY = 0;
	int smallCircleColor = Color.BLACK;
	
	/**
	 * The largest possible squared RGB distance, 3 × 255² = 195075, so any pixel closer than that
	 * becomes a search's first best candidate.
	 */
	double searchThreshold = Math.pow(255.0, 2) * 3;
	
	/**
	 * Last color given to showColor, compared on each call to detect a change.
	 */
	int red;
    int green;
    int blue;
    /**
     * Last color and position accepted by the listener in recordMatch; showColor reuses the
     * position instead of searching when asked for the same color.
     */
    int foundRed;
    int foundGreen;
    int foundBlue;
    
    int foundX;
    int foundY;

	SearchTask searchTask;

	private OnColorViewListener listener;
	
	public ColorView(Context context) {
		super(context);
		this.context = context;
	}

	public ColorView(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;
		TypedArray a = context.obtainStyledAttributes(attrs, cyrovio.jsdsp.py.R.styleable.ColorCircle);
		
		if(a != null) {
			// The code dereferences this drawable a few lines down, so the circleSizeDrawable
			// attribute is required; its intrinsic size sets the view size.
			markerDrawable=a.getDrawable(cyrovio.jsdsp.py.R.styleable.ColorCircle_circleSizeDrawable);
			padding = (int) a.getDimension(cyrovio.jsdsp.py.R.styleable.ColorCircle_circlePadding, padding);
			borderWidth = (int) a.getDimension(cyrovio.jsdsp.py.R.styleable.ColorCircle_circleBorderWidth, borderWidth);
			limitRadius = (int) a.getDimension(cyrovio.jsdsp.py.R.styleable.ColorCircle_circleLimitRadius, limitRadius);
			gap = (int) a.getDimension(cyrovio.jsdsp.py.R.styleable.ColorCircle_circleGap, gap);
			a.recycle();
		}

		BitmapFactory.Options background_opts = new BitmapFactory.Options(); 
		// The wheel is treated as a circle of radius half the bitmap width, centered in the
		// bitmap.
		background= BitmapFactory.decodeResource(getResources(), cyrovio.jsdsp.py.R.drawable.color_circle_bk, background_opts);
		
		
		smallCircleDrawable = ContextCompat.getDrawable(this.context, cyrovio.jsdsp.py.R.drawable.rgb_smallcircle);
	
		// Example: a 600-pixel-wide size drawable and padding 200 give a 1000-pixel-wide view.
		layoutWidth = markerDrawable.getIntrinsicWidth()+padding*2;
		layoutHeight = markerDrawable.getIntrinsicHeight()+padding*2; 
		bgWidth = background.getWidth();
		bgHeight = background.getHeight();
		bgRadius = bgWidth /2 ;
		radiusF = bgRadius;

        Log.i("ColorView","getIntrinsicWidth,mLayoutWidth:"+markerDrawable.getIntrinsicWidth()+" bg_w:"+bgWidth);
	
        // Runs only after layoutWidth, bgWidth and bgRadius are set, because the wheel center and
        // marker positions are derived from them.
        updateCenter();
        
		bgPaint = new Paint();
		bgPaint.setAntiAlias(true);
		Log.i("ColorView","bg_w:"+bgWidth+" bg_h:"+bgHeight);
		
	    linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setColor(Color.BLUE);
		linePaint.setStrokeWidth(4);
		linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        
    }
	
	/**
	 * Converts bitmap coordinates to coordinates centered on the bitmap with y pointing up,
	 * returns the point as is if it lies within radius, and otherwise moves it to the circle along
	 * the same angle. Example: width 800 gives r = 400, and (900, 400) gives x0 = 500 and y0 = 0,
	 * which is outside 387, so the angle is 0 and the result is (787, 400).
	 */
	private Point clampToCircle(int x, int y, int radius) {
		
		float r = background.getWidth() / 2;
		
		float x0 = x - r;
		// y is negated so atan2 yields a standard math angle; the y_1 formula negates it back.
		float y0 = 0-(y - r);
				
		if((x0 * x0 + y0 * y0) <= (radius*radius)) {
			return new Point(x, y);
		}
		
		Log.i("ColorView","limit safe bouder outside  ");
		
		double angle = Math.atan2(y0, x0);
		
		double x_1 = radius * Math.cos(angle) + r;				
		double y_1 = r - radius * Math.sin(angle);
	
		x = (int) Math.floor(x_1);
		y = (int) Math.floor(y_1);
		
		return new Point(x, y);
	}
	
	/**
	 * Example: a layout 1000 wide and a bitmap 800 wide give offsetX = 100 and ringX = 100 + 400 =
	 * 500. The markers are rebuilt because their positions depend on the ring center.
	 */
	private void updateCenter() {

		offsetX = (layoutWidth-bgWidth)/2;
		offsetY = (layoutHeight-bgHeight)/2;

		ringX = offsetX+bgRadius;
		ringY = offsetY+bgRadius;
		
		initMarkers();

	}
	
	/**
	 * Callers check that listener is non-null first. The found values change only when the
	 * listener returns true.
	 */
	private void recordMatch(int red, int green, int blue, int x, int y) {
		
		if(listener.onColorPicked(red, green, blue, x, y)) {
		
			foundRed = red; 
			foundGreen = green;
			foundBlue = blue;
				
			foundX = x;
			foundY = y;
		}
	}
	
	/**
	 * Each marker's index matches its array slot. Angles run from 12 to 321 degrees in steps of
	 * about 51, so the seven markers circle the wheel. The marker radius is taken from marker 5
	 * alone, so all marker drawables are expected to share one size.
	 */
	private void initMarkers() {
		
		markers[5] = new ColorMarker((byte) 5, 270, cyrovio.jsdsp.py.R.drawable.color_blue, 0xff0000ff);
		markers[6] = new ColorMarker((byte) 6, 321, cyrovio.jsdsp.py.R.drawable.color_purple, Color.argb(0xff, 0xff, 0x00, 0xff));
		markers[4] = new ColorMarker((byte) 4, 219, cyrovio.jsdsp.py.R.drawable.color_cyan, 0xff00ffff);
		markers[3] = new ColorMarker((byte) 3, 168, cyrovio.jsdsp.py.R.drawable.color_green, 0xff00ff00);
		markers[0] = new ColorMarker((byte) 0, 12, cyrovio.jsdsp.py.R.drawable.color_red, 0xffff0000);
		markers[2] = new ColorMarker((byte) 2, 116, cyrovio.jsdsp.py.R.drawable.color_yellow, 0xffffff00);
		markers[1] = new ColorMarker((byte) 1, 64, cyrovio.jsdsp.py.R.drawable.color_orange, Color.argb(0xff, 0xfd, 0x9c, 0x00));

		markerSize = markers[5].markerDrawable.getIntrinsicWidth(); 
        markerRadius = markers[5].markerDrawable.getIntrinsicWidth()/2;
		
		markers[5].position = this.polarToPoint(markers[5].angle, markerRadius);
		
		for(int i=0; i<7; ++i) {
			markers[i].position = this.polarToPoint(markers[i].angle, markerRadius);
		}
	}
	
    /**
     * The second parameter receives markerRadius. The marker's center is placed at distance
     * bgRadius + gap + radius from the ring center, and the radius is subtracted on both axes to
     * return its top-left corner. Example: bgRadius 400, gap 10, radius 30, angle 0 and ring (500,
     * 500) give r = 440 and the point (910, 470).
     */
    Point polarToPoint(int angle, int markerSize)
    {
          double angleInRad=((double)angle)*Math.PI / 180d;
          double  r = (double)(bgRadius + gap + markerSize);
         return new Point((int)Math.round(r * Math.cos(angleInRad)+this.ringX-markerSize),
                          (int)Math.round((this.ringY - r * Math.sin(angleInRad))-markerSize));
    }
	
	/**
	 * Only changes the drawable state and does not invalidate, so the line and highlight appear on
	 * the next draw.
	 */
	public void setMarkerSelected(int marker, boolean selected) {
		if(selected) {
			markers[marker].setState(new int[]{android.R.attr.state_selected});
		} else {
			markers[marker].setState(new int[]{});
		}
	}
	
	/**
	 * Hiding always reaches invalidate. Showing returns early when neither visibility nor color
	 * changed.
	 */
	public void showColor(boolean bShow, int red, int green, int blue) {

		boolean change = false;

		if(visible != bShow) {
		    visible = bShow;
		    change = true;
		}

		Log.i("ColorView","bShow:"+bShow+" red:"+red+" green:"+green+" blue:"+blue);

		if(bShow) {
			/*
			 * color update
			 */
			if (this.red != red) {
				this.red = red;
				change = true;

			}
			if (this.green != green) {
				this.green = green;
				change = true;

			}
			if (this.blue != blue) {
				this.blue = blue;
				change = true;
			}

			if(!change) {
			    return;
			}

			// same color as the last picked one: reuse its position
			if( red == foundRed && green == foundGreen && blue == foundBlue) {
			    
			    // Sets both the task's own flag and the AsyncTask cancellation; onPostExecute
			    // checks the flag before redrawing.
			    if(searchTask!=null) {
			        searchTask.cancelled = true;
			        searchTask.cancel(false);
			        searchTask = null;
			        Log.i("ColorView","cancel SearchParam");
			    }
			
			    // The stored position is clamped so the indicator stays within limitRadius of the
			    // bitmap center.
			    Point pos_t = clampToCircle(foundX, foundY, limitRadius);
                smallCircleX = pos_t.x;
                smallCircleY = pos_t.y;
			    Log.i("ColorView","direct,mSmallCircle_x:"+smallCircleX+" mSmallCircle_y:"+smallCircleY);
			}
			// white sits in the center
			else if (red==255 && green==255 && blue==255) {
				Log.i("ColorView","white");
				// A search still running is cancelled, so its result cannot move the circle.
				if(searchTask!=null) {
				    searchTask.cancel(false);
				}
				// Bitmap coordinates; onDraw adds padding when drawing.
				smallCircleX =  background.getWidth()/2;
				smallCircleY =  background.getHeight()/2;
			}
			// search the background for the closest color
			else {
				
				// Returns without invalidating: the indicator keeps its old position until the
				// task's onPostExecute stores the result and redraws.
				SearchParams param = new SearchParams(background, red, green, blue);
				if(searchTask!=null) {
				    searchTask.cancel(false);
				}
				searchTask = new SearchTask();
				searchTask.execute(param);
				
				return;
			}		
					
		}
				
		invalidate();
		
	}
	
	/**
	 * The hit area is an axis-aligned square, markerSize on a side, anchored at the marker's
	 * top-left in view coordinates, with inclusive edges.
	 */
	boolean hitMarker(float x, float y, int i) {
		
		ColorMarker marker0 = markers[i];
		Log.i("ColorView","i:"+i+" mIndex:"+marker0.index+" mPos.x:"+marker0.position.x+" mPos.y:"+marker0.position.y +" right:"+(marker0.position.x+markerSize)+" bot:"+(marker0.position.y+markerSize));
		// hit marker
		if(x >= marker0.position.x && x <= (marker0.position.x+markerSize) && y >= marker0.position.y && y <= (marker0.position.y+markerSize)) {
			return true;
		}
		
		return false;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {

		int canvasWidth = canvas.getWidth();
		int canvasHeight = canvas.getHeight();
		
		if(highlightPaint==null) {
			highlightPaint = new Paint();
			highlightPaint.setColor(Color.RED);
			highlightPaint.setStrokeWidth(2);
			highlightPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		}
		
		Rect bounds = new Rect(0, 0, canvas.getWidth(), canvas.getHeight());
		int left = (canvasWidth-bgWidth) / 2;
		int top = (canvasHeight-bgHeight) / 2;
		canvas.drawBitmap(background, left, top, bgPaint);
		
		// The outer ring has a radius of 20 in smallCircleColor, and the indicator drawable is
		// then centered on the same point.
		if(visible && smallCircleX > 0) {
		
		    bgPaint.setColor(smallCircleColor);
			bgPaint.setStyle(Paint.Style.STROKE);
			bgPaint.setStrokeWidth(6f);
			canvas.drawCircle(smallCircleX+this.padding, smallCircleY+this.padding, 20f, bgPaint);
			
			int fs = smallCircleDrawable.getIntrinsicWidth();
			int hs = fs/2; 
			
			int start_SmallCircle_x = smallCircleX+this.padding - hs;
			int start_SmallCircle_y = smallCircleY+this.padding - hs;
			
			Log.i("ColorView","start_SmallCircle_x:"+start_SmallCircle_x+ "start_SmallCircle_y:"+start_SmallCircle_y+" mSmallCircle_x:"+smallCircleX);
			
            smallCircleDrawable.setBounds(start_SmallCircle_x, start_SmallCircle_y, start_SmallCircle_x + fs,start_SmallCircle_y + fs);

            smallCircleDrawable.draw(canvas);
		}
		
		
		/*
		 * paint line and marker
		 */
		for(int i=0; i<7; ++i) {
			
			// Saving and restoring makes each marker's translate and rotate start from the
			// untransformed canvas.
			canvas.save();
			
			
			canvas.translate(ringX, ringY);
			// Canvas rotation is clockwise for positive degrees, so the negated angle turns
			// counterclockwise, matching the y-up angles of polarToPoint.
			canvas.rotate(markers[i].angle <= 180 ? -markers[i].angle: -markers[i].angle);
			 
			float roundX0 = (this.bgWidth / 2)-2;// 边框 裁减2px
			// The line runs from just inside the bitmap edge to 10 pixels past the gap.
			float roundX = gap + 10 + (this.bgWidth / 2);
            
            linePaint.setColor(markers[i].color);
            
            // The state array is non-empty only after setMarkerSelected sets state_selected;
            // deselecting sets an empty array.
            if(markers[i].markerDrawable.getState().length > 0) {
                canvas.drawLine(roundX0, 0, roundX, 0, linePaint);
            }
			            		
			// Moves the origin out along the rotated ray to the wheel edge plus the gap and
			// centers the marker vertically on the ray, so the drawable, bounded at 0,0, extends
			// outward.
			canvas.translate(this.bgWidth / 2+this.gap, -markers[i].markerDrawable.getIntrinsicHeight()/2);

			markers[i].markerDrawable.draw(canvas);
			
			canvas.restore();
					
		}
		
		Log.i("ColorView","ondraw f");
		
	}


	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		
		int width = right - left;
		int height = bottom-top;
		
		// Returning early on an unchanged size avoids rebuilding the markers on every layout pass.
		if(width==layoutWidth && height==layoutHeight) {
			return;
		}
		
		layoutWidth = width;
		layoutHeight = height;
				
		updateCenter();
		
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The measure specs are not consulted; the view always requests layoutWidth ×
		// layoutHeight.
		setMeasuredDimension(layoutWidth, layoutHeight);
	}

	
	/**
	 * A down press on a marker consumes the gesture. The up event reports the marker only if it
	 * ends inside the marker last pressed. Any other event is treated as a wheel touch, mapped to
	 * a bitmap pixel and passed to the listener, and returns false. By Android touch dispatch,
	 * returning false on a down event stops the rest of that gesture from reaching this view.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		float x_touch = event.getX();
		float y_touch = event.getY();

		Log.i("ColorView","x_t:" + x_touch + " y_t:" + y_touch + " action:"
                + event.getAction());
		
		if(event.getAction() == MotionEvent.ACTION_DOWN ) {
		
			for(int i=0; i<7; ++i) {
				// hit marker
				if(hitMarker(x_touch, y_touch, i)) {
					
					selectedMarker = i;
					
					touching = true;
					
					return true;
					
				}
				
			}
		
		} 
		else if(event.getAction() == MotionEvent.ACTION_UP) {
			
			// selectedMarker is not reset, so an up event without a matching marker press is
			// tested against the last marker pressed.
			if(hitMarker(x_touch, y_touch, selectedMarker)) {
			
				Log.i("ColorView","onOutCircleSelected:" + selectedMarker);
				
				if(listener != null) {
				
					listener.onMarkerSelected(selectedMarker);
				}
			}
			
			touching = false;
			
			return true;
			
		} 
		else if(event.getAction() == MotionEvent.ACTION_CANCEL) {
			
			touching = false;
			
			return true;
		}
		
		// While a marker press is active, moves are consumed and do not pick colors.
		if(touching) {
			return true;
		}
		
		/*
		 * in touch circle
		 */
		float x_t = x_touch - padding;
		float y_t = y_touch - padding;
		
		// Only points outside the bitmap rectangle are clamped onto the limitRadius circle; the
		// empty branch leaves points inside unchanged.
		if(x_t < bgWidth && y_t < bgHeight && x_t >= 0 && y_t >= 0) {
		} else {
		    
		    Log.i("ColorView","outside touch,x_t:"+x_t+" y_t:"+y_t+" bg_w:"+bgWidth);
		    
		    Point pos_t = clampToCircle((int) x_t, (int) y_t, limitRadius);
		    x_t = pos_t.x;
            y_t = pos_t.y;
		}
		
		Log.i("ColorView","x_t:"+x_t+" y_t:"+y_t);
		
		// Clamping to limitRadius can still leave the point outside the bitmap if limitRadius
		// exceeds half the width, so the bounds are checked again before getPixel.
		if(x_t >= bgWidth || y_t >= bgHeight || x_t < 0 || y_t < 0) {
			return false;
		}
				
        int pxl_0 = background.getPixel((int)x_t, (int)y_t);
        
        pxl_0 =pxl_0 &0xffffffff;
        // Bits 24–31 hold alpha, and the low 24 bits hold red, green and blue from high byte to
        // low byte.
        int alpha = (pxl_0>>24) & 0xff;
        long l = pxl_0 & 0xffffff;
        int blue_f = (int)(l&0xff);
        int green_f = (int)(l >> 8  & 0xff);
        int red_f = (int)(l >> 16  & 0xff);

        Log.i("ColorView"," pxl_0:" + Integer.toHexString(pxl_0)
                + " alpha:" + alpha + " red_f:" + red_f
                + " green_f:" + green_f + " blue_f:" + blue_f);
        
        BlendedColor bg = new BlendedColor();
        bg.blend(red_f, green_f, blue_f, alpha);
        
        Log.i("ColorView"," pxl_t:" + Integer.toHexString(pxl_0)
                + " red:" + bg.red + " green:"
                + bg.green + " blue:" + bg.blue);
        
        int radius = background.getWidth() / 2;
        float radiusF = radius;
        
        
        boolean bValid = false;

        // Touches beyond the bitmap radius minus the border width are moved inward along their
        // angle and sampled again. Example: width 800 and border 6 give radius 400 and r_safe 394.
        int r_safe = radius-this.borderWidth;
        
        float x_0 = x_t-radiusF;
        float y_0 = 0-(y_t-radiusF);
        
        if((x_0 * x_0 + y_0 * y_0)> (r_safe*r_safe)) {
            Log.i("ColorView","safe bouder outside, bValid:"+bValid);
        } else {
            bValid = true;
        }
        
        if(!bValid) {
            
            double angle = Math.atan2(y_0, x_0);
            
            double x_1 = r_safe * Math.cos(angle) + radiusF;                
            double y_1 = radiusF - r_safe * Math.sin(angle);        
            
            
            float xxx = (float) Math.floor(x_1);
            float yyy = (float) Math.floor(y_1);
            
            Log.i("ColorView"," x_t_1:" + xxx + " y_t_1:" + yyy);
                   
            pxl_0 = background.getPixel((int) xxx, (int) yyy);
            
            pxl_0 =pxl_0 &0xffffffff;
            alpha = (pxl_0>>24) & 0xff;
            l = pxl_0 & 0xffffff;
            blue_f = (int)(l&0xff);
            green_f = (int)(l >> 8  & 0xff);
            red_f = (int)(l >> 16  & 0xff);

            Log.i("ColorView"," pxl_1:" + Integer.toHexString(pxl_0)
                + " alpha_1:" + alpha + " red_f_1:" + red_f
                + " green_f_1:" + green_f + " blue_f_1:" + blue_f);
            
            
            BlendedColor bg_1 = new BlendedColor();
            bg_1.blend(red_f, green_f, blue_f, alpha);
            
            Log.i("ColorView"," red_g_1:" + bg_1.red + " green_g_1:"
                + bg_1.green + " blue_g_1:" + bg_1.blue);

            // A boundary sample with all three channels above 250 is rejected, and nothing is
            // recorded.
            if(bg_1.red>250 && bg_1.green>250 && bg_1.blue>250) {
                Log.i("ColorView"," inValid again");
                return false; 
            }

            Log.i("ColorView"," bValid m to boundary");

            if(listener != null) {
                recordMatch(bg_1.red, bg_1.green, bg_1.blue, (int) xxx, (int) yyy);
            }
            
            return false;
        }
        
        if(listener != null && bValid) {
            recordMatch(bg.red, bg.green, bg.blue, (int)x_t, (int)y_t);
        }
        
		// Wheel touches always return false, so only marker presses take the gesture.
		return false;
				
	}

	/**
	 * The listener may be null, in which case neither wheel colors nor marker taps are reported.
	 */
	public void setOnColorViewListener(OnColorViewListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Blends a pixel over white: each channel becomes c·a/255 + (255 − a). Example: red 255, blue
	 * 0 and alpha 128 give red 128 + 127 = 255 and blue 0 + 127 = 127.
	 */
	class BlendedColor
    {
        int red;
        int green;
        int blue;
        
        public void blend(int red_f, int green_f, int blue_f, int alpha) {
            red = (int) Math.round(red_f * alpha / 255.) + (255-alpha);
            green = (int) Math.round(green_f * alpha / 255.) + (255-alpha);
            blue = (int) Math.round(blue_f * alpha / 255.) + (255-alpha);
        }
    }
	
	/**
	 * Carries the bitmap and target color from showColor into the background task.
	 */
	private class SearchParams
	{
		public Bitmap bitmap;
		public int red;
		public int green;
		public int blue;
		
		public SearchParams(Bitmap bitmap, int red, int green, int blue) {
			this.bitmap = bitmap;
			this.red = red;
			this.green = green;
			this.blue = blue;
		}
	}

	/**
	 * A new instance is made for each search, so the best-match fields start fresh at the
	 * threshold every time.
	 */
	private class SearchTask  extends AsyncTask<SearchParams, Integer, Point> {
		
		double bestDelta = searchThreshold;
        int bestX = 0;
        int bestY = 0;
        int bestBlue = 0;
        int bestGreen = 0;
        int bestRed = 0;
        
        int bestPixelRed = 0;
        int bestPixelGreen = 0;
        int bestPixelBlue = 0;

        int bestAlpha=255;
		
		public boolean cancelled;
		int targetRed;
        int targetGreen;
        int targetBlue;
        
        int alpha;
		int pixelRed;
		int pixelGreen;
		int pixelBlue;
		int blended_red;
		int blended_green;
		int blended_blue;
		
		/**
		 * The scan order depends on the target. A strong red target with green below 200 scans
		 * columns from right to left. A target with blue above 250 scans rows from bottom to top.
		 * Any other target scans columns from left to right. Because only a strictly smaller
		 * distance replaces the best, the scan order decides which of several equally close pixels
		 * wins, and an exact match stops the scan at once. If no pixel beats the threshold, the
		 * result is (0, 0).
		 */
		private Point searchBestPoint(SearchParams params) {
			
			cancelled = false;
			
			targetRed = params.red;
			targetGreen = params.green;
			targetBlue = params.blue;
			
			Bitmap bitmap = params.bitmap;		    		    
		    int mm = bitmap.getWidth();
		    int nn = bitmap.getHeight();
		    
		    Log.i("ColorView","bg_w:"+mm+" bg_h:"+nn);
		    
		    int i,j;
		    
		    Log.i("ColorView","  start search,red:" + targetRed + " green:" + targetGreen + " blue:" + targetBlue);
		    
			long tm_start = System.currentTimeMillis();
			
			int pxl = 0;
						    
		    boolean bSearchedTarget = false;
	
			if (targetRed > 250 && targetGreen < 200) {
			    // red factor
		        for (i = mm - 1; i >= 0; i--) {
		            for (j = 0; j < nn; j++) {
		                pxl = bitmap.getPixel(i, j);                
		                bSearchedTarget = evaluatePixel(pxl, i, j);
		                if(bSearchedTarget) {
		                    Log.i("ColorView"," bSearchedTarget,brk 1");
		                    break;
		                }
		            }
		            if(bSearchedTarget) {
		                Log.i("ColorView"," bSearchedTarget,brk 2");
		                break;
		            }
		        }
		    }
		    
		    // blue factor
		    else if(targetBlue > 250) {
		        for (j = nn - 1; j >= 0; j--) {
		            for (i = 0; i < mm; i++) {
		                pxl = bitmap.getPixel(i, j);                
		                bSearchedTarget = evaluatePixel(pxl, i, j);
		                if(bSearchedTarget) {
		                    Log.i("ColorView"," bSearchedTarget,brk 1");
                            break;
		                }
		            }
		            if(bSearchedTarget) {
                        Log.i("ColorView"," bSearchedTarget,brk 2");
                        break;
                    }
		        }
		    }
		    
		    else {
    		        
    		    for (i = 0; i < mm; i++) {
    		        for (j = 0; j < nn; j++) {
    		            pxl = bitmap.getPixel(i, j);		            
    		            bSearchedTarget = evaluatePixel(pxl, i, j);
    		            if(bSearchedTarget) {
    		                Log.i("ColorView"," bSearchedTarget,brk 1");
    	                    break;
    		            }
    		        }
    		        if(bSearchedTarget) {
    	                Log.i("ColorView"," bSearchedTarget,brk 2");
    	                break;
    	            }
    		    }
		        
		    }
		    
		    long tm_end = System.currentTimeMillis();
			
		    Log.i("ColorView","  serach time:" + (tm_end-tm_start) + " delta_min:" + bestDelta + " i_min:" + bestX
		    		+ " j_min:" + bestY + " red_g_min:" + bestRed + " green_g_min:" + bestGreen + " blue_g_min:" + bestBlue);
		    
		    Log.i("ColorView","alpha_f_min" + bestAlpha + " red_f_min:" + bestPixelRed
                        + " green_f_min:" + bestPixelGreen + " blue_f_min:" + bestPixelBlue);		    
		    
			return new Point(bestX, bestY);
		    
		}
		
		/**
		 * Blends the pixel over white like BlendedColor, skipping the math when alpha is 255, then
		 * scores it by squared RGB distance. Example: target (255, 0, 0) and blended (250, 10, 0)
		 * give 25 + 100 = 125. Returns true only for an exact match.
		 */
		private boolean evaluatePixel(int pxl, int i, int j) {
		    
           alpha = (pxl >> 24) & 0xff;
           long l = pxl & 0xffffff;
           
           pixelBlue = (int)(l&0xff);
           pixelGreen = (int)(l >> 8  & 0xff);
           pixelRed = (int)(l >> 16  & 0xff);
           

           if(alpha==0xff) {
               blended_red = pixelRed;
               blended_green = pixelGreen;
               blended_blue = pixelBlue;
           } else {
               blended_red = (int) Math.round(pixelRed * alpha / 255.)
                   + (255-alpha);
               blended_green = (int) Math.round(pixelGreen * alpha / 255.)
                   + (255-alpha);
               blended_blue = (int) Math.round(pixelBlue * alpha / 255.)
                   + (255-alpha);
           }
        
           double delta = Math.pow(blended_red - targetRed, 2)
               + Math.pow(blended_green - targetGreen, 2)
               + Math.pow(blended_blue - targetBlue, 2);
           
           if(delta==0) {
                
                Log.i("ColorView","i:" + i + " j:" + j + "alpha:" + alpha
                    + " red_f:" + pixelRed + " green_f:" 
                    + pixelGreen + " blue_f:" + pixelBlue
                    + " red_g:" + blended_red + " green_g:"
                    + blended_green + " blue_g:" + blended_blue
                    + " delta:" + delta);
           }

           // better match candidate
           if (delta < bestDelta) {
               bestDelta = delta;
               bestX = i;
               bestY = j;
               bestRed = blended_red;
               bestGreen = blended_green;
               bestBlue = blended_blue;
               
               bestPixelRed = pixelRed;
               bestPixelGreen = pixelGreen;
               bestPixelBlue = pixelBlue;
               
               bestAlpha = alpha;
           }
                   
            if(delta==0)
            {
                return true;                
            }
		            
            return false;
		}

		@Override
		protected Point doInBackground(SearchParams... params) {
			// Runs on a worker thread; only the first parameter object is used.
			Point pt = searchBestPoint(params[0]);
			return pt;
		}

		@Override
		protected void onPostExecute(Point result) {
		    // Runs on the UI thread. The position is stored even when the flag is set, but the
		    // view redraws only when it is not set.
		    Point pos_t = clampToCircle(result.x, result.y, limitRadius);
		    
		    smallCircleX = pos_t.x;
		    smallCircleY = pos_t.y;
			
			if(!cancelled) {
				invalidate();
			} else {
				Log.i("ColorView","mbCancled:"+cancelled);
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			
		}

		@Override
		protected void onCancelled() {
			
		}

		@Override
		protected void onPreExecute() {
			
		}
	}

}
