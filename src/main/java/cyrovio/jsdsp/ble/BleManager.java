/*
 * Manages one Bluetooth LE link to a DSP device: it scans for devices, opens a GATT connection,
 * turns on notifications, passes received bytes to a BleListener, and writes outgoing frames
 * through a queue. Two state codes are kept side by side. connectionState follows the GATT link,
 * and setGattState changes it. btConnectState is the connect state reported to DspService, and
 * onGattStateChanged derives it from the GATT state. Outgoing frames are cut into chunks of at
 * most 20 bytes and added to sendQueue under sendLock. SendThread then writes them one at a time,
 * and only while connectionState is 3. initialize must run before scanning or connecting, because
 * it sets bluetoothAdapter and starts the send thread.
 */
package cyrovio.jsdsp.ble;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.ParcelUuid;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import cyrovio.dsp.BtConstants;
import cyrovio.dsp.ByteUtils;
import cyrovio.dsp.DspService;
import cyrovio.dsp.Frame;
import cyrovio.command.BleConnection;
import cyrovio.command.BleListener;

/**
 * 蓝牙管理类
 */
public class BleManager implements BleConnection {
    /**
     * Set to the DspService passed in, and used to send broadcasts and as the context for
     * connectGatt.
     */
    private Context context;
    /**
     * The service's handler; scan, discovery and close timeouts are posted to and removed from it.
     */
    Handler handler;

    /**
     * Callback that setGattState calls after each real change of connectionState.
     */
    public interface GattStateListener {
        void onStateChanged(int state);
    }

    // GATT state: 0 disconnected, 1 connecting, 3 ready to send, 4 disconnecting
    private int connectionState = 0;

    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;
    private boolean scanning;
    /**
     * When true, the legacy startLeScan/stopLeScan API is used on every SDK level.
     */
    boolean forceLegacyScan = false;
    BluetoothLeScanner bluetoothLeScanner;
    /**
     * When true, scans report only devices that advertise a service UUID.
     */
    boolean filterServiceUuid = true;
    /**
     * Posted when a scan starts and removed by stopScan, so a pending timeout never outlives an
     * explicit stop.
     */
    Runnable scanTimeout = new StopScanRunnable(this);
    private BluetoothAdapter.LeScanCallback legacyScanCallback = new LegacyScanCallback(this);
    @SuppressLint("NewApi")
    ScanCallback scanCallback = new ModernScanCallback(this);

    public String adapterAddress, adapterName;
    // Connect state: 0 disconnected, 2 connecting, 3 connected
    public byte btConnectState = 0;
    /**
     * Device resolved from the address given to connect.
     */
    BluetoothDevice remoteDevice;
    /**
     * Non-null from a started connectGatt until closeGatt; most GATT helpers return early or
     * report failure while it is null.
     */
    BluetoothGatt bluetoothGatt;
    /**
     * Address of the current GATT attempt; closeGatt sets it back to null.
     */
    private String remoteAddress;
    private BluetoothGattCallback gattCallback = new GattCallback(this);
    Runnable closeGattTask = new WaitDisconnectTimeoutRunnable(this);
    Runnable discoveryTimeoutTask = new DiscoveryTimeoutRunnable(this);
    /**
     * Default listener set at construction; setGattState calls it on each state change.
     */
    private GattStateListener gattStateListener = new EmptyStateListener(this);
    /**
     * Target of every queued write; enableNotification looks it up, and writes fail while it is
     * null.
     */
    BluetoothGattCharacteristic writeCharacteristic;
    boolean connectEnabled = true;
    /**
     * Address reported with connect-state broadcasts; setConnectState clears it when the state
     * becomes 0.
     */
    String connectedAddress;
    DspService service;
    BleListener listener;

    public BleManager(DspService service) {
        this.service = service;
        this.context = service;
        this.handler = service.handler;
    }

    /**
     * Returns 0 when the notification descriptor write was started, 1 when the service is not
     * found, and 2 when the descriptor write could not be started. Notifications are enabled
     * locally first, then the client configuration descriptor is written. The write characteristic
     * is looked up no matter what the descriptor write returns.
     */
    final int enableNotification(String serviceUuid, String charaUuid, String descUuid, String writeCharaUuid) {
        logServices();

        BluetoothGattService service = getGattService(UUID.fromString(serviceUuid));

        if (service == null) {
            Log.w("BleManager", "service is null");
            return 1;
        }

        BluetoothGattCharacteristic charact = service.getCharacteristic(UUID.fromString(charaUuid));
        int dataProp = charact.getProperties();
        Log.i("BleManager", "charaProp:" + dataProp);
        setNotify(charact, true);
        byte[] byteVal = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE;

        boolean writeDiscriptorReslt = writeDescriptor(charact, UUID.fromString(descUuid), byteVal);
        Log.i("BleManager", "writeDiscriptor result:" + writeDiscriptorReslt);
        writeCharacteristic = service.getCharacteristic(UUID.fromString(writeCharaUuid));

        if (writeDiscriptorReslt) {
            return 0;
        }
        return 2;
    }

    /**
     * Calls the hidden BluetoothDevice.removeBond method by reflection; any failure is only
     * logged.
     */
    private void removeBond(BluetoothDevice device) {

        try {
            Method removeBond = device.getClass().getMethod("removeBond");
            removeBond.invoke(device);
        } catch (Exception ex) {
            Log.e("BleManager", ex.getMessage());
        }

    }

    void handleDescriptorRead(BluetoothGattDescriptor descriptor) {
        UUID charaUuid = descriptor.getUuid();

        byte[] value = descriptor.getValue();
        if (value == null)
            return;

    }

    /**
     * Going to state 0 from connecting (2) or connected (3) also tears down the GATT link. The
     * broadcast happens only on a real change, and for state 0 it carries a null address.
     */
    private void setConnectState(byte state) {
        Log.i("BleManager", "setBtConnectState,state:" + BtConstants.stateToString(state));
        if (state == 0) {
            // Trace: closeGatt sets the GATT state to 0, which calls this with 0. disconnectGatt
            // then runs again, but bluetoothGatt is already null, so it returns after removing the
            // discovery timeout.
            if (btConnectState == 2 ||
                    btConnectState == 3) {
                disconnectGatt(false);
            }
        }
        if (state == 0) {
            connectedAddress = null;
        }
        if (btConnectState != state) {
            btConnectState = state;
            service.broadcastConnectState(state, connectedAddress);
        }
    }

    /**
     * Notified bytes are passed on only while the reported state is connected (3); otherwise they
     * are logged and dropped.
     */
    void handleCharacteristicChanged(BluetoothGattCharacteristic characteristic) {

        UUID charaUuid = characteristic.getUuid();

        byte[] value = characteristic.getValue();
        if (value == null)
            return;
        Log.i("BleManager", "ble receivedStr:" + ByteUtils.toHexList(value, value.length));
        if (btConnectState != 3) {
            Log.e("BleManager", "give up,receivedStr:" + ByteUtils.toHexList(value, value.length));
            return;
        }


        if (listener != null) {
            listener.onDataReceived(value, value.length);
        }
    }


    // Splits the payload into 20-byte chunks and wakes the send thread
    private void enqueuePacket(Frame packet) {
        byte[] payload = packet.payload;
        int left_len = payload.length;
        int left_start = 0;
        while (left_len > 0) {
            if (left_len > 20) {
                byte[] dst_array = new byte[20];
                System.arraycopy(payload, left_start, dst_array, 0, 20);
                enqueueBytes(dst_array);
                left_len -= 20;
                left_start += 20;
            } else {
                if (left_start == 0) {
                    enqueueBytes(payload);
                } else {
                    byte[] dst_array = new byte[left_len];
                    System.arraycopy(payload, left_start, dst_array, 0, left_len);
                    enqueueBytes(dst_array);
                }
                break;
            }
        }
        // Wakes a SendThread that is waiting on sendLock, so it tries the new chunks at once.
        synchronized (sendLock) {
            sendLock.notifyAll();
        }
    }


    /**
     * Only a real change has effect. The new value is written under sendLock so SendThread's check
     * in sendNextQueued sees it. Then the broadcast is sent, the listener is told, and the value
     * is mapped to btConnectState.
     */
    void setGattState(int newState) {
        if (connectionState != newState) {
            synchronized (sendLock) {
                connectionState = newState;
            }
            Intent intent = new Intent("cyrovio.dsp.ACTION_GATT_STATE");
            intent.putExtra("state", connectionState);
            context.sendBroadcast(intent);

            if (gattStateListener != null) {
                gattStateListener.onStateChanged(newState);
            }

            onGattStateChanged(newState);
        }
    }

    final void notifyDiscoveryFailed() {
        Intent intent = new Intent("cyrovio.dsp.ACTION_GATT_DISCOVERY_FAIL");
        context.sendBroadcast(intent);
    }

    SendThread sendThread;
    boolean destroyed, paused;

    /**
     * Creates the send thread only when none exists, so repeated initialize calls start one thread
     * at most.
     */
    final void startSendThread() {
        if (sendThread == null) {
            destroyed = false;
            sendThread = new SendThread();
            sendThread.start();
        }
    }

    /**
     * Logs every discovered service with its characteristics, their properties and permissions,
     * and each descriptor's cached value; null entries are skipped.
     */
    private void logServices() {

        List<BluetoothGattService> serviceList = getServices(false);

        if (serviceList == null) {
            Log.e("BleManager", "servicelist is null");
            return;
        }

        for (BluetoothGattService gattService : serviceList) {

            if (gattService == null) {
                Log.w("BleManager", "gattService is null");
                continue;
            }

            String serviceUuid = gattService.getUuid().toString();
            Log.w("BleManager", "service uuid:" + serviceUuid);

            List<BluetoothGattCharacteristic> charactList = gattService.getCharacteristics();
            for (BluetoothGattCharacteristic characteristic : charactList) {

                if (characteristic == null) {
                    Log.w("BleManager", "characteristic is null");
                    continue;
                }

                Log.w("BleManager", "..charact_uuid:" + characteristic.getUuid().toString());
                Log.w("BleManager", "..charaProp:" + characteristic.getProperties());
                Log.w("BleManager", "..charaPermission:" + characteristic.getPermissions());

                //log descriptors
                List<BluetoothGattDescriptor> descList = characteristic.getDescriptors();

                if (descList == null) {
                    Log.w("BleManager", "..descriptors is null");
                    continue;
                }

                for (BluetoothGattDescriptor descriptor : descList) {
                    if (descriptor == null) {
                        Log.w("BleManager", "....descriptor is null");
                        continue;
                    }
                    String descriptorUuid = descriptor.getUuid().toString();
                    Log.w("BleManager", "....descript_uuid:" + descriptorUuid);
                    byte[] value = descriptor.getValue();
                    if (value == null) {
                        Log.w("BleManager", "....descript_value is null");
                        continue;
                    }
                    Log.w("BleManager", "....descript_value:" + ByteUtils.toHexList(value, value.length));
                }
            }
        }
    }

    /**
     * Guards sendQueue, sendRetryCount and the write of connectionState. SendThread waits on it,
     * and enqueuePacket, onGattStateChanged and destroy wake it.
     */
    Object sendLock = new Object();
    private LinkedList<byte[]> sendQueue = new LinkedList<>();
    /**
     * Counts back-to-back failed writes of the chunk at the head of the queue; a success, a
     * give-up or a disconnect resets it.
     */
    int sendRetryCount;

    // Returns 0 to wait, a negative value after a failed write, otherwise the remaining queue size
    private int sendNextQueued() {
        // Runs with sendLock held; Java monitors are reentrant, so the call from SendThread, which
        // already holds the lock, does not block.
        int remaining = 0;
        synchronized (sendLock) {

            if (sendQueue.size() == 0) {
                Log.i("BleManager", "return, mSendList.size:" + sendQueue.size());
                return 0;
            }

            byte[] byteValue = sendQueue.getFirst();

            // The head chunk stays queued while the link is not ready, so it is sent after the
            // GATT state reaches 3.
            if (connectionState != 3) {
                Log.i("BleManager", "return, mBleConnectionState:" + connectionState);
                return 0;
            }
            if (writeCharacteristic != null) {
                writeCharacteristic.setValue(byteValue);
            }
            // Returns whether the platform started the write, not whether the device received it.
            boolean result = writeCharacteristic(writeCharacteristic);

            if (DspService.debugEnabled) {
                Log.i("BleManager", "sendBleData,result:" + result + ",data:" + ByteUtils.toHexList(byteValue, byteValue.length));
            } else {
                if (!result) {
                    Log.i("BleManager", "sendBleData,result:" + result + ",data:" + ByteUtils.toHexList(byteValue, byteValue.length));
                }
            }

            // The chunk leaves the queue only after a successful write, so a failed write is
            // retried with the same bytes.
            if (result) {
                sendRetryCount = 0;
                sendQueue.removeFirst();
                remaining = sendQueue.size();
            } else {
                remaining = -1;
                // Trace: the first and second failures report state 16 and return -1, so the
                // thread sleeps 10 ms and retries. The third failure reports 11, resets the count
                // and returns 0, so the thread waits. The chunk stays at the head until the next
                // wake-up.
                sendRetryCount++;
                Log.e("BleManager", "result:" + result + " mSendCnt:" + sendRetryCount);
                if (sendRetryCount < 3) {
                    notifyStateChanged((byte) 16);
                } else {
                    notifyStateChanged((byte) 11);
                    sendRetryCount = 0;
                    return 0;
                }

            }
            return remaining;
        }
    }

    /**
     * Adds one chunk to the tail of the queue without waking the send thread; enqueuePacket does
     * the wake-up after adding all chunks.
     */
    public void enqueueBytes(byte[] data) {
        synchronized (sendLock) {
            if (sendQueue != null) {
                sendQueue.add(data);
            }
        }
    }

    /**
     * The send thread is woken here, so it sees destroyed and ends.
     */
    @Override
    public void destroy() {
        Log.i("BleManager", "destroy");
        // Starts the GATT teardown before the send thread is stopped.
        disconnectGatt(false);
        destroyed = true;
        synchronized (sendLock) {
            sendLock.notifyAll();
        }
        if (sendThread != null) {
            // Clearing the reference lets a later startSendThread create a new thread.
            sendThread = null;
        }
    }

    @Override
    public void setListener(BleListener listener) {
        this.listener = listener;
    }

    @Override
    public void sendPacket(Frame packet) {
        enqueuePacket(packet);
    }

    @Override
    public void onAclDisconnected(Intent intent) {
        Log.i("BleManager", "ACTION_ACL_DISCONNECTED,mBtConnectState:" + btConnectState);

        // Only a connected link is handled, and only when the ACL drop is for the connected
        // address. Passing true closes the GATT at once instead of waiting for the delayed close.
        if (btConnectState == 3) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (device == null) {
                return;
            }
            String address = device.getAddress();
            if (address != null && address.equals(connectedAddress)) {
                disconnectGatt(true);
            }
        }
    }

    @Override
    public byte getBtConnectState() {
        return this.btConnectState;
    }

    @Override
    public boolean isBluetoothEnabled() {
        if (bluetoothAdapter == null) {
            return false;
        }
        return bluetoothAdapter.isEnabled();
    }

    /**
     * A bond event for another address is ignored. Bonding finished while btConnectState is 1
     * leads to connect for the same address. Losing the bond resets the state to disconnected.
     */
    @Override
    public void onBondStateChanged(Intent intent) {
        int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE,
                BluetoothDevice.BOND_NONE);

        BluetoothDevice device = intent
                .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        if (device == null) {
            return;
        }
        String address = device.getAddress();
        if (address != null) {
            if (address.equals(connectedAddress)) {
                Log.i("BleManager", "ACTION_BOND_STATE_CHANGED,state" + state);
                if (state == BluetoothDevice.BOND_BONDED) {

                    if (btConnectState == 1) {
                        connect(connectedAddress);
                    }
                } else if (state == BluetoothDevice.BOND_NONE) {
                    setConnectState((byte) 0);
                }
            }
        }
    }

    @Override
    public void stopScan() {
        // The scanning flag and pending timeout are cleared before the adapter checks.
        // setScanning is reached only when the adapter is on.
        scanning = false;
        handler.removeCallbacks(scanTimeout);
        if (bluetoothAdapter == null) {
            return;
        }
        if (!bluetoothAdapter.isEnabled()) {
            return;
        }
        // Stops the same scanner type that startScan chose, based on the same flag and SDK check.
        if (forceLegacyScan || Build.VERSION.SDK_INT < 21) {
            bluetoothAdapter.stopLeScan(legacyScanCallback);
        } else {
            if (bluetoothLeScanner != null) {
                bluetoothLeScanner.stopScan(scanCallback);
            }
        }

        // Reports false, because scanning was cleared above.
        service.setScanning(scanning);
    }

    @Override
    public boolean initialize() {
        // Get a reference to BluetoothAdapter through BluetoothManager.
        if (bluetoothManager == null) {
            bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager == null) {
                Log.e("BleManager", "Unable to initialize BluetoothManager.");
                return false;
            }
        }

        bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null) {
            Log.e("BleManager", "Unable to obtain a BluetoothAdapter.");
            return false;
        }

        adapterAddress = bluetoothAdapter.getAddress();
        adapterName = bluetoothAdapter.getName();
        startSendThread();

        return true;
    }

    @Override
    public boolean startScan(int timeoutMillis) {
        if (bluetoothAdapter == null) {
            return false;
        }
        if (!bluetoothAdapter.isEnabled()) {
            return false;
        }

        scanning = true;

        if (forceLegacyScan) {
            if (filterServiceUuid) {
                // The forced legacy branch filters on this literal UUID, while the other two
                // branches filter on BtConstants.SERVICE_UUID.
                UUID[] services = new UUID[]{UUID.fromString("0000180d-0000-1000-8000-00805f9b34fb")};
                bluetoothAdapter.startLeScan(services, legacyScanCallback);
            } else {
                bluetoothAdapter.startLeScan(legacyScanCallback);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            Log.i("BleManager", "use new scan api");
            bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();

            if (!filterServiceUuid) {
                bluetoothLeScanner.startScan(scanCallback);
            } else {
                final ParcelUuid parcelUuid = ParcelUuid.fromString(BtConstants.SERVICE_UUID);
                ScanFilter.Builder builder = new ScanFilter.Builder();
                builder.setServiceUuid(parcelUuid);

                final List<ScanFilter> filters = new ArrayList<>();
                filters.add(builder.build());

                ScanSettings.Builder builder2 = new ScanSettings.Builder();
                // Balanced mode trades scan latency against power use.
                builder2.setScanMode(ScanSettings.SCAN_MODE_BALANCED);
                final ScanSettings settings = builder2.build();

                if (bluetoothLeScanner != null) {
                    bluetoothLeScanner.startScan(filters, settings, scanCallback);
                }
            }
        } else {
            Log.i("BleManager", "use old scan api");
            if (filterServiceUuid) {
                final UUID[] filters = new UUID[]{UUID.fromString(BtConstants.SERVICE_UUID)};
                bluetoothAdapter.startLeScan(filters, legacyScanCallback);
            } else {
                bluetoothAdapter.startLeScan(legacyScanCallback);
            }
        }

        // Passing -1 selects the default timeout; any other value is used as given, in
        // milliseconds.
        if (timeoutMillis == -1) {
            timeoutMillis = 15000; // 15秒
        }

        service.handler.postDelayed(scanTimeout, timeoutMillis);

        service.setScanning(scanning);

        return true;
    }

    /**
     * Writes only to a characteristic that has the write or write-without-response property. The
     * value must already be set on the characteristic. Returns false when the GATT or the
     * characteristic is null or the property is missing.
     */
    public boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        boolean result = false;
        String tip;
        if (bluetoothGatt != null && characteristic != null) {
            int properties = characteristic.getProperties();
            if ((properties & BluetoothGattCharacteristic.PROPERTY_WRITE) != 0 ||
                    (properties & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) != 0) {
                result = bluetoothGatt.writeCharacteristic(characteristic);

            } else {
                tip = "writeCharacteristic,false,no  PROPERTY_WRITE,properties:" + properties;
                Log.d("BleManager", tip);
            }

        } else {

            tip = "writeCharacteristic,gatt is null:" + (bluetoothGatt == null) +
                    " characteristic is null:" + (characteristic == null);

            Log.d("BleManager", tip);

        }
        return result;
    }

    /**
     * Sets the descriptor's value and then asks the GATT to write it. Returns false when there is
     * no GATT or the characteristic lacks that descriptor.
     */
    public boolean writeDescriptor(BluetoothGattCharacteristic characteristic,
                                   UUID descUuid, byte[] value) {
        String tip;
        if (bluetoothGatt == null) {
            tip = "writeDiscriptor,no mBluetoothGatt";
        } else {
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(descUuid);
            if (descriptor != null) {
                descriptor.setValue(value);
                Log.i("BleManager", "writeDiscriptor");
                return bluetoothGatt.writeDescriptor(descriptor);
            } else {
                tip = "writeDiscriptor,no descriptor";
            }
        }
        Log.i("BleManager", tip);
        return false;
    }

    /**
     * Turns on local notification delivery only; the remote side is turned on by the descriptor
     * write in enableNotification.
     */
    public void setNotify(BluetoothGattCharacteristic characteristic, boolean enable) {
        if (bluetoothAdapter == null || bluetoothGatt == null) {
            Log.w("BleManager", "BluetoothAdapter not initialized");
            return;
        }
        boolean result = bluetoothGatt.setCharacteristicNotification(characteristic, enable);
        Log.i("BleManager", "setCharacteristicNotification reslt:" + result);
    }

    /**
     * The log flag is ignored; the list comes straight from the GATT, or is null when none is
     * open.
     */
    public List<BluetoothGattService> getServices(boolean log) {
        if (bluetoothGatt == null) {
            return null;
        }

        return bluetoothGatt.getServices();
    }

    public BluetoothGattService getGattService(UUID uuid) {
        if (bluetoothGatt == null) {
            return null;
        }

        return bluetoothGatt.getService(uuid);
    }

    public void notifyStateChanged(byte state) {
        if (listener != null) {
            listener.onStateChanged(state);
        }
    }

    /**
     * Maps GATT state 3 to connected and wakes the send thread so queued chunks go out. Maps 0 to
     * disconnected. States 1 and 4 leave btConnectState unchanged.
     */
    public void onGattStateChanged(int newState) {

        if (newState == 3) {
            setConnectState((byte) 3);
            synchronized (sendLock) {
                sendLock.notifyAll();
            }
        } else if (newState == 0) {
            setConnectState((byte) 0);
        }
    }


    @Override
    public boolean connect(String address) {
        Log.i("BleManager", "connect,address" + address);
        if (bluetoothAdapter == null) {
            return false;
        }
        if (!bluetoothAdapter.isEnabled()) {
            return false;
        }

        if (address == null) {
            return false;
        }

        if (connectionState != 0) {
            Log.d("BleManager", "mBleConnectionState:" + connectionState + " mRemoteDeviceAddress:" + remoteAddress);
            return false;
        }

        if (scanning) {
            stopScan();
        }

        remoteDevice = bluetoothAdapter.getRemoteDevice(address);

        if (remoteDevice == null) {
            Log.w("BleManager", "Device not found.  Unable to connect.");
            return false;
        }

        // A connect already in progress to the same address counts as success. Another address
        // cancels the pending connect and returns false.
        if (btConnectState == 2) {
            if (address.equals(connectedAddress)) {
                return true;
            } else {
                disconnectGatt(false);
                return false;
            }
        }

        // Directly connect to the device, so we are setting the autoConnect parameter to false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            bluetoothGatt = remoteDevice.connectGatt(context, false, gattCallback,
                    BluetoothDevice.TRANSPORT_LE);
        } else {
            bluetoothGatt = remoteDevice.connectGatt(context, false, gattCallback);
        }
        Log.d("BleManager", "Trying to create a new connection.");
        // Set before setConnectState so the connecting broadcast carries this address.
        connectedAddress = address;

        setConnectState((byte) 2);

        remoteAddress = address;
        setGattState(1);

        return true;
    }

    @Override
    public void disconnectGatt(boolean deviceDisconnected) {

        Log.i("BleManager", "disconnect,directClose:" + deviceDisconnected + " mBleConnectionState:" + connectionState);
        if (bluetoothAdapter == null) {
            Log.w("BleManager", "BluetoothAdapter not initialized");
            return;
        }

        // The discovery timeout is removed even when no GATT exists, so it cannot fire after a
        // disconnect.
        handler.removeCallbacks(discoveryTimeoutTask);

        if (bluetoothGatt == null) {
            Log.w("BleManager", "mBluetoothGatt not initialized");
            return;
        }

        if (connectionState != 4 && connectionState != 0) {
            if (connectionState == 1 || connectionState == 2 || connectionState == 3) {
                setGattState(4);
                Log.i("BleManager", "mBluetoothGatt.disconnect");
                handler.postDelayed(closeGattTask, 300);
                bluetoothGatt.disconnect();

                synchronized (sendLock) {
                    paused = false;
                    sendQueue.clear();
                    sendRetryCount = 0;
                }
            }
        }
        if (deviceDisconnected) {
            closeGatt();
        }
    }

    public void disconnect() {
        disconnectGatt(false);
    }

    /**
     * Releases the GATT, clears the attempt address and moves the state to 0. Through
     * onGattStateChanged this also reports disconnected. The queue is then emptied as in
     * disconnectGatt.
     */
    public void closeGatt() {
        if (bluetoothGatt == null) {
            return;
        }

        Log.i("BleManager", "close");
        bluetoothGatt.close();
        bluetoothGatt = null;
        remoteAddress = null;
        setGattState(0);

        synchronized (sendLock) {
            paused = false;
            sendQueue.clear();
            sendRetryCount = 0;
        }
    }

    @Override
    public String getDeviceName(String address) {
        if (bluetoothAdapter == null) {
            return null;
        }
        if (!bluetoothAdapter.isEnabled()) {
            return null;
        }
        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
        return device.getName();
    }

    @Override
    public void unpairDevices() {
        if (bluetoothAdapter != null) {
            Set<BluetoothDevice> PairedDevices = bluetoothAdapter.getBondedDevices();

            for (BluetoothDevice device : PairedDevices) {
                String deviceName = device.getName();
                if (deviceName == null)
                    continue;
                if (deviceName.indexOf("DSP") != -1) {
                    Log.i("BleManager", "unpairDevice: " + deviceName + device.getAddress());
                    removeBond(device);
                }
            }
        }
    }

    @Override
    public void onAdapterStateChanged(Intent intent) {
        // -1 is the default when the intent has no state extra; only STATE_OFF changes anything
        // here.
        final int state = intent
                .getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
        Log.i("BleManager", "ACTION_STATE_CHANGED:" + state);
        if (state == BluetoothAdapter.STATE_OFF) {
            setConnectState((byte) 0);
        }
    }

    /**
     * Loops until destroyed is set. It sends the next chunk while holding sendLock and waits when
     * there is nothing to do. After a send attempt it pauses 5 ms after a success and 10 ms after
     * a failure.
     */
    class SendThread extends Thread {

        @Override
        public void run() {
            destroyed = false;
            while (!destroyed) {
                synchronized (sendLock) {
                    int sendResult = sendNextQueued();
                    if (sendResult == 0) {
                        try {
                            if (DspService.debugEnabled) {
                                Log.i("BleManager", "SendThread,try to wait,mSendList.size:" + sendQueue.size());
                            }
                            // wait releases sendLock, so other threads can queue data or change
                            // state while this thread is idle.
                            sendLock.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            // An interrupt reports state 12 while waiting or 13 while sleeping,
                            // and clears sendThread, but the loop still runs until destroyed is
                            // set.
                            notifyStateChanged((byte) 12);
                            sendThread = null;
                        }
                    } else {
                        try {
                            if (sendResult < 0) {
                                Thread.sleep(10);
                            } else {
                                Thread.sleep(5);
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            notifyStateChanged((byte) 13);
                            sendThread = null;
                        }
                    }
                }
            }
        }
    }

}
