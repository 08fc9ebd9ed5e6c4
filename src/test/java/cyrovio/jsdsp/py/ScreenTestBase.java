/*
 * Adds view-level helpers to AppTestBase for the screen tests. All of them work on the activity
 * built there and advance the main looper with its idle. Touches are single MotionEvents sent
 * straight to a view; hold, drag and tap are built from touch.
 */
package cyrovio.jsdsp.py;

import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

/** Helpers for the screen tests: views of one fragment, taps on tabs, touches and holds, the dialog on top, a view's own field. */
abstract class ScreenTestBase extends AppTestBase {

    <T extends View> T view(int slot, int id) {
        // slot indexes the activity's fragments array; a fragment with no view yet throws
        // NullPointerException here.
        return activity.fragments[slot].getView().findViewById(id);
    }

    void tab(int id) {
        activity.findViewById(id).performClick();
        idle(50);
    }

    static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, and the final 0 means no meta keys are held.
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        v.dispatchTouchEvent(e);
        // recycle returns the event to the pool after the view has handled it.
        e.recycle();
    }

    /** Presses the view in its middle, keeps it pressed for ms, then lets go. */
    static void hold(View v, long ms) {
        touch(v, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, v.getHeight() / 2f);
        // Idling for ms lets repeating handlers, such as a held + button, fire through the whole
        // press.
        idle(ms);
        touch(v, MotionEvent.ACTION_UP, v.getWidth() / 2f, v.getHeight() / 2f);
        idle(50);
    }

    /** Down at the first point, a move to the second, up there. */
    static void drag(View view, float x0, float y0, float x1, float y1) {
        touch(view, MotionEvent.ACTION_DOWN, x0, y0);
        // A single move, so the view sees one jump straight to the end point.
        touch(view, MotionEvent.ACTION_MOVE, x1, y1);
        touch(view, MotionEvent.ACTION_UP, x1, y1);
    }

    static void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    static AlertDialog dialog() {
        // Returns the newest dialog shown; the cast fails if that dialog is not a support
        // AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static Object field(Object owner, String name) {
        try {
            // getDeclaredField looks only at the object's exact class, so a field declared in a
            // superclass is not found.
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            // A missing field fails the test as an AssertionError.
            throw new AssertionError(e);
        }
    }
}
