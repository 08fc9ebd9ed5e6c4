/*
 * A GattStateListener whose onStateChanged ignores every state; the stored manager is never read.
 */
package cyrovio.jsdsp.ble;

class EmptyStateListener implements BleManager.GattStateListener {
    final BleManager bleManager;

    EmptyStateListener(BleManager bleManager) {
        this.bleManager = bleManager;
    }

    @Override
    public void onStateChanged(int state) {
    }
}
