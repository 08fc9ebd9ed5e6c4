/*
 * Gives the service and its config to a ChannelEventRelay, the BleListener that hands link states
 * and received data back to the service.
 */
package cyrovio.dsp;

import cyrovio.command.BleListener;

public class CallbackHub {
    DspService service;
    EqDataSet config;
    public BleListener listener = new ChannelEventRelay(this);


    public CallbackHub(DspService service,EqDataSet config) {
        this.service=service;
        this.config=config;
    }

}
