/*
 * Composite view for scanning for and connecting to Bluetooth devices. It inflates its layout into
 * itself and shows the devices in a list through a BtDeviceListAdapter. Button, checkbox and list
 * clicks go to separate listener objects that each hold this view. Scanning, stopping and
 * connecting go through a CmdExecutor set from outside; until one is set, those calls do nothing
 * and startScan returns false.
 */
package cyrovio.jsdsp.py.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import cyrovio.dsp.BtDevice;
import cyrovio.command.CmdExecutor;
import cyrovio.jsdsp.py.R;

public class BtDevicesView extends LinearLayout {
    public BtDevicesView(Context context) {
        this(context, null);
    }

    public BtDevicesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    Context context;

    TextView scanButton;
    TextView disconnectButton;
    ListView deviceList;
    TextView connectStateText;
    CheckBox bleCheckBox;
    View bleCheckedRect;
    View infoFrame;

    CmdExecutor cmdExecutor;
    /**
     * The listener fields are created by instance initializers, which run before the constructor
     * body, so they are ready when initViews wires them; this includes itemClickListener, declared
     * further down.
     */
    CompoundButton.OnCheckedChangeListener checkedChangeListener = new BtDevicesCheckListener(this);
    BtDeviceListAdapter adapter;
    View.OnClickListener clickListener = new BtDeviceViewClickListener(this);

    final void stopScan() {
        if(cmdExecutor != null){
            cmdExecutor.stopScan();
        }
    }

    /**
     * Passes the string straight to the executor's connectDevice.
     */
    void sendCommand(String cmd){
        if(cmdExecutor != null){
            cmdExecutor.connectDevice(cmd);
        }
    }

    private void initViews() {
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.layout_bledevicesview, this);
        scanButton = (TextView) rootView.findViewById(R.id.scan);
        scanButton.setOnClickListener(clickListener);
        disconnectButton = (TextView) rootView.findViewById(R.id.disconnect);
        disconnectButton.setOnClickListener(clickListener);
        deviceList = (ListView) rootView.findViewById(R.id.devicelist);
        connectStateText = (TextView) rootView.findViewById(R.id.connectState);
        bleCheckBox = (CheckBox) rootView.findViewById(R.id.bleChecked);
        bleCheckBox.setOnCheckedChangeListener(checkedChangeListener);
        bleCheckedRect = rootView.findViewById(R.id.bleCheckedRect);
        infoFrame = rootView.findViewById(R.id.infoframe_content);
        deviceList.setOnItemClickListener(itemClickListener);
    }

    final boolean startScan() {
        if(cmdExecutor != null){
            // scan timeout in milliseconds
            return cmdExecutor.startScan(15000);
        }
        return false;
    }

    /**
     * The first call creates the adapter and attaches it to the list; later calls hand the new
     * list to the same adapter. Both paths then refresh the list.
     */
    public void setDevices(final ArrayList<BtDevice> devices) {
        if(adapter == null){
            adapter = new BtDeviceListAdapter(context, R.layout.layout_devicelist_item, devices);
            deviceList.setAdapter(adapter);
        }
        else{
            adapter.setDevices(devices);
        }
        adapter.notifyDataSetChanged();
    }

    private AdapterView.OnItemClickListener itemClickListener = new BtDeviceItemClickListener(this);

    /**
     * Only a false argument has an effect, and it enables the scan button; true leaves the button
     * unchanged.
     */
    public void updateScanButton(boolean enabled){
        if(!enabled) {
            scanButton.setEnabled(true);
        }
    }

    public void setCmdExecutor(CmdExecutor executor){
        cmdExecutor = executor;
    }

    /**
     * Does nothing if the disconnect button was not found.
     */
    public void setDisConnectViewEnable(boolean enable){
        if(disconnectButton != null){
            disconnectButton.setEnabled(enable);
        }
    }
}
