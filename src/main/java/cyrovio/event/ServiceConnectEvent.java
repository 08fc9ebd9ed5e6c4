/*
 * Event reporting the service connection state: a connected flag, plus the ViewCmdExecutor and
 * EqDataSet that a receiver can use once it is connected. Each field has its own setter and stays
 * false or null until that setter runs.
 */
package cyrovio.event;

import cyrovio.dsp.EqDataSet;
import cyrovio.dsp.ViewCmdExecutor;

public class ServiceConnectEvent {
    boolean connected;
    ViewCmdExecutor executor;
    EqDataSet dataSet;

    public ViewCmdExecutor getExecutor() {
        return executor;
    }

    public void setExecutor(ViewCmdExecutor executor) {
        this.executor = executor;
    }

    public void setDataSet(EqDataSet dataSet) {
        this.dataSet = dataSet;
    }

    public EqDataSet getDataSet() {
        return dataSet;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public boolean isConnected() {
        return connected;
    }
}
