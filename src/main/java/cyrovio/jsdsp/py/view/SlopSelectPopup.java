/*
 * A drop-down list of slope choices shown in a PopupWindow. The constructor builds the rows, the
 * adapter and the window once, and later shows reuse them. Taps go through SlopItemClickListener
 * to notifySelected and then close the window. Dismissals go through SlopDismissListener to the
 * listener that is current, so both listeners can be replaced between shows.
 */
package cyrovio.jsdsp.py.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.ArrayList;

import cyrovio.jsdsp.py.R;

public class SlopSelectPopup {
    Context context;
    OnSlopSelectListener selectListener;
    ArrayList<String> items;
    PopupWindow popupWindow;
    ListView listView;
    PopupWindow.OnDismissListener dismissListener;
    SlopListAdapter adapter;

    public interface OnSlopSelectListener {
        void onSelected(int i);
    }

    public SlopSelectPopup(Context context2, int[] values, int selectedIndex) {
        this.context = context2;
        init(values, selectedIndex);
    }

    /**
     * The id is narrowed to an int index; nothing is sent when no listener is set.
     */
    void notifySelected(long id) {
        if (this.selectListener != null) {
            this.selectListener.onSelected((int) id);
        }
    }

    /**
     * Labels follow the order of the values: 6 becomes "6dB", so row positions match indexes into
     * the values array.
     */
    private void buildItems(int[] values) {
        this.items = new ArrayList<>();
        for (int i = 0; i < values.length; i++) {
            this.items.add(values[i] + "dB");
        }
    }

    public void showAsDropDown(View anchor) {
        if (this.popupWindow != null) {
            this.popupWindow.showAsDropDown(anchor);
        }
    }

    public void setDismissListener(PopupWindow.OnDismissListener listener) {
        this.dismissListener = listener;
    }

    public void setSelectListener(OnSlopSelectListener listener) {
        this.selectListener = listener;
    }

    public void init(int[] values, int selectedIndex) {
        buildItems(values);
        View contentView = LayoutInflater.from(this.context).inflate(R.layout.slopselect_popwindow, null);
        this.listView = (ListView) contentView.findViewById(R.id.slop_lv_popup_list);
        this.popupWindow = new PopupWindow(contentView);
        // Focusable, with outside touches allowed, so the window takes key input and a tap outside
        // it closes it.
        this.popupWindow.setFocusable(true);
        this.adapter = new SlopListAdapter(this.context, R.layout.list_item_popupwindow, this.items);
        this.adapter.setSelectedIndex(selectedIndex);
        this.listView.setAdapter(this.adapter);
        this.listView.setOnItemClickListener(new SlopItemClickListener(this));
        // Size the popup from one measured row, tall enough for three entries
        this.listView.measure(0, 0);
        // For example, a list measured at 120 by 40 pixels gives a window of 130 by 130.
        int width = this.listView.getMeasuredWidth() + 10;
        int height = (this.listView.getMeasuredHeight() * 3) + 10;
        this.popupWindow.setWidth(width);
        this.popupWindow.setHeight(height);
        // A background drawable is set along with outside touch so that tapping outside the window
        // can close it.
        this.popupWindow.setBackgroundDrawable(this.context.getResources().getDrawable(R.drawable.popwin_bg));
        this.popupWindow.setOutsideTouchable(true);
        // Registered once here; setDismissListener only swaps the target that this forwarder
        // calls.
        this.popupWindow.setOnDismissListener(new SlopDismissListener(this));
    }
}
