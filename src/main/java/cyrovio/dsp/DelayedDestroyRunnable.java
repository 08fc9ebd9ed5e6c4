/*
 * Destroys the manager's current BLE driver, clears the manager's reference to it, and schedules
 * the manager's retry-connect task on the service handler 3000 ms later. Without a driver it does
 * nothing.
 */
package cyrovio.dsp;

import cyrovio.command.BleConnection;

class DelayedDestroyRunnable implements Runnable {
    final BtManager owner;

    DelayedDestroyRunnable(BtManager btManager) {
        owner = btManager;
    }

    @Override
    public void run() {
        BleConnection driver = owner.driver;
        if (driver != null) {
            driver.destroy();
            owner.driver = null;
            owner.service.handler.postDelayed(owner.retryConnectTask, 3000L);
        }
    }
}
