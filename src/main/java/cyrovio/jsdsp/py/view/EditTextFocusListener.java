/*
 * Ends editing of the EditTextPreIme when the cutoff_freq view loses focus; gaining focus, or
 * focus changes on other views, do nothing.
 */
package cyrovio.jsdsp.py.view;

import android.view.View;

import cyrovio.jsdsp.py.R;

class EditTextFocusListener implements View.OnFocusChangeListener
{
    final EditTextPreIme r;

    EditTextFocusListener(EditTextPreIme r) {
        this.r = r;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (v.getId() == R.id.cutoff_freq)
        {
            if (!hasFocus) {
                r.dismissEditing();
            }
        }
    }
}
