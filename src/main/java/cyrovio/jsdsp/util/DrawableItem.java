/*
 * Wraps one Drawable with an integer offset, rotation, padding and optional clip rectangle, so
 * callers can place, draw and hit-test it as one item. The Drawable's bounds stay at the origin
 * with its intrinsic size, and draw moves it into place by transforming the canvas. A null
 * drawable turns drawing, alpha, bounds and state calls into no-ops and makes the size and
 * hit-test methods return 0 or false.
 */
package cyrovio.jsdsp.util;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class DrawableItem {

    public DrawableItem(Drawable drawable) {
        setDrawable(drawable);
    }

    Drawable drawable = null;
    /**
     * Stored as whole pixels; the float setters round into these, while setLeft and setTop store
     * their ints unchanged.
     */
    int offsetX = 0, offsetY = 0;
    float rotation = 0;
    /**
     * Extra margin that widens the hit area in contains without changing what is drawn.
     */
    int paddingY = 0, paddingX = 0;
    Rect clip = null;

    public int getHeight() {
        return (drawable != null) ? drawable.getIntrinsicHeight() : 0;
    }

    /**
     * Maps 0..1 onto the Drawable's 0..255 alpha by truncating, so 0.5f gives 127 and 1f gives
     * 255.
     */
    public void setAlpha(float alpha) {
        if (drawable != null)
            drawable.setAlpha((int) (alpha * 255f));
    }

    public void setPosition(float newX, float newY) {
        setOffsetX(newX);
        setOffsetY(newY);
    }

    public void setPadding(int newPadding) {
        paddingX = paddingY = newPadding;
    }

    /**
     * Rotation is applied before translation, so it turns about the canvas origin rather than the
     * item's corner; save and restore keep these transforms and the clip from leaking into later
     * drawing.
     */
    public void draw(Canvas canvas) {
        if (drawable == null)
            return;
        canvas.save();
        canvas.rotate(rotation);
        canvas.translate(offsetX, offsetY);
        if (clip != null)
            canvas.clipRect(clip);
        drawable.draw(canvas);
        canvas.restore();
    }

    public void setBounds(Rect bounds) {
        if (drawable != null)
            drawable.setBounds(bounds);
    }

    /**
     * Bounds start at (0, 0) with the intrinsic size so that draw's translate alone decides the
     * on-screen position.
     */
    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
        if (drawable != null)
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight());
    }

    /**
     * Tests against the intrinsic size, not any bounds given to setBounds, with inclusive edges;
     * with offsetX 10, width 20 and paddingX 5, x from 5 through 35 hits.
     */
    public boolean contains(int x, int y) {
        boolean result = false;
        if (drawable != null) {
            if (x >= offsetX - paddingX
                    && y >= offsetY - paddingY
                    && x <= offsetX + drawable.getIntrinsicWidth() + paddingX
                    && y <= offsetY + drawable.getIntrinsicHeight() + paddingY) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Passes the state array to the Drawable and returns its result, which is true when the new
     * state changed its appearance.
     */
    public boolean setState(int[] state) {
        return drawable != null ? drawable.setState(state) : false;
    }

    public int getWidth() {
        return (drawable != null) ? drawable.getIntrinsicWidth() : 0;
    }

    /**
     * Adds 0.5 and truncates to round to nearest, e.g. 3.6 becomes 4 and 3.4 becomes 3; truncation
     * goes toward zero, so -1.2 becomes 0.
     */
    public void setOffsetX(float newX) {
        offsetX = (int) (newX + 0.5f);
    }

    public void setHorizontalPadding(int padding) {
        paddingX = padding;
    }

    public void setVerticalPadding(int padding) {
        paddingY = padding;
    }

    public void setClip(Rect clip) {
        this.clip = clip;
    }

    public boolean setStates(int... state) {
        return setState(state);
    }

    public int getLeft() {
        return offsetX;
    }

    public void setOffsetY(float newY) {
        offsetY = (int) (newY + 0.5f);
    }

    public void setLeft(int newX) {
        offsetX = newX;
    }

    public int getTop() {
        return offsetY;
    }

    public void setTop(int newY) {
        offsetY = newY;
    }
}
