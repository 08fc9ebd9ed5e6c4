/*
 * An Android service that ties together the Bluetooth manager, the protocol handler, the view
 * command executor and the callback hub around one shared EqDataSet, which it takes from
 * DspApplication. Received bytes go through parseReceived into the protocol handler. The receive
 * and handleOpResult methods write device replies into dspState and post update events. appState
 * moves from IDLE to REQUEST_DATA in beginHandshake, then to HANDSHAKED when receiveCmdNum gets 0,
 * to UPDATE in setPendingAddress, and back to IDLE when state 0 is reported. Delayed work runs as
 * handler messages keyed by the MSG_ constants. onCreate builds every collaborator except the
 * protocol handler, which initCommander creates.
 */
package cyrovio.dsp;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import cyrovio.event.BtOpenEvent;
import cyrovio.event.ChannelEvent;
import cyrovio.event.EqParamEvent;
import cyrovio.event.ModeEvent;
import cyrovio.jsdsp.util.grid.Cell;
import cyrovio.jsdsp.util.grid.Grid;
import cyrovio.jsdsp.util.grid.Row;

public class DspService extends Service {
    /*
     *******************************************
     *		private data
     ********************************************
     */
    Context context;
    // 蓝牙连接管理
    BtManager btController;
    /**
     * Stays null until initCommander runs. parseReceived, runQueryCmd, receiveCmdNum and the
     * state-0 path of broadcastConnectState all dereference it.
     */
    DspProtocolHandler commander;
    // 存储数据
    public EqDataSet dspState;
    private ViewCmdExecutor binder;
    /**
     * Controls whether onCreate registers the connect-test receiver and whether try-state
     * broadcasts are sent when a connection ends or a handshake completes.
     */
    public boolean autoReconnect = false;

    /**
     * Set only when state 0 is reported to broadcastConnectState.
     */
    public long lastConnectTime;
    CallbackHub bleHelper;
    /**
     * Holds one of the APP_STATE_ constants. Every change goes through setAppState, so each
     * transition is logged.
     */
    public byte appState;
    /**
     * Queued messages use the MSG_ codes below. onDestroy removes every message and callback still
     * pending.
     */
    public Handler handler = new DspServiceHandler(this);

    /**
     * True while the periodic command-count query is armed. While it is true, runQueryCmd sends a
     * firmware query instead of polling the command queue.
     */
    public boolean queryCmdNumTimer;
    /**
     * Forces exactly one firmware query on the next runQueryCmd, which then clears it.
     * receiveModeList sets it.
     */
    public boolean checkOnce;
    String serviceKey = "cyrovio.jsdsp.py";
    int retryTotal;
    /**
     * Static, so it applies across service instances. It gates the send and lock error toasts and
     * some timer logging.
     */
    public static boolean debugEnabled;
    /**
     * Set when setPendingAddress has to drop a handshaked link before moving to UPDATE.
     */
    boolean tryConnectAgain;
    /**
     * Lets onDestroy unregister the receiver only when registerTestReceiver actually registered
     * it.
     */
    boolean receiverRegistered;
    /**
     * Gates the logging in pollOpList only.
     */
    public static boolean verboseLogging;
    /**
     * Used only to log how long an EQ write took once op 136 with param 1 succeeds.
     */
    public long eqStartTime;
    /**
     * The latest command count passed to receiveCmdNum. resetCmdState sets it back to 0 on
     * disconnect.
     */
    public int cmdNum = 0;

    /**
     * While false, pollOpList and receiveCmdNum never arm the periodic query.
     */
    boolean queryCmdNumEnabled = false;
    public boolean enabled = true;
    /**
     * Delay in milliseconds before the periodic command-count query fires.
     */
    int queryIntervalMs = 8000;
    /**
     * Stored by setPendingAddress, and only while appState is IDLE or HANDSHAKED.
     */
    String pendingAddress;

    // Receiver for the connect-test broadcast
    private BroadcastReceiver connectTestReceiver = new TestEventReceiver(this);
    /**
     * Decides which sync runs after a successful op 136 with param 1: syncEqToOtherChannels when
     * true, syncEqAcrossChannels when false.
     */
    public boolean syncingOthers = false;

    /**
     * Milliseconds to wait before MSG_TRY_CONNECT when a drop during connecting still has retries
     * left.
     */
    static final int DISCONNECT_RECONNECT_DELAY = 1200;

    /*
     *******************************************
     *		methods
     ********************************************
     */
    void parseReceived(byte[] data, int len) {
        // The handler may consume only part of the buffer per call, so offset moves forward by
        // each returned count. The loop ends only when those counts add up to len. For example,
        // with len 20 a return of 8 and then 12 means two calls, at offsets 0 and 8.
        int offset = 0;
        int thisLen;
        // 协议解析器可能一次只处理部分数据
        while (len > 0) {
            thisLen = commander.onDataReceived(data, offset, len);
            offset += thisLen;
            len -= thisLen;
        }
    }

    /**
     * Sent from broadcastConnectState and receiveCmdNum, and only when autoReconnect is set.
     */
    private void broadcastTryState(byte state, byte retryCount) {
        Intent i = new Intent("cyrovio.dsp.btconnectstate");
        i.putExtra("state", state);
        i.putExtra("TryConnectCount", retryCount);
        sendBroadcast(i);
    }

    /**
     * Stage 10 clears the loaded and locked flags, drops the GATT link and posts an EqParamEvent
     * carrying 10. Stages 11, 12 and 16 are always logged but shown as a toast only in debug.
     * Stage 14 always shows a toast. Any other stage is ignored.
     */
    void showErrorToast(byte stage) {
        if (stage == 10) {
            Log.e("DspService", "WAIT_ACK_ERRO");
            dspState.setEqLoaded(false);
            dspState.setSceneLocked(false);
            btController.disconnectGatt(false);
            EqParamEvent samp = new EqParamEvent();
            samp.param = stage;
            EventBus.getDefault().post(samp);
        } else if (stage == 11 || stage == 12 || stage == 16) {
            Log.e("DspService", "erro:" + stage);
            if (!debugEnabled)
                return;
            if (stage == 11) {
                Toast.makeText(context, "BLE_SEND_ERRO", Toast.LENGTH_SHORT)
                        .show();
            } else if (stage == 16) {
                Toast.makeText(context, "BLE_SEND_ERRO_ONCE",
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, "LOCK_WAIT_ERRO", Toast.LENGTH_SHORT)
                        .show();
            }
        } else if (stage == 14) {
            Toast.makeText(context, "SET_GATT_ERRO", Toast.LENGTH_SHORT)
                    .show();
        } else {
            return;
        }

        return;
    }

    private void startCmdTimer(int delay) {
        Log.i("DspService", "start CmdRunnable,time:" + delay);
        // Clearing the pending message first means only one query is ever queued, and each call
        // restarts the delay.
        handler.removeMessages(MSG_QUERY_CMD);
        handler.sendEmptyMessageDelayed(MSG_QUERY_CMD, delay);
    }

    private void cancelCmdTimer() {
        handler.removeMessages(MSG_QUERY_CMD);
        if (debugEnabled)
            Log.i("DspService", "cancle mCmdRunnable");
    }

    private void setAppState(byte state) {
        appState = state;
        String msg = "setAppState,mAppState:" + getAppStateName();
        Log.i("DspService", msg);
    }

    /**
     * Any value outside the four APP_STATE_ constants gives an empty name in the log.
     */
    private String getAppStateName() {
        switch (appState) {
            case DspService.APP_STATE_REQUEST_DATA:
                return "REQUEST_DATA";
            case DspService.APP_STATE_UPDATE:
                return "UPDATE";
            case DspService.APP_STATE_HANDSHAKED:
                return "HANDSHAKED";
            case DspService.APP_STATE_IDLE:
                return "IDLE";
        }

        return "";
    }

    /**
     * Clears the pending query message, the stored count and the armed flag together, so the next
     * session starts with no leftover query.
     */
    private void resetCmdState() {
        cancelCmdTimer();
        cmdNum = 0;
        queryCmdNumTimer = false;
    }

    /**
     * With a pending count, an armed periodic query or checkOnce set, it sends a firmware query.
     * Otherwise it asks the protocol handler to send its next queued op. A return of 0 is then
     * handed to pollOpList as an empty queue, which may re-arm the periodic query. Example: cmdNum
     * 0, nothing armed, pollAndSend returns 0, appState HANDSHAKED and queryCmdNumEnabled set: an
     * 8000 ms query gets queued.
     */
    final void runQueryCmd() {
        if (debugEnabled)
            Log.i("DspService",
                    "mQueryFirmwareCmdRunnable, mCmdNum:" + cmdNum
                            + " mbQueryCmdNumTimer:" + this.queryCmdNumTimer
                            + " mbCheckOnce:" + checkOnce);
        if (cmdNum > 0 || queryCmdNumTimer || checkOnce) {
            if (checkOnce) {
                checkOnce = false;
            }
            queryFirmware();
        } else {
            // This branch is reached with cmdNum at most 0. A negative count sends nothing.
            if (cmdNum == 0) {
                int temp = commander.pollAndSend();
                if (temp == 0)
                    pollOpList(true);
            }
        }
    }

    /**
     * Listens for the connect-test action. The flag records the registration so onDestroy can undo
     * it.
     */
    private void registerTestReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("cyrovio.dsp.btconnect_test");
        registerReceiver(connectTestReceiver, filter);
        receiverRegistered = true;
    }

    /**
     * The state changes first because startParserIdleTimer and the op 128 success path act only in
     * REQUEST_DATA.
     */
    final void beginHandshake() {
        setAppState(APP_STATE_REQUEST_DATA);
        postActiveEvent();
        binder.queryVersion();
    }

    /**
     * Writes the last adjusted band of the selected channel into the grid for the current EQ mode.
     * The grid is created if it is missing.
     */
    private void syncEqAcrossChannels() {
        EqBand eqp = dspState.getBoostParams();
        // 最后调整的那一频段参数
        int changed_band = eqp.getIndex();
        int changed_param = eqp.getType();
        int eqMode = dspState.getEqMode();
        int channelNum = dspState.getChannelCount();
        int maxBands = dspState.getSceneCapacity();
        Grid eqs = dspState.getChannel(eqMode);
        if (eqs == null) {
            eqs = new Grid(channelNum, maxBands);
            dspState.putChannel(eqMode, eqs);
        }

        // 改这个频段的参数
        Cell cell = eqs.getRow(changed_band).getCell(changed_param);
        double p = dspState.getBandByIndex(changed_band).getBand(changed_param).getFrequency();
        // Tag gets the gain and value gets the frequency, the same layout applyChannelValues uses.
        double gain = dspState.getBandByIndex(changed_band).getBand(changed_param).getGain();
        // Both values are doubles rounded to the nearest int with ties going up, so a gain of 2.5
        // is stored as 3.
        cell.setTag((int) Math.round(gain));
        cell.setValue((int) Math.round(p));
    }


    /**
     * Posted when a link drops in the middle of the handshake: not active and not enabled.
     */
    private void postIdleEvent() {
        ModeEvent event = new ModeEvent();
        event.setActive(false);
        event.setEnabled(false);
        EventBus.getDefault().post(event);
    }

    /**
     * Marks the handshake as started. The enabled flag is left at the event's default.
     */
    private void postActiveEvent() {
        ModeEvent event = new ModeEvent();
        event.setActive(true);
        EventBus.getDefault().post(event);
    }

    /**
     * Posted once receiveCmdNum completes the handshake: no longer active, now enabled.
     */
    private void postEnabledEvent() {
        ModeEvent event = new ModeEvent();
        event.setActive(false);
        event.setEnabled(true);
        EventBus.getDefault().post(event);
    }

    /*
     *******************************************
     *		constant data
     ********************************************
     */
    // app 状态
    public static final byte APP_STATE_IDLE = 0;
    /**
     * broadcastConnectState compares these numerically. The only value strictly between IDLE and
     * HANDSHAKED is REQUEST_DATA.
     */
    public static final byte APP_STATE_REQUEST_DATA = 3;
    public static final byte APP_STATE_HANDSHAKED = 4;
    public static final byte APP_STATE_UPDATE = 5;

    /**
     * Message codes for the service handler. MSG_DELAY_GET_VOLUME is queued 500 ms after state 3,
     * and MSG_TRY_CONNECT after a drop that still has retries left.
     */
    static final int MSG_DELAY_GET_VOLUME = 1;
    static final int MSG_TRY_CONNECT = 6;
    static final int MSG_IDLE_TIMEOUT = 7;
    static final int MSG_QUERY_CMD = 8;
    /**
     * Delay in milliseconds used by receiveModeList to start the one-off firmware query.
     */
    static final int DELAY_QUERY_CMD = 50;

    /**
     * Codes 1 through 6 have names. Every other code, 0 included, logs as "unknow".
     */
    public String getEqName(byte i) {
        return i == 1 ? "pop" : i == 2 ? "rock" :
                i == 3 ? "village" : i == 4 ? "jazz" :
                        i == 5 ? "classic" : i == 6 ? "custom" : "unknow";
    }

    /**
     * Stops the pending idle-timeout message. It is called whenever the link reaches state 0.
     */
    public void cancelParserIdleTimer() {
        handler.removeMessages(MSG_IDLE_TIMEOUT);
        Log.i("DspService", "cancle startParserIdleTimer");
    }

    /**
     * Mode 4 changes nothing. Mode 0 turns the light off. Mode 1 turns it on with color mode off.
     * Mode 2 turns it on with color mode on and blink reset to 0. Mode 3 is like 2 but keeps blink
     * as it is. Any other value only turns the light on. Each setter is followed by its post so
     * listeners see every change.
     */
    public void applyLightMode(byte lightMode, byte param) {
        switch (lightMode) {
            case 4:
                break;
            case 0:
                dspState.setLightOn(false);
                dspState.postLightSwitch();
                break;
            case 1:
                dspState.setLightOn(true);
                dspState.postLightSwitch();
                dspState.setColorMode(false);
                dspState.postColorMode();
                break;
            case 2:
                dspState.setLightOn(true);
                dspState.postLightSwitch();
                dspState.setColorMode(true);
                dspState.postColorMode();
                dspState.setBlinkMode((byte) 0);
                dspState.postBlinkMode();
                break;
            case 3:
                dspState.setLightOn(true);
                dspState.postLightSwitch();
                dspState.setColorMode(true);
                dspState.postColorMode();
                break;
            default:
                dspState.setLightOn(true);
                dspState.postLightSwitch();
                break;
        }
    }

    /**
     * Applies the filter to whichever channel is currently selected. updateChannelFilter then
     * posts it because that channel is the selected one.
     */
    public void setSelectedChannelFilter(byte filterType, int cutoffFreq) {
        int channelIndex = dspState.getSelectedScene();
        updateChannelFilter(channelIndex, filterType, cutoffFreq);
    }

    public void broadcastConnectState(byte state, String addr) {
        Log.i("DspService", "broadcastConnectState,state:" + state + " addr:" + addr);
        // State 0 is the teardown case and state 3 the connected case. Other values are only
        // stored and posted.
        if (state == 0) {
            lastConnectTime = System.currentTimeMillis();
            if (dspState.getConnectState() == 2) {
                Log.i("DspService", "mbEnableTryConnectAgain:" + this.btController.tryConnectEnabled + " mTryConnectCount:" + this.btController.tryConnectCount);
                // At state 2 (connecting) with retries left, a reconnect is scheduled and the method
                // returns early. The stored state and address are then not touched.
                if (btController.tryConnectEnabled && this.btController.tryConnectCount < this.btController.maxTryCount) {
                    handler.sendEmptyMessageDelayed(MSG_TRY_CONNECT, DISCONNECT_RECONNECT_DELAY);
                    return;
                }
                if (autoReconnect)
                    broadcastTryState(state, this.btController.tryConnectCount);
            }
        }

        dspState.setConnectState(state);
        dspState.setDeviceAddr(addr);
        String name = "";
        // Only on state 3 is the name looked up and the device added to the scan list, with an
        // rssi of 0. Every other state posts an empty name.
        if (state == 3) {
            name = btController.getDeviceName(addr);
            dspState.addScanResult(name, addr,
                    state, 0);
        }
        dspState.setDeviceChannel(state, addr);
        dspState.postDeviceEvent(state, addr, name);
        dspState.postRecentDevices();
        if (state == 3) {
            // 可以获取了
            handler.sendEmptyMessageDelayed(MSG_DELAY_GET_VOLUME, 500);
        } else if (state == 0) {
            // Teardown on state 0 drops queued ops, the command timer, the idle timer and the
            // pending volume request.
            commander.clearAll();
            resetCmdState();
            cancelParserIdleTimer();
            handler.removeMessages(MSG_DELAY_GET_VOLUME);
            // With the values above, this is true only in REQUEST_DATA, so only a drop during the
            // handshake posts the idle event.
            if (appState < APP_STATE_HANDSHAKED && appState > APP_STATE_IDLE)
                postIdleEvent();
            setAppState(APP_STATE_IDLE);
        }

        if (tryConnectAgain && appState == APP_STATE_UPDATE) {
            setPendingAddress(pendingAddress);
        }
    }

    public void broadcastBtOpenState(int state) {
        Log.i("DspService", "broadcastBtOpenState:" + state);
        BtOpenEvent event = new BtOpenEvent();
        event.setState(state);
        EventBus.getDefault().post(event);
    }

    /**
     * opCode is compared to 128 through 143 as an int. The masked op value is used only for
     * logging.
     */
    public void handleOpResult(int opCode, byte subOp, byte opParam,
                               byte result) {
        int op = opCode & 0xFF;
        String msg = "op:0x" + Integer.toHexString(op) + " subOp:"
                + subOp + " opParam:" + opParam + " rslt:" + result;
        Log.i("DspService", msg);
        // A result of 0 applies the pending change, 1 reposts the stored values so
        // the UI falls back. Any other value is ignored.
        switch (result) {
            case 0:
                // A successful op 128 refreshes the view only during the handshake.
                if (opCode == 128) {
                    if (appState == APP_STATE_REQUEST_DATA) {
                        binder.refresh();
                    }
                } else if (opCode == 129 || opCode == 130
                        || opCode == 131) {
                    // dirtyMask bits: 1 means level, 2 master mute, 8 band enable, 4 band outputs.
                    // Several can be set at once. Example: a mask of 5 applies and posts the
                    // level, then restores the band outputs and posts the band filters.
                    if ((dspState.dirtyMask & 1) == 1) {
                        dspState.applyPendingLevel();
                        dspState.postLevels();
                    }

                    if ((dspState.dirtyMask & 2) == 2) {
                        dspState.applyMasterMute();
                        dspState.postMasterMute();
                    }

                    if ((dspState.dirtyMask & 8) == 8) {
                        dspState.copyBandEnabled();
                        dspState.postBandFilters();
                    }

                    // The break leaves the switch, and nothing follows it in the method, so a
                    // clear bit 4 simply skips the restore below.
                    if ((dspState.dirtyMask & 4) != 4) {
                        break;
                    }

                    dspState.restoreBandOutputs();
                    dspState.postBandFilters();
                } else if (opCode == 139) {
                    dspState.applyLinkMode();
                } else if (opCode == 143) {
                    // The filters are reset before the firmware query so that the query's reply
                    // lands on the reset values.
                    resetFilters(dspState.resetAllChannels);
                    cancelCmdTimer();
                    queryFirmware();
                } else if (opCode == 136) {
                    // Sub-ops of 136: 0 is EQ mode, which also reloads the mode's grid into the
                    // live bands. 1 is a band write. 2 is EQ state. 3 and 5 only query firmware. 4
                    // is band enable.
                    if (opParam == 0) {
                        dspState.applyEqMode();
                        dspState.postEqMode();
                        cancelCmdTimer();
                        queryFirmware();
                        syncEqToChannel();
                    } else if (opParam == 1) {
                        dspState.applyBoost();
                        if (syncingOthers) {
                            syncEqToOtherChannels();
                            Log.i("DspService", "finish syncEQToOtherCh");
                        } else
                            syncEqAcrossChannels();
                        Log.i("DspService", "eq passed tick:" + (System.currentTimeMillis() - eqStartTime));
                    } else if (opParam == 2) {
                        dspState.postEqState(true);
                    } else if (opParam == 3 || opParam == 5) {
                        cancelCmdTimer();
                        queryFirmware();
                    } else if (opParam == 4) {
                        dspState.applyBandEnabled();
                    }
                } else if (opCode == 140) {
                    dspState.applySelectedChannel();
                } else if (opCode == 137) {
                    dspState.applyPendingState();
                } else if (opCode == 142) {
                    dspState.postBandLink(true);
                }
                return;

            case 1:
                // The protocol handler is reset before the toast and before any state is reposted.
                commander.reset();
                msg = "op:" + Integer.toHexString(op)
                        + " OP_RSLT_TYPE_FAIL";
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                // On failure the same dirtyMask bits decide what is reposted. Nothing is applied,
                // so listeners get the stored values back.
                if (opCode == 129 || opCode == 130
                        || opCode == 131) {
                    if ((dspState.dirtyMask & 1) == 1) {
                        dspState.postLevels();
                    }

                    if ((dspState.dirtyMask & 2) == 2) {
                        dspState.postMasterMute();
                    }

                    if ((dspState.dirtyMask & 8) == 8) {
                        dspState.postBandFilters();
                    }

                    if ((dspState.dirtyMask & 4) != 4) {
                        break;
                    }

                    dspState.postBandFilters();
                } else if (opCode == 139) {
                    dspState.postCurrentBand();
                } else if (opCode == 136) {
                    if (opParam == 0)
                        dspState.postEqMode();
                    else if (opParam == 1) {
                        // The band last written is reapplied from the stored model, using the
                        // index and type the boost params hold.
                        EqBand p = dspState.getBoostParams();
                        dspState.applyBandAt(p.getIndex(), p.getType());
                    } else if (opParam == 2) {
                        dspState.postEqState(false);
                    }
                } else if (opCode == 142) {
                    dspState.postBandLink(false);
                }
                return;
        }
    }

    /**
     * filterType 1 to 3 set the EQ chain to 18, 12 or 6, enable EQ and disable boost. Types 4 to
     * 6 do the same for boost. Any other value disables both. cutoffFreq becomes the count of the side
     * that was enabled.
     */
    public void updateChannelFilter(int channel, byte filterType, int cutoffFreq) {
        DspChannel band = dspState.getBandByIndex(channel);
        ChannelState eqSettings = band.getEqSettings();
        ChannelState boost = band.getSettings();

        boolean eqUpdated = false;
        boolean boostUpdated = false;

        switch (filterType) {
            case 1:
                eqSettings.chainType = 18;
                eqUpdated = true;
                break;

            case 2:
                eqSettings.chainType = 12;
                eqUpdated = true;
                break;

            case 3:
                eqSettings.chainType = 6;
                eqUpdated = true;
                break;

            case 4:
                boost.chainType = 18;
                boostUpdated = true;
                break;

            case 5:
                boost.chainType = 12;
                boostUpdated = true;
                break;

            case 6:
                boost.chainType = 6;
                boostUpdated = true;
                break;
        }

        if (eqUpdated) {
            eqSettings.enabled = true;
            eqSettings.count = cutoffFreq;
            boost.enabled = false;
        } else if (boostUpdated) {
            boost.enabled = true;
            boost.count = cutoffFreq;
            eqSettings.enabled = false;
        } else {
            boost.enabled = false;
            eqSettings.enabled = false;
        }

        band.setEqSettings(eqSettings);
        band.setSettings(boost);

        // A change to a channel other than the selected one is stored without posting.
        if (channel == dspState.getSelectedScene()) {
            dspState.postCurrentBand();
        }
    }

    /**
     * Each byte becomes one char, joined by dots: {65, 66} gives "A.B". A null versionBytes still
     * stores and posts an empty version.
     */
    public void receiveVersionReply(int op, byte status, byte[] versionBytes) {
        StringBuilder version = new StringBuilder();
        if (versionBytes != null) {
            int n = versionBytes.length;
            for (int i = 0; i < n; i++) {
                version.append((char) versionBytes[i]);
                if (i != n - 1)
                    version.append('.');
            }
        }
        String versionText = version.toString();
        // The dotted text goes into the device name field, and all device names are reposted.
        dspState.setDeviceName(versionText);
        dspState.postDeviceNames();
    }

    /**
     * numBands selects both the grid row and the channel, not a count. The row length comes from
     * gains.length, so freqs must be at least as long. The live channel model changes only for the
     * current EQ mode.
     */
    public void applyChannelValues(int mode, int numBands, int[] gains, int[] freqs) {
        int maxBands = gains.length;
        int channels = dspState.getChannelCount();
        Grid grid = dspState.getChannel(mode);
        if (grid == null) {
            grid = new Grid(channels, maxBands);
            dspState.putChannel(mode, grid);
        } else {
            // An existing grid is resized to the current channel count and to gains.length before
            // the row is fetched.
            grid.setRowCount(channels);
            grid.setCellsPerRow(maxBands);
        }
        Row row = grid.getRow(numBands);
        for (int i = 0; i < maxBands; i++) {
            Cell cell = row.getCell(i);
            // Cells the grid does not return are skipped. The live-band loop below does no such
            // check.
            if (cell != null) {
                cell.setValue(freqs[i]);
                cell.setTag(gains[i]);
            }
        }
        if (mode == dspState.getEqMode()) {
            DspChannel b = dspState.getBandByIndex(numBands);
            for (int i = 0; i < maxBands; i++) {
                EqBand p = b.getBand(i);
                p.setGain(gains[i]);
                p.setFrequency(freqs[i]);
            }
            // Only the selected channel triggers a repost of the channel data.
            if (numBands == dspState.getSelectedScene())
                dspState.postChannelData();
        }
    }

    public void applyMatrix(int total, int eq_nums, int[][] gain, int[][] freq) {
        // Channels beyond CHANNEL_NUM_MAX are dropped. gain and freq need len rows of at least
        // eq_nums entries each.
        int len = Math.min(total, EqDataSet.CHANNEL_NUM_MAX);
        DspChannel band;
        EqBand eq;

        for (int i = 0; i < len; i++) {
            band = dspState.getBandByIndex(i);
            // Channels with no model are skipped. The others must each have eq_nums bands.
            if (band == null)
                continue;
            for (int j = 0; j < eq_nums; j++) {
                eq = band.getBand(j);
                eq.setGain(gain[i][j]);
                eq.setFrequency(freq[i][j]);
            }
        }
        dspState.postChannelData();
    }

    /**
     * Stores the count and the list, then relies on checkOnce so that the query run 50 ms later is
     * a firmware query rather than a queue poll.
     */
    public void receiveModeList(int modeNum, LinkedList<String> modes) {
        Log.i("DspService", "receiveModeNum:" + modeNum);
        dspState.setPresetIndex(modeNum);
        dspState.setRecentDevices(modes);
        dspState.postRecent();

        checkOnce = true;
        startCmdTimer(DELAY_QUERY_CMD);
    }

    public void receiveVolumes(int masterVolume, boolean masterMute,
                               int[] curChsVol, boolean[] curChsMute) {
        dspState.setOutputLevel(masterVolume);
        dspState.setMasterMute(masterMute);
        dspState.postLevels();
        dspState.postMasterMute();
        int len = Math.min(curChsVol.length, EqDataSet.CHANNEL_NUM_MAX);
        // A length mismatch is only logged; the loop still covers the shorter length, and
        // curChsMute must be at least that long.
        if (curChsVol.length != EqDataSet.CHANNEL_NUM_MAX) {
            Log.e("DspService", "curChsVol.length:" + curChsVol.length
                    + " CHANNEL_NUM_MAX:" + EqDataSet.CHANNEL_NUM_MAX);
        } else
            Log.i("DspService", "curChsVol.length:" + curChsVol.length
                    + " CHANNEL_NUM_MAX:" + EqDataSet.CHANNEL_NUM_MAX);
        for (int i = 0; i < len; i++) {
            // The narrowing cast wraps values above 127. For example, 200 becomes -56.
            dspState.setChannelOutput(i, (byte) curChsVol[i]);
            dspState.setBandEnabled(i, curChsMute[i]);
        }
        dspState.postBandFilters();
    }

    public void receiveChannelLinks(int channelCount, boolean[] links,
                                       boolean[] eqLinks, boolean pipeline) {
        int selectedIndex = dspState.getSelectedScene();
        // links and eqLinks must each hold at least channelCount entries. A ChannelEvent is posted
        // only for the selected channel.
        for (int i = 0; i < channelCount; i++) {
            DspChannel band = dspState.getBandByIndex(i);
            if (band == null)
                continue;
            int channelId = band.getChannelId();
            // The peer index comes from DspChannel.toOddIndex of the channel id. Both kinds of
            // link are set to it, or cleared, independently.
            int peerIndex = DspChannel.toOddIndex(channelId);
            if (links[i]) {
                band.link(peerIndex);
            } else {
                band.unlink();
            }
            if (eqLinks[i]) {
                band.linkEq(peerIndex);
            } else {
                band.unlinkEq();
            }
            if (i == selectedIndex) {
                ChannelEvent event = new ChannelEvent();
                event.setState(channelId, links[i], eqLinks[i]);
                EventBus.getDefault().post(event);
            }
        }
        dspState.setPipeline(pipeline);
        dspState.postPipeline();
    }

    public void receiveVersionText(String version) {
        dspState.setDeviceAddrNew(version);
        dspState.postDeviceNames();
    }

    /**
     * The ids are stored as given, then the EQ reset event is posted.
     */
    public void receiveEqPresetIds(List<Byte> ids) {
        dspState.setProfileIds(ids);
        dspState.postEqReset();
    }

    /**
     * ResultRunnable passes the connect result.
     */
    public void broadcastInitResult(boolean success) {
        Intent i = new Intent("cyrovio.dsp.InitResult");
        i.putExtra("state", success);
        this.sendBroadcast(i);
    }

    public void broadcastScanResult(boolean isBle, String deviceName, String address, int rssi) {
        Log.d("DspService", "broadcastScanResult,name:" + deviceName + " addr:" + address);
        boolean b = dspState.isUseBle();
        // Results whose flag differs from isUseBle are dropped. Events fire only when
        // addScanResult reports a change.
        if (b != isBle)
            return;
        boolean changed = dspState.addScanResult(deviceName, address, (byte) 0,
                rssi);
        if (changed) {
            dspState.postDeviceInfo(isBle, deviceName, address);
            dspState.postRecentDevices();
        }
    }

    public void applyLightState(boolean lightOn, boolean color,
                               boolean random, byte blink, int red,
                               int green, int blue) {
        dspState.setLightOn(lightOn);
        dspState.postLightSwitch();
        dspState.setBlinkMode(blink);
        dspState.postBlinkMode();
        dspState.setColorMode(color);
        dspState.setColorRandom(random);
        dspState.postColorMode();
        // The first argument is always 1 on this path.
        dspState.setRgb((byte) 1, red, green,
                blue);
        dspState.postRgb();
    }

    public void applyBassBoostStates(boolean[] bassBoost) {
        // Entries past CHANNEL_NUM_MAX are dropped. A shorter array leaves the remaining channels
        // as they were.
        int n = Math.min(bassBoost.length, EqDataSet.CHANNEL_NUM_MAX);
        for (int i = 0; i < n; i++) {
            dspState.setBandEnabledSaved(i, bassBoost[i]);
        }
        dspState.postBandEnabled();
    }

    /**
     * The protocol handler is created once and then reused. Its connection is reassigned to the
     * manager's current driver on every call, so it must be called again whenever the driver
     * changes. It must also run before any received data is parsed.
     */
    public void initCommander() {
        // Create protocol/commander and wire to controller/connection
        btController.setListener(bleHelper.listener);
        if (commander == null) {
            commander = new DspProtocolHandler(this);
        }
        commander.setConnection(btController.driver);
        binder.setDeviceLink(commander);
        binder.setListener(bleHelper);
    }

    /**
     * Zero and negative values are ignored. Since num is a byte, values above 127 arrive negative
     * and are ignored too.
     */
    public void setMode(byte num) {
        if (num > 0)
            dspState.setChannelCount(num);
    }

    public void setChannelCount(int count) {
        if (count > 0)
            dspState.setChannelCount(count);
    }

    /**
     * Ignored during UPDATE and REQUEST_DATA, so a second request cannot overwrite a pending one.
     * From HANDSHAKED it drops the GATT link first and sets tryConnectAgain. From IDLE it only
     * switches to UPDATE.
     */
    public void setPendingAddress(String addr) {
        if (appState == APP_STATE_UPDATE) {
            return;
        }
        if (appState == APP_STATE_REQUEST_DATA) {
            return;
        }
        pendingAddress = addr;
        if (appState == APP_STATE_HANDSHAKED) {
            setAppState(APP_STATE_UPDATE);
            tryConnectAgain = true;
            btController.disconnectGatt(false);
        } else
            setAppState(APP_STATE_UPDATE);
    }

    public void setScanning(boolean scanning) {
        dspState.setScanning(scanning);
        dspState.postScanState();
    }

    /**
     * Acts only if a command query is queued. In that case it cancels the query and runs it at
     * once instead of waiting out the delay.
     */
    public void onParserIdleTimeout() {
        if (handler.hasMessages(MSG_QUERY_CMD)) {
            Log.i("DspService", "parserIdleTimeout");
            cancelCmdTimer();
            runQueryCmd();
        }
    }

    public void selectChannel(byte index) {
        // Indexes at or above CHANNEL_NUM_MAX leave the selection unchanged.
        if (index < EqDataSet.CHANNEL_NUM_MAX) {
            dspState.setSelectedScene(index);
        }
    }

    /**
     * A positive count queues a drain 500 ms later. A count of 0 either completes the handshake or
     * decides whether to keep polling. Any new count disarms the periodic query.
     */
    public void receiveCmdNum(int cmdNum) {
        Log.i("DspService", "receiveCmdNum:" + cmdNum);
        this.cmdNum = cmdNum;
        queryCmdNumTimer = false;
        // 将最新的命令数 取出
        if (this.cmdNum > 0)
            startCmdTimer(500);
        if (this.cmdNum == 0) {
            if (appState == APP_STATE_REQUEST_DATA) {

                // runQueryCmd runs while appState is still REQUEST_DATA. If the queue is empty,
                // pollOpList then returns without arming the periodic query, and HANDSHAKED is set
                // only afterwards.
                binder.selectChannel(dspState.getSelectedScene(), true);
                cancelCmdTimer();
                runQueryCmd();
                setAppState(APP_STATE_HANDSHAKED);
                postEnabledEvent();
                if (autoReconnect)
                    broadcastTryState(dspState.getConnectState(), btController.tryConnectCount);
            } else if (appState == APP_STATE_HANDSHAKED) {
                // When the protocol handler still has work, it is pulled at once instead of
                // waiting for the periodic query.
                if (commander.isIdle() == false) {
                    Log.i("DspService", "aaa busy,pulling right now");
                    cancelCmdTimer();
                    runQueryCmd();
                } else if (queryCmdNumEnabled) {
                    queryCmdNumTimer = true;
                    startCmdTimer(queryIntervalMs);
                }
            }
        }
    }

    /**
     * An empty queue with no pending count arms the periodic query, but only in HANDSHAKED and
     * only when enabled. A non-empty queue disarms it, and cancels the queued message when no
     * count is pending.
     */
    public void pollOpList(boolean empty) {
        if (empty) {
            if (verboseLogging)
                Log.i("DspService", "opListPolling,bEmpty:" + empty
                        + " mCmdNum:" + cmdNum);
            if (cmdNum == 0) {
                if (appState != APP_STATE_HANDSHAKED)
                    return;
                if (verboseLogging)
                    Log.i("DspService", "bEnableQueryCmdNumTimer:"
                            + queryCmdNumEnabled);
                if (queryCmdNumEnabled) {
                    queryCmdNumTimer = true;
                    startCmdTimer(queryIntervalMs);
                }
            }
        } else {
            if (queryCmdNumTimer) {
                queryCmdNumTimer = false;
                if (cmdNum == 0)
                    cancelCmdTimer();
            }
        }
    }

    public void queryFirmware() {
        // one time flush
        commander.requestFirmwareQuery();
    }

    /**
     * The mode byte is logged by name, then stored and posted. getEqName does not restrict which
     * values are stored.
     */
    public void setEqSelection(byte i) {
        Log.i("DspService", "eq_cur_selStr:" + getEqName(i));
        dspState.setEqMode(i);
        dspState.postEqMode();
    }

    public void setSceneCount(int count) {
        dspState.setSceneMode(count);
    }

    /**
     * Both settings objects of a channel get a count of 200 and chain type 12. The all-channels
     * form covers getChannelCount channels. Otherwise only the selected channel and its toOddIndex
     * peer are reset, and the peer only if its index is below the count. Nothing is posted here.
     */
    public void resetFilters(boolean allChannels) {
        int n = dspState.getChannelCount();
        if (allChannels) {
            for (int i = 0; i < n; i++) {
                DspChannel band = dspState.getBandByIndex(i);
                ChannelState lowPass = band.getEqSettings();
                ChannelState highPass = band.getSettings();
                lowPass.count = 200;
                lowPass.chainType = 12;
                highPass.count = 200;
                highPass.chainType = 12;
            }
        } else {
            int index = dspState.getSelectedScene();
            DspChannel band = dspState.getBandByIndex(index);
            ChannelState lowPass = band.getEqSettings();
            ChannelState highPass = band.getSettings();
            lowPass.count = 200;
            lowPass.chainType = 12;
            highPass.count = 200;
            highPass.chainType = 12;
            int oddIndex = DspChannel.toOddIndex(index);
            if (oddIndex < n) {
                band = dspState.getBandByIndex(oddIndex);
                lowPass = band.getEqSettings();
                highPass = band.getSettings();
                lowPass.count = 200;
                lowPass.chainType = 12;
                highPass.count = 200;
                highPass.chainType = 12;
            }
        }
    }

    /**
     * Copies the current mode's grid into the live bands; without a grid nothing changes. The grid
     * must have at least getChannelCount rows.
     */
    public void syncEqToChannel() {
        int eqMode = dspState.getEqMode();
        Grid grid = dspState.getChannel(eqMode);

        if (grid == null)
            return;
        int channelNum = dspState.getChannelCount();
        for (int i = 0; i < channelNum; i++) {
            Row row = grid.getRow(i);
            DspChannel currChannel = dspState.getBandByIndex(i);
            int rowLen = row.getSize();

            for (int j = 0; j < rowLen; j++) {
                Cell cell = row.getCell(j);
                // The tag holds the gain and the value holds the frequency, the same layout the
                // grid writers use.
                int f = cell.getTag();
                int value = cell.getValue();
                EqBand bp = currChannel.getBand(j);
                // Bands the channel does not return are skipped, so a row longer than the
                // channel's band list is harmless.
                if (bp != null) {
                    bp.setFrequency(value);
                    bp.setGain(f);
                }

            }
        }
        dspState.postChannelData();
    }

    /**
     * The new maximum is published through the levels event.
     */
    public void setMaxVolume(byte maxVolume) {
        dspState.setOutputLevelMax(maxVolume);
        dspState.postLevels();
    }

    /**
     * Runs only during the handshake. Each call replaces the pending timeout, so the timer
     * measures time since the most recent call.
     */
    public void startParserIdleTimer(int timeout) {
        if (appState != APP_STATE_REQUEST_DATA)
            return;
        Log.i("DspService", "startParserIdleTimer,time:" + timeout);
        handler.removeMessages(MSG_IDLE_TIMEOUT);
        handler.sendEmptyMessageDelayed(MSG_IDLE_TIMEOUT, timeout);
    }

    /**
     * Channels 0 and 1 form one group, and 2 up to getChannelCount form the other. The edited
     * band's frequency and gain are copied to every other channel in the group, and the grid row
     * of every channel in the group, including the edited one, gets the rounded values. Example:
     * band 3 with 6 channels updates live channels 2, 4 and 5 and grid rows 2 through 5.
     */
    public void syncEqToOtherChannels() {
        EqBand eqp = dspState.getBoostParams();
        // 最后调整的那一频段参数
        int changed_band = eqp.getIndex();
        int changed_param = eqp.getType();
        int eqMode = dspState.getEqMode();
        EqBand ebp = dspState.getBandByIndex(changed_band).getBand(changed_param);
        double freq = ebp.getFrequency();
        double gain = ebp.getGain();
        int channelNum = dspState.getChannelCount();
        int maxBands = dspState.getSceneCapacity();
        int start, end;
        // 通道 0、1 为一组，其余通道为另一组
        if (changed_band < 2) {
            start = 0;
            end = 2;
        } else {
            start = 2;
            end = channelNum;
        }
        for (int i = start; i < end; i++) {
            if (i != changed_band) {
                ebp = dspState.getBandByIndex(i).getBand(changed_param);
                if (ebp != null) {
                    ebp.setFrequency(freq);
                    ebp.setGain(gain);
                }
            }
            // The grid is created on the first pass if it is missing. Later passes find it through
            // getChannel.
            Grid eqs = dspState.getChannel(eqMode);
            if (eqs == null) {
                eqs = new Grid(channelNum, maxBands);
                dspState.putChannel(eqMode, eqs);
            }

            // 改这个频段的参数
            Cell cell = eqs.getRow(i).getCell(changed_param);
            int p = (int) Math.round(freq);
            int f = (int) Math.round(gain);

            cell.setTag(f);
            cell.setValue(p);
        }
    }

    /*
     * ********************************** service method ********************************
     */
    @Override
    public IBinder onBind(Intent intent) {
        // Clients bind to the view command executor built in onCreate.
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.context = this;
        // The Application's onCreate runs before this one, so the shared dspState already exists
        // and has its preferences loaded.
        dspState = ((DspApplication) getApplication()).dspState;
        btController = new BtManager(this, dspState);
        binder = new ViewCmdExecutor(this, dspState);
        bleHelper = new CallbackHub(this, dspState);
        // Runs after the executor and callback hub exist. The protocol handler is still absent
        // until initCommander.
        btController.initialize(true);
        if (autoReconnect)
            registerTestReceiver();
    }

    @Override
    public void onDestroy() {
        Log.i("DspService", "onDestroy");
        // Unregisters only when registration actually took place.
        if (receiverRegistered) {
            unregisterReceiver(connectTestReceiver);
            receiverRegistered = false;
        }
        if (btController != null)
            btController.release();
        super.onDestroy();
        // Removes every pending message and callback, then ends the whole process with
        // System.exit(0).
        handler.removeCallbacksAndMessages(null);
        System.exit(0);
    }
}
