package cyrovio.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import cyrovio.dsp.BtConstants;

/**
 * Stand-in for the DSP device, which is not here. It plays only the device's Bluetooth side through
 * Robolectric's Bluetooth shadows: it turns the adapter on, advertises the service 0000180d-… under a
 * device name, and accepts the GATT connection with the service, characteristics and descriptor that
 * BleManager looks up. It speaks no protocol. Create it before the app starts its scan: the shadow
 * scanner hands stored results only to a scan started after them.
 */
public class DspStandIn {

    public final BluetoothDevice device;
    public BluetoothGatt gatt;

    public DspStandIn(String name, String mac) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
        byte[] text = name.getBytes(StandardCharsets.US_ASCII);
        byte[] adv = new byte[9 + text.length];
        byte[] head = {2, 1, 6, 3, 3, 0x0d, 0x18, (byte) (text.length + 1), 9};
        System.arraycopy(head, 0, adv, 0, head.length);
        System.arraycopy(text, 0, adv, head.length, text.length);
        // Unlike a real device, whose signal strength varies from scan to scan, this result always
        // reports a fixed RSSI of -50 and a timestamp of 0.
        shadowOf(adapter.getBluetoothLeScanner())
                .addScanResult(new ScanResult(device, ScanRecord.parseFromBytes(adv), -50, 0L));
    }

    private void accept(BluetoothGatt newGatt) {
        gatt = newGatt;
        BluetoothGattService service = new BluetoothGattService(uuid(BtConstants.DSP_SERVICE_UUID),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(uuid(BtConstants.INDICATE_CHAR_UUID),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(uuid(BtConstants.CLIENT_CONFIG_UUID),
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        service.addCharacteristic(new BluetoothGattCharacteristic(uuid(BtConstants.WRITE_CHAR_UUID),
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadowOf(newGatt).addDiscoverableService(service);
        shadowOf(newGatt).allowCharacteristicNotification(notify);
        // BleManager keeps the gatt only once connectGatt has returned, so the link comes up afterwards.
        new Handler(Looper.getMainLooper()).post(() -> shadowOf(newGatt).notifyConnection(device.getAddress()));
    }

    private static UUID uuid(String text) {
        return UUID.fromString(text);
    }
}
