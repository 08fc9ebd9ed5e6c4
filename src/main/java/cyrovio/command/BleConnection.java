package cyrovio.command;

import android.content.Intent;

import cyrovio.dsp.Frame;

/**
 * Abstracts the BLE link. Incoming data and state changes reach the listener given to setListener,
 * and getBtConnectState reports the state as a byte.
 */
public interface BleConnection {

	void setListener(BleListener listener);

	void sendPacket(Frame frame);

	boolean isBluetoothEnabled();

	byte getBtConnectState();

	boolean initialize();

	boolean startScan(int timeoutMillis);

	void stopScan();

	boolean connect(String address);

	void disconnect();

	void disconnectGatt(boolean deviceDisconnected);

	void unpairDevices();

	void destroy();

	void onBondStateChanged(Intent intent);

	void onAdapterStateChanged(Intent intent);

	void onAclDisconnected(Intent intent);

	String getDeviceName(String address);
}
