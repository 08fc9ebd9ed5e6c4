/*
 * An array adapter that shows slope labels and marks one row by setting the selected state on both
 * its label and its icon. Rows are recycled through a ViewHolder stored in each row's tag, and the
 * marked row is decided by selectedIndex every time a row is bound.
 */
package cyrovio.jsdsp.py.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import cyrovio.jsdsp.py.R;

public class SlopListAdapter extends ArrayAdapter<String> {
    private ArrayList<String> items;
    private int selectedIndex;
    private int itemLayoutRes;

    public class ViewHolder {
        TextView label;
        ImageView icon;
    }

    public SlopListAdapter(Context context, int textViewResourceId, ArrayList<String> objects) {
        super(context, textViewResourceId, objects);
        // A null list becomes an empty list, so getCount returns 0 instead of failing.
        if (objects == null) {
            this.items = new ArrayList<>();
        } else {
            this.items = objects;
        }
        // This row layout must contain tv_sloplist_item and tv_sloplist_icon, because getView
        // looks both up by id.
        this.itemLayoutRes = textViewResourceId;
    }

    /**
     * Since positions start at 0, -1 marks no row. The new value shows only when rows are bound
     * again.
     */
    public void setSelectedIndex(int selectIndex) {
        this.selectedIndex = selectIndex;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public long getItemId(int position) {
        // The id equals the position, and the item click listener passes it on as an index into
        // the slope values.
        return (long) position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated only when no recycled view is given; otherwise the holder saved in
        // the tag is reused.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(this.itemLayoutRes, parent, false);
            holder = new ViewHolder();
            holder.label = (TextView) convertView.findViewById(R.id.tv_sloplist_item);
            holder.icon = (ImageView) convertView.findViewById(R.id.tv_sloplist_icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String content = this.items.get(position);
        holder.label.setText(content);
        // Set on every bind, so a recycled row never keeps a stale mark.
        boolean selected = this.selectedIndex == position;
        holder.label.setSelected(selected);
        holder.icon.setSelected(selected);
        return convertView;
    }
}
