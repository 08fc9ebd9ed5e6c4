/*
 * Owns the Bluetooth link for DspService: it builds the driver, forwards scan, connect and
 * disconnect requests to it, and listens for system Bluetooth broadcasts from construction until
 * release. Most methods check for a null driver first and then answer false, null or nothing.
 * Retry state lives here, but the service handler's MSG_TRY_CONNECT case reads and advances it,
 * and disconnectGatt switches it off.
 */
package cyrovio.dsp;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.util.Log;

import cyrovio.jsdsp.ble.BleManager;
import cyrovio.command.BleConnection;
import cyrovio.command.BleListener;

public class BtManager {
    public static final String TAG = "BtManager";
    /**
     * DspServiceHandler advances this before each retry and compares it with maxTryCount; nothing
     * in this class resets it.
     */
    public byte tryConnectCount;
    public byte maxTryCount=5;
    /**
     * The retry case of DspServiceHandler reads this gate; disconnectGatt clears it.
     */
    public boolean tryConnectEnabled;
    boolean receiverRegistered;
    EqDataSet config;
    DspService service;
    public BleConnection driver;

    /**
     * Posted 500 ms after initialize tears down an existing driver.
     */
    Runnable  destroyDriverTask=new DelayedDestroyRunnable(this);
    public boolean useBle=true;
    Runnable  retryConnectTask=new ResultRunnable(this);

    /**
     * Registered in the constructor, so broadcasts arrive as soon as a BtManager exists.
     */
    private BroadcastReceiver receiver = new BtEventReceiver(this);


    public BtManager(DspService service,EqDataSet config) {
        this.service=service;
        this.config=config;
        registerReceiver();

    }

    final  boolean connect(){
       // A new BleManager is made only when BLE is in use; otherwise the existing driver is
       // reused. initCommander runs before driver.initialize.
       if(config.isUseBle()){
           driver=new BleManager(service);
       }
       service.initCommander();
       // With BLE off and no earlier driver, this returns false without calling initialize.
       return driver != null && driver.initialize();
    }

    private void registerReceiver() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        service.registerReceiver(receiver, filter);
        // Lets release unregister only once, since unregistering a receiver that is not registered
        // throws.
        receiverRegistered=true;
    }

    public String getDeviceName(String address){
        String result=null;
        if(driver!=null){
            result=driver.getDeviceName(address);
        }
        return result;
    }

    public void setListener(BleListener listener){
        if(driver!=null){
            driver.setListener(listener);
        }
    }

    public void disconnectGatt(boolean value){
        // Retries stop first, so a pending message 6 in the service handler reports the link down
        // instead of retrying.
        tryConnectEnabled=false;
        if(driver!=null){
            driver.disconnectGatt(value);
        }

    }

    public boolean connectSaved(){
        boolean requestResult=false;
        if(driver==null){
            return false;
        }
        // Passes whatever config.getDeviceName returns, and returns the driver's boolean
        // unchanged.
        requestResult=driver.connect(config.getDeviceName());
        return requestResult;
    }

    public boolean startScan(int timeoutMillis){
        boolean requestResult=false;
        if(driver==null){
            return false;
        }
        requestResult=driver.startScan(timeoutMillis);
        return requestResult;
    }

    /**
     * Example: driver state 3, saved name "A", request "B": the else branch calls disconnectGatt,
     * which also disables retries, and returns false. A request for "A" in that state returns true
     * with no new connect.
     */
    public boolean connectDevice(String deviceid,boolean useBle){
        boolean requestResult=false;
        if(driver==null){
            return false;
        }
        this.useBle=useBle;

        int connstate= driver.getBtConnectState();
        // State 0 is the DISCONNECTED label in BtConstants; an empty saved name also forces a
        // fresh connect.
        if(connstate==0|| config.isDeviceNameEmpty()){
            config.setDeviceAddr(deviceid);
            requestResult=driver.connect(deviceid);
        }else{
            if(config.getDeviceName().equals(deviceid)){

                requestResult=true;
            }else{
                disconnectGatt(false);
                requestResult=false;
            }
        }
        return  requestResult;
    }

    /**
     * Returns 0 only when a fresh driver initializes. It returns 1 when an existing driver is torn
     * down, with the follow-up left to destroyDriverTask after 500 ms, or when initialize fails.
     */
    public int initialize(boolean  useBle){
        Log.i(TAG,"initialize,bUseble:"+useBle);
        // This must come before connect, which reads isUseBle to decide whether to build a new
        // BleManager.
        config.setUseBle(useBle);
        if (driver != null) {
            driver.stopScan();
            driver.disconnectGatt(false);
            driver.unpairDevices();
            // The driver field stays set here, so calls made before the delayed task runs still
            // reach the old driver.
            service.handler.postDelayed(destroyDriverTask,500L);
            return 1;
        } else if(connect()){
           return 0;
        }else{
           return 1;
        }

    }
    /**
     * Unregisters first, then destroys the driver but keeps the reference to it.
     */
    public void release(){
        if (receiverRegistered) {
            service.unregisterReceiver(receiver);
            receiverRegistered=false;
        }
        if(driver!=null) {
            driver.destroy();
        }
    }

    public boolean isBluetoothEnabled(){
        boolean result=false;
        if(driver!=null)
        {
            result=driver.isBluetoothEnabled();
        }
        return result;
    }

    public void stopScan(){
        if(driver==null){
            return;
        }
        Log.i(TAG, "stopScan");
        driver.stopScan();
    }
}
