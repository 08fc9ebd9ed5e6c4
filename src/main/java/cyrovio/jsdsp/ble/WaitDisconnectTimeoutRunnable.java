/*
 * Fallback task that logs and closes the manager's GATT directly, without reporting a failure or
 * calling disconnect first.
 */
package cyrovio.jsdsp.ble;

import android.util.Log;

/**
 * 等待断开连接超时任务
 */
class WaitDisconnectTimeoutRunnable implements Runnable {

    final BleManager bleManager;

    WaitDisconnectTimeoutRunnable(BleManager bleManager) {
        this.bleManager = bleManager;
    }

    @Override
    public void run() {
        Log.w("BleManager", "mWaitDisconnectTimeoutRunnable,close");
        bleManager.closeGatt();
    }
}
