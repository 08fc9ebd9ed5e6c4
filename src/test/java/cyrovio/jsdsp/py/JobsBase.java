package cyrovio.jsdsp.py;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

/** Helpers for the job tests: views of one fragment, taps on tabs, touches and holds. */
abstract class JobsBase extends AppTestBase {

    <T extends View> T view(int slot, int id) {
        return activity.fragments[slot].getView().findViewById(id);
    }

    void tab(int id) {
        activity.findViewById(id).performClick();
        idle(50);
    }

    static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Presses the view in its middle, keeps it pressed for ms, then lets go. */
    static void hold(View v, long ms) {
        touch(v, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, v.getHeight() / 2f);
        idle(ms);
        touch(v, MotionEvent.ACTION_UP, v.getWidth() / 2f, v.getHeight() / 2f);
        idle(50);
    }
}
