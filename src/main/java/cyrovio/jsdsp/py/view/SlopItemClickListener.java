/*
 * On a row tap, passes the row id, which SlopListAdapter makes equal to the position, to the
 * popup's select listener, and then closes the popup.
 */
package cyrovio.jsdsp.py.view;

import android.view.View;
import android.widget.AdapterView;

class SlopItemClickListener implements AdapterView.OnItemClickListener {
    final SlopSelectPopup owner;

    SlopItemClickListener(SlopSelectPopup slopSelectPopup) {
        this.owner = slopSelectPopup;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        this.owner.notifySelected(l);
        this.owner.popupWindow.dismiss();
    }
}
