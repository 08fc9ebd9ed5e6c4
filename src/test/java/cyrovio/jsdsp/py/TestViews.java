package cyrovio.jsdsp.py;

import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

/** Helpers for the tests: a finger on a view, the dialog on top, and a field a view keeps to itself. */
final class TestViews {

    private TestViews() {
    }

    /** Down at the first point, a move to the second, up there. */
    static void drag(View view, float x0, float y0, float x1, float y1) {
        JobsBase.touch(view, MotionEvent.ACTION_DOWN, x0, y0);
        JobsBase.touch(view, MotionEvent.ACTION_MOVE, x1, y1);
        JobsBase.touch(view, MotionEvent.ACTION_UP, x1, y1);
    }

    static void tap(View view, float x, float y) {
        JobsBase.touch(view, MotionEvent.ACTION_DOWN, x, y);
        JobsBase.touch(view, MotionEvent.ACTION_UP, x, y);
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static Object field(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
