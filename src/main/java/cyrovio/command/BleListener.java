/*
 * Callback interface through which BLE data and connection-state changes arrive.
 */
package cyrovio.command;

public interface BleListener {

	void onDataReceived(byte[] key,
			int param);

	void onStateChanged(byte state);
}
