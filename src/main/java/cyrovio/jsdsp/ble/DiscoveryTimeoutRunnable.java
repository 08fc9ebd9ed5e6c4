/*
 * Timeout task: when run it logs, has the manager report a discovery failure, then asks it to
 * disconnect.
 */
package cyrovio.jsdsp.ble;

import android.util.Log;

/**
 * 等待服务发现超时任务
 */
class DiscoveryTimeoutRunnable implements Runnable {
    final BleManager bleManager;

    DiscoveryTimeoutRunnable(BleManager bleManager) {
        this.bleManager = bleManager;
    }

    @Override
    public void run() {
        Log.e("BleManager", "WaitDiscoveryTimeout");
        bleManager.notifyDiscoveryFailed();
        bleManager.disconnect();
    }
}
