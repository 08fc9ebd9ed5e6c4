package cyrovio.dsp;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * Runs service work on this handler's thread, chosen by msg.what. Unknown codes go to the base
 * Handler.
 */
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
            case 6:
                Log.i("DspService", "MSG_REQUEST_CONNECT_DELAY,mbEnableTryConnectAgain:"+service.btController.tryConnectEnabled+" mTryConnectCount:"+service.btController.tryConnectCount);
                // Retry the saved device until the retry limit is reached
                if(service.btController.tryConnectEnabled ) {
                    if (service.btController.tryConnectCount < service.btController.maxTryCount) {
                        service.btController.tryConnectCount ++;
                        service.btController.connectSaved();
                        break;
                    }
                }
                // With no retry left, or retries stopped by a disconnect, the link is reported down.
                service.broadcastConnectState((byte) 0, service.dspState.getDeviceName());
               break;
            case 1:
                service.beginHandshake();
                break;
            case 7:
                service.onParserIdleTimeout();
                break;
            case 5:
                // arg1 was widened from a byte by ChannelEventRelay and is narrowed back here.
                service.showErrorToast((byte)msg.arg1);
                break;
            case 8:
                service.runQueryCmd();
                break;
            case 2:
                Bundle bundle = msg.getData();
                byte[] rawData = bundle.getByteArray("data");
                // "size" is the byte count to write, even though the local is named index.
                int index = bundle.getInt("size");
                service.writeBytes(rawData, index);
                break;

        }
    }
}
