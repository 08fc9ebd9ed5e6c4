/*
 * Ends editing of an EditTextPreIme when the keyboard's Done action fires, then lets the field's
 * preImeListener handle that action and report whether it was consumed. Other actions, or a
 * missing listener, return false.
 */
package cyrovio.jsdsp.py.view;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class EditTextEditorActionListener implements TextView.OnEditorActionListener
{
    final EditTextPreIme r;

    EditTextEditorActionListener(EditTextPreIme r) {
        this.r = r;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            r.dismissEditing();
            if (r.preImeListener != null) {
                return r.preImeListener.onEditorAction(v, actionId, event);
            }
        }
        return false;
    }
}
