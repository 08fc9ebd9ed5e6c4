/*
 * Forwards a popup dismissal to whatever dismiss listener SlopSelectPopup holds at that moment, so
 * a listener set after the popup was built still receives it.
 */
package cyrovio.jsdsp.py.view;

import android.widget.PopupWindow;

class SlopDismissListener implements PopupWindow.OnDismissListener {
    final SlopSelectPopup owner;

    SlopDismissListener(SlopSelectPopup slopSelectPopup) {
        this.owner = slopSelectPopup;
    }

    @Override
    public void onDismiss() {
        if (this.owner.dismissListener != null) {
            this.owner.dismissListener.onDismiss();
        }
    }
}
