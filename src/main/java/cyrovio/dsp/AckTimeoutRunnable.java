/*
 * Forwards its run to the owning DspProtocolHandler's onAckTimeout; the owner is fixed at
 * construction and never changes.
 */
package cyrovio.dsp;

/**
 * Posted as the acknowledgement deadline; when it runs, the protocol handler handles the timeout.
 */
class AckTimeoutRunnable implements Runnable {
    final DspProtocolHandler owner;

    AckTimeoutRunnable(DspProtocolHandler protocolHandler) {
        owner = protocolHandler;
    }

    @Override
    public void run() {
        owner.onAckTimeout();
    }
}
