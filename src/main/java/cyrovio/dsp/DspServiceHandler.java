/*
 * Runs DspService work on the looper of the thread that built this handler, chosen by msg.what.
 * The cases cover a connect retry for the saved device, a handshake, a parser idle timeout, a
 * link-state byte (5) passed to showErrorToast, a query command, and received bytes (2) unpacked
 * from the message Bundle for parseReceived. The retry case reads and advances counters held by
 * btController.
 */
package cyrovio.dsp;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

class DspServiceHandler extends Handler {
    final DspService service;

    DspServiceHandler(DspService service) {
        super();
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {

        switch (msg.what) {
            default:
                super.handleMessage(msg);
                break;
            case DspService.MSG_TRY_CONNECT:
                Log.i("DspService", "MSG_REQUEST_CONNECT_DELAY,mbEnableTryConnectAgain:"+service.btController.tryConnectEnabled+" mTryConnectCount:"+service.btController.tryConnectCount);
                // Retry the saved device until the retry limit is reached
                if(service.btController.tryConnectEnabled ) {
                    if (service.btController.tryConnectCount < service.btController.maxTryCount) {
                        // The count goes up before connecting, so with maxTryCount 5 attempts run
                        // at counts 0 to 4 and the sixth message reports the link down.
                        service.btController.tryConnectCount ++;
                        // The result of connectSaved is ignored, and this case posts no follow-up
                        // message of its own.
                        service.btController.connectSaved();
                        break;
                    }
                }
                // With no retry left, or retries stopped by a disconnect, the link is reported down.
                service.broadcastConnectState((byte) 0, service.dspState.getDeviceName());
               break;
            case DspService.MSG_DELAY_GET_VOLUME:
                service.beginHandshake();
                break;
            case DspService.MSG_IDLE_TIMEOUT:
                service.onParserIdleTimeout();
                break;
            case 5:
                // arg1 carries the state ChannelEventRelay stored there; the cast back to byte
                // restores it.
                service.showErrorToast((byte)msg.arg1);
                break;
            case DspService.MSG_QUERY_CMD:
                service.runQueryCmd();
                break;
            case 2:
                Bundle bundle = msg.getData();
                // Bundle defaults apply when a key is missing: a null array and a size of 0.
                byte[] rawData = bundle.getByteArray("data");
                int size = bundle.getInt("size");
                service.parseReceived(rawData, size);
                break;

        }
    }
}
