/*
 * Scheduled task that logs and then calls the manager's stopScan; it keeps no state besides that
 * manager.
 */
package cyrovio.jsdsp.ble;

import android.util.Log;

/**
 * 停止扫描定时任务
 */
class StopScanRunnable implements Runnable {
    final BleManager bleManager;

    StopScanRunnable(BleManager bleManager) {
        this.bleManager = bleManager;
    }

    @Override
    public void run() {
        Log.i("BleManager", "stopScanRunnable");
        bleManager.stopScan();
    }
}
