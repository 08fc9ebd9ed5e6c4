/*
 * Routes clicks in the filter settings view. The clicked button selects filter type 0, 1 or 2 for
 * FULL, LPF or HPF, opens the slope popup, or steps the frequency by one. Unknown ids do nothing.
 */
package cyrovio.jsdsp.py.view;

import android.view.View;

import cyrovio.jsdsp.py.R;

class FilterClickListener implements View.OnClickListener
{
    final FilterSettingView filterView;

    FilterClickListener(FilterSettingView d) {
        this.filterView = d;
    }

    @Override
    public void onClick(View v) {
        // This check runs before the switch, so a click on any view, even an unhandled one, closes
        // an open frequency edit.
        if (filterView.cutoffFreqEdit.freqEditState) {
            filterView.cutoffFreqEdit.dismissEditing();
        }
        switch (v.getId()) {
            case R.id.FULL:
                filterView.changeFilterType(0);
                return;
            case R.id.LPF:
                filterView.changeFilterType(1);
                return;
            case R.id.HPF:
                filterView.changeFilterType(2);
                return;
            case R.id.filter_gain:
                filterView.showSlopPopup(v);
                return;
            case R.id.freq_add:
                filterView.stepFreqUp(1, true);
                return;
            case R.id.freq_dec:
                filterView.stepFreqDown(1, true);
                return;
            default:
                return;
        }
    }
}
