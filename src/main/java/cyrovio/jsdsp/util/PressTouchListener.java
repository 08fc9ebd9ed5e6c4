/*
 * Turns raw touch events into the helper's callbacks. A press starts a 700 ms timer for the
 * long-press runnable, and a release or cancel stops the timers, reports a long-press release or a
 * click, and gives the parent back its right to intercept touches. Events are consumed only while
 * the helper's consuming flag is set.
 */
package cyrovio.jsdsp.util;

import android.view.MotionEvent;
import android.view.View;

class PressTouchListener implements View.OnTouchListener {

    PressTouchListener(LongPressHelper lph) {
        helper = lph;
    }

    final LongPressHelper helper;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            // Each new press restarts the hold count from zero.
            helper.holdCount = 0;
            if (helper.consuming) {
                if (helper.handler != null)
                    helper.handler.postDelayed(
                            helper.longPressRunnable, 700);
                return true;
            }
            return false;
        } else if (action == MotionEvent.ACTION_MOVE) {
            if (helper.consuming)
                return true;
            return false;
        } else if (action == MotionEvent.ACTION_UP
                || action == MotionEvent.ACTION_CANCEL) {
            // Compares ids rather than instances, so any view sharing the attached view's id is
            // handled here.
            if (v.getId() == helper.view.getId()) {
                helper.cancelRepeat();
                if (helper.longPressed) {
                    if (helper.callback != null)
                        helper.callback.onLongPressRelease(v);
                }
                // Removing the pending long-press runnable here means a release before 700 ms
                // never reaches it.
                if (helper.consuming) {
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                    if (helper.handler != null)
                        helper.handler.removeCallbacks(
                                helper.longPressRunnable);
                    // A cancel never clicks; e.g. a tap lifted after 300 ms, with longPressed
                    // still false, reaches onClick.
                    if (!helper.longPressed
                            && action == MotionEvent.ACTION_UP) {
                        if (helper.callback != null)
                            helper.callback.onClick(v);
                    }
                }
            }
            if ((helper.consuming) && (helper.interceptLocked))
                v.getParent().requestDisallowInterceptTouchEvent(
                        false);
            // Cleared on every release or cancel so the next press starts without a long-press
            // flag.
            helper.longPressed = false;
        }
        if (helper.consuming)
            return true;
        return false;
    }
}
