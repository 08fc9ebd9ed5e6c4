/*
 * Attaches a touch listener and a long-click listener to one view and holds the state they share:
 * the Handler used for delayed work, the callback, the hold count and the consuming, longPressed
 * and interceptLocked flags. The touch listener reads and resets this state as events arrive, and
 * scheduled runnables are posted to and removed from the Handler. Every Handler call first checks
 * for null, so with no Handler nothing is scheduled.
 */
package cyrovio.jsdsp.util;

import android.os.Handler;
import android.view.View;

/**
 * Helps with the event chain:
 * onTouch
 * onLongClick
 * onClick
 */
public class LongPressHelper {

    /**
     * The listener fields are initialized before this body runs, so attach registers non-null
     * listeners.
     */
    public LongPressHelper(View v, Handler h, Listener callback) {
        handler = h;
        this.callback = callback;
        attach(v);
    }

    View view;
    int repeatInterval = 200;
    Handler handler;
    int holdCount;
    Listener callback;
    boolean consuming, longPressed, interceptLocked;

    /**
     * Replaces any touch or long-click listener the view already had and drops a pending repeat
     * left from an earlier view.
     */
    public void attach(View view) {
        this.view = view;
        cancelRepeat();
        this.view.setOnLongClickListener(longClickListener);
        this.view.setOnTouchListener(touchListener);
    }

    Runnable longPressRunnable = new ParentLockRunnable(this);

    final void cancelRepeat() {
        if (handler != null)
            handler.removeCallbacks(repeatRunnable);
    }

    public void cancel() {
        if (handler != null)
            handler.removeCallbacks(repeatRunnable);
    }

    Runnable repeatRunnable = new RepeatRunnable(this);

    View.OnLongClickListener longClickListener = new LongClickTrigger(this);

    View.OnTouchListener touchListener = new PressTouchListener(this);

    public interface Listener {

        void onLongPressRelease(View view);

        void onHold(View view, int holdCount);

        void onClick(View view);
    }
}
