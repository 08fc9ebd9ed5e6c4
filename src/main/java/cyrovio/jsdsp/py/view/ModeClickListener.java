/*
 * Click handler for ModeSwitchView buttons. It reports the view's tag, which must be a Byte, to
 * onModeLongPressed when a listener is set.
 */
package cyrovio.jsdsp.py.view;

import android.view.View;

class ModeClickListener implements View.OnClickListener
{
    final ModeSwitchView modeView;

    ModeClickListener(ModeSwitchView mv) {
        modeView = mv;
    }

    @Override
    public void onClick(View v) {
        if (modeView.modeChangeListener != null) {
            modeView.modeChangeListener.onModeLongPressed((Byte) v.getTag());
        }
    }
}
