/*
 * Passes each LE scan hit straight to the service as a scan result with the device name, address
 * and RSSI; the scanRecord bytes are not used and nothing is filtered.
 */
package cyrovio.jsdsp.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

/**
 * Android5.0以下扫描回调
 */
// Device scan callback.
class LegacyScanCallback implements BluetoothAdapter.LeScanCallback {
    final BleManager bleManager;

    LegacyScanCallback(BleManager bleManager) {
        this.bleManager = bleManager;
    }

    @Override
    public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
        String deviceName = device.getName();
        String address = device.getAddress();
        bleManager.service.broadcastScanResult(true, deviceName, address, rssi);
    }
}
