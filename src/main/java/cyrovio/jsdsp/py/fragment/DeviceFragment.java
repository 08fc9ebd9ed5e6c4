/*
 * Drives the Bluetooth device list by giving BtDevicesView a command executor and feeding it
 * device lists and scan state. The executor comes from mainActivity.dspService on view creation
 * and registration, and from ServiceConnectEvent afterwards. It becomes null on disconnect or
 * detach. EventBus subscription follows visibility: it is turned on in onResume or when shown, and
 * off in onPause, when hidden and on detach. refreshDevices reloads the list from dspManager each
 * time it is turned on.
 */
package cyrovio.jsdsp.py.fragment;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import cyrovio.dsp.ViewCmdExecutor;
import cyrovio.command.CmdExecutor;
import cyrovio.event.BtOpenEvent;
import cyrovio.event.DeviceListEvent;
import cyrovio.event.ScanStateEvent;
import cyrovio.event.ServiceConnectEvent;
import cyrovio.jsdsp.py.MainActivity;
import cyrovio.jsdsp.py.R;
import cyrovio.jsdsp.py.view.BtDevicesView;

public class DeviceFragment extends Fragment
{
    BtDevicesView btDevicesView;
    /**
     * Written only by onServiceConnectStateChanged and null after a disconnect. registerListeners
     * does not read it back; it binds mainActivity.dspService instead.
     */
    public ViewCmdExecutor btCmdExecutor;
    MainActivity mainActivity;

    /**
     * Stores no field of its own, so the executor lives only in BtDevicesView. Before onCreateView
     * finds that view, the call is dropped.
     */
    private void setCommandExecutor(CmdExecutor cmdExecutor)
    {
        Log.i("DeviceFragment", "setViewCmdExecutor,cmdExecutor is null:" + (cmdExecutor == null));

        if (btDevicesView != null)
        {
            btDevicesView.setCmdExecutor(cmdExecutor);
        }
    }

    /**
     * The isRegistered check makes repeated calls from onResume and onHiddenChanged(false)
     * harmless, since EventBus throws when one subscriber registers twice.
     */
    private void registerListeners()
    {
        Log.i("DeviceFragment", "registerDataSetListner");

        if (!EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().register(this);
        }

        if (mainActivity != null)
        {
            setCommandExecutor(mainActivity.dspService);
        }

    }

    /**
     * Reloads the list to cover events missed while unsubscribed. Needs a non-null dspManager and
     * a Bluetooth adapter on the device, because BluetoothAdapter.getDefaultAdapter() returns null
     * when there is none.
     */
    private void refreshDevices()
    {
        if (mainActivity != null)
        {
            if (null != btDevicesView)
            {
                btDevicesView.setDevices(mainActivity.dspManager.getBtDevices());
                boolean enabled = BluetoothAdapter.getDefaultAdapter().isEnabled();

            }
        }
    }

    /**
     * The isRegistered guard lets onPause, onHiddenChanged and onDetach all call this, in any
     * order, without unregistering twice.
     */
    private void unregisterListeners()
    {
        if (EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().unregister(this);
        }
    }

    public DeviceFragment()
    {
        // Required empty public constructor
    }


    @Override
    public void onResume()
    {
        boolean hidden = isHidden();
        // Needs mainActivity from onCreateView. A hidden fragment stays unsubscribed until
        // onHiddenChanged(false).
        if (mainActivity != null && !hidden)
        {
            registerListeners();
            refreshDevices();

        }

        super.onResume();
    }

    @Override
    public void onPause()
    {
        Log.i("DeviceFragment", "onPause");
        // Only unsubscribes. The executor stays bound to btDevicesView until onDetach() or a disconnect
        // event.
        if (mainActivity != null)
        {
            unregisterListeners();
        }
        super.onPause();
    }

    /**
     * Final teardown: drops the executor from BtDevicesView and unsubscribes, even if onPause
     * already did.
     */
    @Override
    public void onDetach()
    {
        super.onDetach();
        setCommandExecutor(null);
        unregisterListeners();
    }

    /**
     * Binds dspService right away, so the device list can issue commands before the first resume
     * subscribes to events. The cast fails if the host is not a MainActivity.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        View view = inflater.inflate(R.layout.fragment_device, container, false);
        btDevicesView = view.findViewById(R.id.bledevices);
        mainActivity = (MainActivity) getActivity();
        Log.i("DeviceFragment", "onCreateView,mMainActivity is null:" + (mainActivity == null));

        if (mainActivity != null)
        {
            setCommandExecutor(mainActivity.dspService);
        }
        return view;

    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {

        }
        else
        {

        }
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
    }

    /**
     * Does nothing until onCreateView has cached the activity. After that, hiding unsubscribes,
     * and showing re-registers, rebinds dspService and reloads the device list.
     */
    @Override
    public void onHiddenChanged(boolean hidden)
    {
        super.onHiddenChanged(hidden);

        Log.i("DeviceFragment", "onHiddenChanged11,hidden:" + hidden);
        if (mainActivity == null)
        {
            return;
        }

        if (hidden)
        {
            unregisterListeners();
        }
        else
        {
            registerListeners();
            refreshDevices();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }


    /**
     * Hands the event's device list straight to the view; nothing is read from dspManager here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceListChanged(DeviceListEvent event)
    {
        if (null != btDevicesView)
        {
            btDevicesView.setDevices(event.getDevices());
        }
    }

    /**
     * Forwards the scanning flag so the view can switch its scan button.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScanStateChanged(ScanStateEvent event)
    {
        boolean bScan = event.isScanning();
        Log.i("DeviceFragment", "bScan:" + bScan);

        if (null != btDevicesView)
        {
            btDevicesView.updateScanButton(bScan);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBtOpenStateChanged(BtOpenEvent event)
    {
        boolean btOpen = event.getState() == BluetoothAdapter.STATE_ON;
        if (null != btDevicesView)
        {
        }
    }

    /**
     * Keeps the event's executor on connect and clears it on disconnect, then pushes that value to
     * the view. A connect event that carries no executor also leaves the view without one.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onServiceConnectStateChanged(ServiceConnectEvent event)
    {
        boolean serviceConnect = event.isConnected();
        Log.i("DeviceFragment", "DeviceFragment,ServiceConnect:" + serviceConnect);
        if (serviceConnect)
        {
            btCmdExecutor = event.getExecutor();
            if (btCmdExecutor == null)
            {
                Log.i("DeviceFragment", "mViewCmdExecutor is null");
            }
        }
        else
        {
            btCmdExecutor = null;
        }
        setCommandExecutor(btCmdExecutor);
    }
}
