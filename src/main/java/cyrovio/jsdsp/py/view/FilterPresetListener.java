/*
 * Maps the index picked in the slope popup to a slope through the view's slopValues table and
 * applies it with changeFilterSlope. The index must fall within that table.
 */
package cyrovio.jsdsp.py.view;

class FilterPresetListener implements SlopSelectPopup.OnSlopSelectListener
{
    final FilterSettingView filterView;

    FilterPresetListener(FilterSettingView d) {
        this.filterView = d;
    }

    @Override
    public void onSelected(int select) {
        int slope = filterView.slopValues[select];
        filterView.changeFilterSlope(slope);
    }
}
