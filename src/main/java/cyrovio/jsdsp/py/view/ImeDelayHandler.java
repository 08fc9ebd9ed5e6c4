/*
 * Handles the delayed message 2. It sets the field's edit state, moves the cursor to the first
 * occurrence of keepString in the current text when that string is non-empty and found, then shows
 * the cursor and opens the keyboard. Other message codes are ignored.
 */
package cyrovio.jsdsp.py.view;

import android.os.Handler;
import android.os.Message;

 class ImeDelayHandler extends Handler
{
    final EditTextPreIme r;

    ImeDelayHandler(EditTextPreIme r) {
        super();
        this.r = r;
    }

    @Override

    public void handleMessage(Message msg) {
        int what = msg.what;

        if (what == 2) {
            r.setFreqEditState(true);
            if (r.keepString != null) {
                if (r.keepString.length() > 0) {
                    String text = r.getEditableText().toString();
                    if (text != null) {
                        int index = text.indexOf(r.keepString);
                        if (index >= 0) {
                            r.setSelection(index);
                        }
                    }
                }
            }

            r.setCursorVisible(true);
            r.showKeyboard();
            return;
        }
    }
}
