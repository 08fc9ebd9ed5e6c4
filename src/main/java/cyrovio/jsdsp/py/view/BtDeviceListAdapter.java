/*
 * Shows a list of BtDevice objects as rows. Each row holds the display name followed by the
 * address in brackets, and its background and connecting label follow the device's connect state.
 * Rows read from the adapter's own devices field. setDevices only swaps that field and logs its
 * size; it calls no notify method. Recycled row views keep their ViewHolder in the view tag.
 */
package cyrovio.jsdsp.py.view;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import cyrovio.dsp.BtDevice;
import cyrovio.jsdsp.py.R;

public class BtDeviceListAdapter extends ArrayAdapter<BtDevice>
{
    /**
     * Backing list for getCount, getDevice and getView. It is never null, because the constructor
     * and setDevices both replace null with an empty list.
     */
    private ArrayList<BtDevice> devices;

    /**
     * Layout inflated for new rows; it must contain the devicename and connectstate TextViews that
     * getView looks up.
     */
    private int layoutResId;

    public BtDeviceListAdapter(Context context, int layoutid, ArrayList<BtDevice> devices) {
        super(context, layoutid, devices);
        if (devices == null) {
            this.devices = new ArrayList<BtDevice>();
        } else {
            this.devices = devices;
        }
        layoutResId = layoutid;
    }

    /**
     * Reads straight from the list, so a position out of range throws instead of returning null.
     */
    public BtDevice getDevice(int position)
    {
        return devices.get(position);
    }

    public void setDevices(ArrayList<BtDevice> alist)
    {
        devices = (alist == null ? (new ArrayList<BtDevice>()) : alist);
        Log.i("BtDeviceListAdapter","setBtDevices,size:" + devices.size());
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder holder;
        // Only a freshly inflated row gets a new ViewHolder; a recycled row reuses the one already
        // in its tag.
        if (v == null) {
            LayoutInflater vi = LayoutInflater.from(getContext());
            v = vi.inflate(layoutResId, parent, false);
            holder = new ViewHolder();
            holder.deviceName = (TextView) v.findViewById(R.id.devicename);
            holder.connectState = (TextView) v.findViewById(R.id.connectstate);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }
        BtDevice device = devices.get(position);
        // For example, display name Speaker gives "Speaker[", then the address, then "]".
        final String name = device.getDisplayName() + "[" + device.address + "]";
        holder.deviceName.setText(name);
        updateItemState(device, v);
        return v;
    }

    /**
     * The row's tag must already hold a ViewHolder, as getView sets it. Background resource 0
     * clears any highlight left over from a recycled row.
     */
    public void updateItemState(BtDevice device,View v)
    {
        // states 2 and 3 are highlighted; state 2 also shows the connecting label
        if (device.connectState == 2 ||
                device.connectState == 3)
        {
            v.setBackgroundResource(R.drawable.shape_device_connected_bk);
        }
        else
        {
            v.setBackgroundResource(0);
        }
        ViewHolder holder = (ViewHolder) v.getTag();
        if (device.connectState == 2)
        {
            String name =  this.getContext().getString(R.string.Connectting);
            holder.connectState.setText(name);
            holder.connectState.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.connectState.setVisibility(View.GONE);
        }
    }

    public class ViewHolder {
        TextView deviceName;
        TextView connectState;
    }

}
