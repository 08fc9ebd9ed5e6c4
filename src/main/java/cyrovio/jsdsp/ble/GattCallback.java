/*
 * Turns Android GATT callbacks into BleManager calls. On connect it sets state 2, posts
 * discoveryTimeoutTask for 30 seconds and starts service discovery. onServicesDiscovered then does
 * one of two things: it enables notifications, starts the send thread and sets state 3, or it
 * reports a failure code and disconnects. Each discovery outcome handled here removes the pending
 * timeout. A disconnect drops any pending closeGattTask, reports state 0 and closes the GATT, and
 * characteristic reads and notifications share handleCharacteristicChanged.
 */
package cyrovio.jsdsp.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.util.Log;

import cyrovio.dsp.BtConstants;
import cyrovio.dsp.DspService;

/**
 * GATT 连接相关回调
 */
class GattCallback extends BluetoothGattCallback {

    final BleManager bleManager;

    GattCallback(BleManager bleManager) {
        super();
        this.bleManager = bleManager;
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            //连接成功
            bleManager.setGattState(2);
            //启动服务发现等待超时
            bleManager.handler.postDelayed(bleManager.discoveryTimeoutTask, 30000L);
            Log.i("BleManager", "Connected to GATT server,try to discoverServices");
            // The timeout is posted before discovery starts, so a discovery that never reports
            // back still ends. If discoverServices returns false, the timeout is removed at once
            // so that only this branch reports the failure.
            if (!bleManager.bluetoothGatt.discoverServices()) {
                Log.i("BleManager", "start service discovery fail");
                bleManager.handler.removeCallbacks(bleManager.discoveryTimeoutTask);
                bleManager.notifyDiscoveryFailed();
                bleManager.disconnectGatt(false);
            }

        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            // 断开连接
            Log.i("BleManager", "Disconnected from GATT server.");
            // The disconnect has already arrived, so any pending closeGattTask is dropped before
            // the GATT is closed here.
            bleManager.handler.removeCallbacks(bleManager.closeGattTask);
            bleManager.onGattStateChanged(0);
            bleManager.closeGatt();
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            Log.w("BleManager", "onServicesDiscovered SUCCESS");
            int result = bleManager.enableNotification(BtConstants.DSP_SERVICE_UUID,
                    BtConstants.INDICATE_CHAR_UUID, BtConstants.CLIENT_CONFIG_UUID, BtConstants.WRITE_CHAR_UUID);
            // An enableNotification result of 0 is success; 1 is reported as state code 15 (no
            // indicated service), and any other value as 14.
            if (result == 0) {
                //set notification success!
                bleManager.startSendThread();
                bleManager.handler.removeCallbacks(bleManager.discoveryTimeoutTask);
                bleManager.setGattState(3);
                // Only the success path returns; every failure below falls through to
                // disconnectGatt(false).
                return;
            } else {
                if (result == 1) {
                    Log.w("BleManager", "no indicated service");
                    bleManager.notifyStateChanged((byte) 15);
                } else {
                    Log.w("BleManager", "set Gatt fail");
                    bleManager.notifyStateChanged((byte) 14);
                }
                bleManager.handler.removeCallbacks(bleManager.discoveryTimeoutTask);
            }

        } else {
            Log.w("BleManager", "onServicesDiscovered false: " + status);
            bleManager.handler.removeCallbacks(bleManager.discoveryTimeoutTask);
            bleManager.notifyDiscoveryFailed();
        }
        // Reached for a non-success discovery status and for any non-zero enableNotification
        // result.
        bleManager.disconnectGatt(false);
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        Log.w("BleManager", "onCharacteristicRead,status:" + status);
        // A successful read is handled the same way as a notification; a failed one is only
        // logged.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            bleManager.handleCharacteristicChanged(characteristic);
        }
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicWrite(gatt, characteristic, status);
        // Writes are only logged, and only when debugging is on.
        if (DspService.debugEnabled)
            Log.w("BleManager", "onCharacteristicWrite,status:" + status);
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        if (DspService.debugEnabled)
            Log.w("BleManager", "onCharacteristicChanged");
        bleManager.handleCharacteristicChanged(characteristic);
    }

    @Override
    public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        super.onDescriptorRead(gatt, descriptor, status);
        Log.w("BleManager", "onDescriptorRead，status：" + status);
        // Unlike characteristic reads, descriptor reads are passed on whatever their status.
        bleManager.handleDescriptorRead(descriptor);
    }
}
