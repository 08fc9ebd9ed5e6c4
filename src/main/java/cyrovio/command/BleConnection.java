package cyrovio.command;

import android.content.Intent;

import cyrovio.dsp.Frame;

/**
 * Abstracts the BLE link. Incoming data and state changes reach the listener given to setListener,
 * and getState reports the state as a byte.
 */
public interface BleConnection {

	void setListener(BleListener listener);

	void setAutoReconnect(boolean reconnect);

	void sendFrame(Frame frame);

	boolean isConnected();

	byte getState();

	void startScan();

	boolean connect(String address);

	void disconnect();

	boolean isScanning();

	void destroy();

	boolean hasFlag(int key);

	void handleBroadcast(Intent intent);

	void handleIntent(Intent intent);

	void handleResult(Intent intent);

	String resolveName(String key);
}
