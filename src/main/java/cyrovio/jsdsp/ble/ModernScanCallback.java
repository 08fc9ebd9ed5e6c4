/*
 * Handles results from the android.bluetooth.le scanner. It reads the device and scan record and
 * logs each advertised service UUID with its service data as hex. It then broadcasts the device
 * name, address and RSSI to the service, just as the legacy callback does. No result is filtered
 * out, and the UUID logging does not change what is broadcast.
 */
package cyrovio.jsdsp.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Build;
import android.util.Log;

import java.util.List;

import cyrovio.dsp.ByteUtils;

/**
 * Android5.0扫描回调
 */
class ModernScanCallback extends ScanCallback {

    final BleManager bleManager;

    ModernScanCallback(BleManager bleManager) {
        super();
        this.bleManager = bleManager;
    }

    // Device scan callback.
    @Override
    public void onScanResult(int callbackType, ScanResult result) {
        BluetoothDevice btDevice = null;
        ScanRecord scanRecord = null;
        // Below API 21, btDevice stays null, so the result is ignored entirely.
        if (Build.VERSION.SDK_INT >= 21) {
            btDevice = result.getDevice();
            scanRecord = result.getScanRecord();
        }
        if (btDevice != null) {
            String deviceName = btDevice.getName();
            String address = btDevice.getAddress();
            int rssi = result.getRssi();
            Log.i("BleManager", "name:" + deviceName + " address:" + address);
            if(Build.VERSION.SDK_INT >= 21){
                List<android.os.ParcelUuid> uuidArrayList = null;
                // The scan record or its UUID list may be null, which skips the logging; a UUID
                // without service data logs an empty label.
                if(null != scanRecord)
                    uuidArrayList = scanRecord.getServiceUuids();
                if(null != uuidArrayList) {
                    Log.i("BleManager", "uuidList.size():" + uuidArrayList.size());
                    for (int i = 0; i < uuidArrayList.size(); i++) {
                        android.os.ParcelUuid uuid = uuidArrayList.get(i);
                        Log.i("BleManager", "uuidparcel:" + uuid.toString());
                        byte[] uuidData = scanRecord.getServiceData(uuid);
                        if(null != uuidData)
                            Log.i("BleManager","uuidparcel:"+ByteUtils.toHexList(uuidData, uuidData.length));
                        else
                            Log.i("BleManager","uuidparcel data:");
                    }
                }
            }

            // getName can return null for a device without a known name; it is passed along
            // unchanged.
            bleManager.service.broadcastScanResult(true, deviceName, address, rssi);

        }
    }
}
