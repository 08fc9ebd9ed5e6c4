/*
 * Forwards system Bluetooth broadcasts to the owning BtManager. A finished discovery clears the
 * service's scanning flag. Bond, adapter and ACL-disconnect events reach the driver only when one
 * exists, and an adapter state change is also broadcast by the service even when there is no
 * driver. Actions with no branch of their own are only logged.
 */
package cyrovio.dsp;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

class BtEventReceiver extends BroadcastReceiver {
   final BtManager manager;

    BtEventReceiver(BtManager manager) {
        super();
        this.manager=manager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        Log.i(BtManager.TAG, "action:" + action);
        if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
            Log.i(BtManager.TAG,"ACTION_DISCOVERY_STARTED");
        }else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
            Log.i(BtManager.TAG,"ACTION_DISCOVERY_FINISHED");
            manager.service.setScanning(false);
        }else if(BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
            if(manager.driver!=null){
                manager.driver.onBondStateChanged(intent);
            }
        } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
            // EXTRA_STATE falls back to -1 when the intent lacks it, and that -1 is still passed
            // to broadcastBtOpenState.
            int state=intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,-1);
            if(manager.driver!=null) {
                manager.driver.onAdapterStateChanged(intent);
            }
            manager.service.broadcastBtOpenState(state);

        }else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
           if(manager.driver!=null)
           {
               manager.driver.onAclDisconnected(intent);
           }
        }

    }
}
