/*
 * On a tap, makes an enabled EditTextPreIme focusable, gives it focus and posts message 2 to its
 * handler after 200 milliseconds. A disabled field ignores the tap.
 */
package cyrovio.jsdsp.py.view;

import android.view.View;

class EditTextShowImeListener implements View.OnClickListener
{
    final EditTextPreIme r;

    EditTextShowImeListener(EditTextPreIme r) {
        this.r = r;
    }

    @Override
    public void onClick(View v) {
        if (r.isEnabled())
        {
            r.setFocusable(true);
            r.setFocusableInTouchMode(true);
            r.requestFocus();
            r.requestFocusFromTouch();
            // message 2 shows the keyboard after a short delay
            r.handler.sendEmptyMessageDelayed(2, 200);
            return;
        }
    }
}
