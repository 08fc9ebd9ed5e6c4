/*
 * Runs the manager's connect and broadcasts the boolean result through the service's InitResult
 * intent.
 */
package cyrovio.dsp;

class ResultRunnable implements Runnable {
    final BtManager owner;

    ResultRunnable(BtManager btManager) {
        owner = btManager;
    }

    @Override
    public void run() {
        boolean ok = owner.connect();
        owner.service.broadcastInitResult(ok);
    }
}
