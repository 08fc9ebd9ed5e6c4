package cyrovio.dsp;

/**
 * Posted as the acknowledgement deadline; when it runs, the protocol handler handles the timeout.
 */
class PollRunnable implements Runnable {
    final DspProtocolHandler owner;

    PollRunnable(DspProtocolHandler protocolHandler) {
        owner = protocolHandler;
    }

    @Override
    public void run() {
        owner.onAckTimeout();
    }
}
