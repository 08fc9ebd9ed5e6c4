/*
 * Clears the filter view's slopPopup reference once that popup is dismissed.
 */
package cyrovio.jsdsp.py.view;

import android.widget.PopupWindow;

class FilterDismissListener implements PopupWindow.OnDismissListener
{
    final FilterSettingView filterView;

    FilterDismissListener(FilterSettingView d) {
        this.filterView = d;
    }

    @Override
    public void onDismiss() {
        filterView.slopPopup = null;
    }
}
