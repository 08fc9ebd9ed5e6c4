package cyrovio.dsp;

import android.os.Message;

import cyrovio.command.BleListener;

/**
 * Link state is handed to the service handler as message 5 with arg1 set to the state. Data goes
 * to the commander as message 2 on the same handler.
 */
class ChannelEventRelay implements BleListener {
    final CallbackHub owner;

    ChannelEventRelay(CallbackHub owner) {
        this.owner = owner;
    }

    @Override
    public void onStateChanged(byte state) {
        Message msg = owner.service.handler.obtainMessage();
        msg.what = 5;
        msg.arg1 = state;
        owner.service.handler.sendMessage(msg);
    }

    @Override
    public void onDataReceived(byte[] data, int size) {
        owner.service.commander.postMessage(data, size);
    }
}
