/*
 * Keeps the app-side state of a multi-channel DSP: per-channel EQ bands and settings, per-channel
 * output bytes and on/off flags, light and level values, and two Bluetooth device lists, one of
 * scanned devices and one of remembered address/alias pairs stored in the "remark"
 * SharedPreferences file. The constructor builds default data through initData_Update, which
 * creates one DspChannel per channel with five bands, then copies each band's frequency and gain
 * into one Grid per scene id. Many values have a live field and a "_New" staging field; the
 * staging setters copy the live arrays first and set bits in dirtyMask, and apply, copy and
 * restore methods promote staged values into live ones. Listeners learn of changes from event
 * objects posted on the default EventBus, each built from the fields as they are at posting time.
 * The channel count is static, so setChannelCount resizes the grids and rebuilds all per-channel
 * data.
 */
package cyrovio.dsp;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import cyrovio.event.ChannelBassBoostEvent;
import cyrovio.event.BoolFlagEvent;
import cyrovio.event.ChannelNumEvent;
import cyrovio.event.ChannelDataEvent;
import cyrovio.event.FilterSettingEvent;
import cyrovio.event.FlagEvent;
import cyrovio.event.SingleFlagEvent;
import cyrovio.event.VersionEvent;
import cyrovio.event.DeviceListEvent;
import cyrovio.event.DeviceStateEvent;
import cyrovio.jsdsp.event.TotalMuteEvent;
import cyrovio.event.ChannelModeEvent;
import cyrovio.event.FreqBandEvent;
import cyrovio.jsdsp.event.RgbColorValueEvent;
import cyrovio.event.ChannelEvent;
import cyrovio.jsdsp.event.RgbColorModeEvent;
import cyrovio.event.EmptyEvent;
import cyrovio.event.ChannelOutputEvent;
import cyrovio.event.ProfileEvent;
import cyrovio.event.RemarkListEvent;
import cyrovio.jsdsp.event.EqCfgListEvent;
import cyrovio.event.ScanDeviceEvent;
import cyrovio.event.ScanStateEvent;
import cyrovio.event.ChannelIdEvent;
import cyrovio.jsdsp.event.TotalOutputEvent;
import cyrovio.event.EqSaveStateEvent;
import cyrovio.jsdsp.py.R;
import cyrovio.jsdsp.util.grid.Cell;
import cyrovio.jsdsp.util.grid.Grid;
import cyrovio.jsdsp.util.grid.Row;

/**
 * 用户设置的数据
 */

public class EqDataSet {

    /**
     * Static, so the channel count is shared by every instance; setChannelCount changes it for all of
     * them. Every per-channel array is sized from it at init.
     */
    public static int mNumbers = 4;
    public static final int CHANNEL_NUM_MAX = 6;
    private boolean mSceneLocked;
    /**
     * Cells per grid row; setSchemaSize keeps it equal to the number of default band frequencies,
     * 5 after init.
     */
    int mSceneCapaity;
    /**
     * Default band frequencies; its length sets both the bands per channel and the grid row width.
     */
    public int mFreqGroups[];
    /**
     * Assigned on each pass of the init loop and passed to every band created there, so all
     * default bands share Q 0.56 and gain 0.0.
     */
    double mDefaultQ;
    double mDefaultGain;
    private boolean mEqLoaded;
    private String mConnectedName;
    private boolean mDspState;
    private boolean mUseBle;
    private boolean mPipeline;
    private byte mEQMode;
    /**
     * Staged mode written by setPendingEqMode; it reaches mEQMode only through applyEqMode.
     */
    private byte mEQMode_Hope;
    private boolean mWaiting;
    /**
     * Index into mGroups that getSelectedBand reads; setChannelCount resets it to 0, and
     * applySelectedChannel copies mSelected_Channel into it.
     */
    private int mSelectedScene;
    String[] mNames;      //各个输出通道的名字
    private boolean mBoostOn;
    private boolean mBoostOn_New;
    private boolean mMuteOn;
    private boolean mMuteOn_New;
    private boolean mLoudnessOn;
    private boolean mLoudnessOn_New;
    /**
     * Written by the band-enable staging setters and setSelectedChannel; it takes effect only when
     * applySelectedChannel copies it into mSelectedScene.
     */
    int mSelected_Channel;
    private int mGainLevel_A;
    /**
     * Live per-channel flags, one per channel; mBoolStates_New is their staged copy, committed by
     * copyBandEnabled.
     */
    boolean[] mBoolStates;
    private int mGainLevel_B;
    boolean[] mBoolStates_New;
    private int mGainLevel_C;
    /**
     * Live per-channel output bytes; mOutputs_New is their staged copy, committed by
     * restoreBandOutputs.
     */
    byte[] mOutputs;
    public byte mProfileType;
    byte[] mOutputs_New;
    private int mGainLevel_A_New;
    /**
     * Pair set by setSelected2 (10 and 0 after init), read back through getMaxGain and getMinGain.
     */
    int mOutputs_Index_1;
    private int mGainLevel_B_New;
    int mOutputs_Index_2;
    private int mGainLevel_C_New;
    boolean mEqEnabled;
    public byte mProfileLevel;
    boolean mEqEnabled_New;
    private byte mProfileLevel_New;
    /**
     * Read by getOutputLevel and posted by postLevels as the gain, with mSelected_Index_1 and
     * mSelected_Index_2 as max and min (20 and 0 after init).
     */
    int mSelected_Index;
    int mSelected_Index_1;
    public int mSelected_Channel_2;
    int mSelected_Index_2;
    /**
     * Both flags, together with mSelected_Channel_2, are written by setLinkFlags and read by
     * postBandLink(true).
     */
    public boolean mLinked_1;
    public boolean mLinked_2;
    int mSelected_Index_New;
    /**
     * Saved per-channel flags; mBandEnabled_New is their backup, copied over them by
     * applyBandEnabled.
     */
    boolean[] mBandEnabled;
    // 位标志：1 选择索引，2 EQ开关，4 输出，8 开关状态
    public int dirtyMask;
    boolean[] mBandEnabled_New;
    // 设备列表
    LinkedList<String> mRecentDevices;
    /**
     * Written only by setPresetIndex and posted by postRecent as the list position.
     */
    int mPresetMode;
    String mDeviceAddr;
    String mDeviceAddr_New;
    /**
     * Picks which settings applyLinkMode copies into the selected channel (0, 1 or 2).
     */
    public byte linkMode;
    /**
     * Copy sources for applyLinkMode; created lazily by getFilterParamsA and getFilterParamsB.
     */
    ChannelState selectedECcfg;
    ChannelState selectedDriverCfg;
    int mSceneDefault = 1;
    /**
     * Starts at 6; setSceneMode clears the grids only when given a different value, so the call
     * made during init with this same value clears nothing.
     */
    int mSceneMode = 6;
    /**
     * One Grid per scene id from mIDs; each row is a channel index and each cell a band position.
     */
    SparseArray<Grid> mChannels = new SparseArray<>();
    /**
     * One DspChannel per channel index, cleared and rebuilt by each initData_Update.
     */
    private List<DspChannel> mGroups = new ArrayList<>();
    /**
     * Its index picks the channel and its type the band position that applyBoost overwrites; only
     * its gain and frequency are copied.
     */
    EqBand mLinkeFilter = new EqBand();
    /**
     * Set by setConnectState; a value of 3 makes applySelectedChannel post the flagged data event.
     */
    private byte mProfileID = 0;
    /**
     * Scanned devices; addScanResult adds an address only once.
     */
    private ArrayList<BtDevice> mBtDevices = new ArrayList<>();
    /**
     * Remembered address/alias pairs, oldest first; dropOle trims from the front and selectLatest
     * moves an edited entry to the end, and its order matches the "addr"/"name" slot numbers.
     */
    private ArrayList<BtDevice> mBtDevices_Remark = new ArrayList<>();
    public int mRemarkLimit = 5;               //表示记录标记的数量
    public boolean mFilledByRemark = true;
    /**
     * Scene ids whose grids syncWithScene fills; initScene appends 1 to 6 and setProfileIds
     * replaces the contents.
     */
    private List<Byte> mIDs = new ArrayList<>();
    boolean mDefaultDevice_Set = true;
    public boolean mEq_All = false;
    public boolean mEq_Left = false;
    public boolean mEq_Right = true;
    public boolean resetAllChannels = false;
    public boolean uniformLinkSync = false;
    Context mContext;

    /**
     * The context is kept for string resources and for the "remark" preferences; stored aliases
     * are only read in when loadPreference is called.
     */
    public EqDataSet(Context context) {
        mContext = context;
        initData_Update();
    }

    /**
     * For each scene id it fetches or creates a grid of channel-count rows by scene-capacity
     * cells, then walks every row and cell and copies the matching band of the matching channel.
     * Row indexes stop at the channel count, which equals mGroups.size() after init, so
     * getBandByIndex returns a channel for each row; cells the grid returns as null are skipped.
     */
    private void syncWithScene() {
        int keys = mIDs.size();
        int column = getSceneCapacity();
        int row = getChannelCount();
        for (int i = 0; i < keys; i++) {
            byte id = mIDs.get(i);
            Grid grid = getChannel(id);
            if (grid == null) {
                grid = new Grid(row, column);
                putChannel(id, grid);
            }

            for (int rowIndex = 0; rowIndex < row; rowIndex++) {
                Row row1 = grid.getRow(rowIndex);
                DspChannel group = getBandByIndex(rowIndex);
                for (int columnIndex = 0; columnIndex < column; columnIndex++) {
                    EqBand filter = group.getBand(columnIndex);
                    Cell cell = row1.getCell(columnIndex);
                    if (cell != null) {
                        // Cell value gets the rounded frequency and the tag the rounded gain. A
                        // default band at 6500 with gain 0.0 gives value 6500 and tag 0.
                        int valueFreq = (int) Math.round(filter.getFrequency());
                        int valueGain = (int) Math.round(filter.getGain());
                        cell.setValue(valueFreq);
                        cell.setTag(valueGain);
                    }
                }
            }
        }
    }

    /**
     * Writes nothing; it only logs each remembered entry with its position after a preference
     * write.
     */
    private void saveRemarks() {
        int count = mBtDevices_Remark.size();
        for (int i = 0; i < count; i++) {
            BtDevice device = mBtDevices_Remark.get(i);
            Log.i("UIDataSet", "mBtDevices_Remark,i:" + i + " " + device.address + " chn:" + device.alias);
        }
    }

    /**
     * Writes a single slot: position 2 goes to keys "addr2" and "name2". A position past the list
     * end writes nothing, and commit stores the change before returning.
     */
    private void saveToPreferences(Context context, int pos) {
        int bound = mBtDevices_Remark.size();
        if (pos >= bound) {
            return;
        }

        SharedPreferences sharedPreferences = context.getSharedPreferences("remark", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        BtDevice device = mBtDevices_Remark.get(pos);
        editor.putString("addr" + pos, device.address);
        editor.putString("name" + pos, device.alias);
        editor.commit();
        saveRemarks();
    }

    /**
     * Rewrites all mRemarkLimit slots, so it is needed whenever entries shift position. With a
     * limit of 5 and 3 entries, slots 0–2 get the entries and slots 3 and 4 get empty strings,
     * which loadPreference skips.
     */
    private void saveAllToPref(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("remark", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = preferences.edit();

        int bound = mBtDevices_Remark.size();
        int bound2 = mRemarkLimit;          //默认的条目
        for (int i = 0; i < bound2; i++) {
            if (i < bound) {
                BtDevice device = mBtDevices_Remark.get(i);
                prefsEditor.putString("addr" + i, device.address);
                prefsEditor.putString("name" + i, device.alias);
            } else {
                prefsEditor.putString("addr" + i, "");
                prefsEditor.putString("name" + i, "");
            }
        }
        prefsEditor.commit();
        saveRemarks();
    }

    /**
     * 根据扫描的地址加载备注
     */
    private String loadAliasFromPrefer(String addr) {
        int index = indexOfBtDevice_Remark(addr);
        if (index >= 0) {
            BtDevice groups = mBtDevices_Remark.get(index);
            return groups.alias;
        }
        return null;
    }

    /**
     * Moves the entry to the end so the list stays oldest-first. With 4 entries, index 1 becomes
     * index 3 and the method returns true; returning false for the last entry lets the caller
     * write only that one slot.
     */
    private boolean selectLatest(int index) {
        int size = mBtDevices_Remark.size();
        if (index == size - 1) {
            return false;
        }

        BtDevice device = mBtDevices_Remark.remove(index);
        mBtDevices_Remark.add(device);
        return true;
    }

    /**
     * Removes just one entry from the front, enough because callers add a single entry before
     * calling it; with a limit of 5 and 6 entries, index 0 is dropped and true tells the caller to
     * rewrite all slots.
     */
    private boolean dropOle() {
        int size = mBtDevices_Remark.size();
        if (size > mRemarkLimit) {
            mBtDevices_Remark.remove(0);
            return true;
        }
        return false;
    }

    /**
     * Both arrays are sized to the current channel count and start all false.
     */
    private void initBandEnabledData() {
        mBandEnabled = new boolean[mNumbers];
        mBandEnabled_New = new boolean[mNumbers];
    }

    /**
     * Channel names depend only on the count; a count outside 1 to 6 leaves every name null.
     */
    private void initNames() {
        mNames = new String[mNumbers];
        if (mNumbers == 1) {
            mNames[0] = mContext.getResources().getString(R.string.Subwoofer);
        } else if (mNumbers == 2) {
            mNames[0] = mContext.getResources().getString(R.string.Front_Left_N_Freq);
            mNames[1] = mContext.getResources().getString(R.string.Front_Right_N_Freq);

        } else if (mNumbers == 3) {
            mNames[0] = mContext.getResources().getString(R.string.Front_Left_N_Freq);
            mNames[1] = mContext.getResources().getString(R.string.Front_Right_N_Freq);
            mNames[2] = mContext.getResources().getString(R.string.Subwoofer);
        } else if (mNumbers == 4) {
            mNames[0] = mContext.getResources().getString(R.string.Front_Left_N_Freq);
            mNames[1] = mContext.getResources().getString(R.string.Front_Right_N_Freq);
            mNames[2] = mContext.getResources().getString(R.string.Rear_Left_N_Freq);
            mNames[3] = mContext.getResources().getString(R.string.Rear_Right_N_Freq);
        } else if (mNumbers == 5) {
            mNames[0] = mContext.getResources().getString(R.string.Front_Left_N_Freq);
            mNames[1] = mContext.getResources().getString(R.string.Front_Right_N_Freq);
            mNames[2] = mContext.getResources().getString(R.string.Rear_Left_N_Freq);
            mNames[3] = mContext.getResources().getString(R.string.Rear_Right_N_Freq);
            mNames[4] = mContext.getResources().getString(R.string.Subwoofer);
        } else if (mNumbers == 6) {
            mNames[0] = mContext.getResources().getString(R.string.Front_Left_N_Freq);
            mNames[1] = mContext.getResources().getString(R.string.Front_Right_N_Freq);
            mNames[2] = mContext.getResources().getString(R.string.Rear_Left_N_Freq);
            mNames[3] = mContext.getResources().getString(R.string.Rear_Right_N_Freq);
            mNames[4] = mContext.getResources().getString(R.string.Center_N_Freq);
            mNames[5] = mContext.getResources().getString(R.string.Subwoofer);
        }
    }

    private void initBoolStates() {
        mBoolStates = new boolean[mNumbers];
        mBoolStates_New = new boolean[mNumbers];
    }

    private void initByteBuffer() {
        mOutputs = new byte[mNumbers];
        mOutputs_New = new byte[mNumbers];
    }

    /**
     * Order matters: channels are built before syncWithScene reads their bands, the output array
     * exists before setCurrentOutputBak writes it, and the ids exist before grids are created for
     * them. setSchemaSize(5) resizes any existing grids to five cells before they are refilled.
     */
    private void initData_Update() {
        mGroups.clear();
        setSceneMode(mSceneMode);

        mFreqGroups = new int[]{63, 240, 1000, 6500, 12000};
        setSchemaSize(mFreqGroups.length);
        for (int i = 0; i < mNumbers; i++) {
            mDefaultQ = 0.56;
            mDefaultGain = 0.0;
            int size = mFreqGroups.length;
            List<EqBand> filters = new ArrayList<>();
            for (int j = 0; j < size; j++) {
                // Each band records its channel index i and its position j; channel 0, position 3
                // gets 6500 with Q 0.56 and gain 0.0.
                EqBand band = new EqBand(i, j, mFreqGroups[j], mDefaultQ, mDefaultGain, 0, 9, -9);
                filters.add(band);
            }

            DspChannel chaner = new DspChannel(i);
            chaner.setBands(filters);

            // The two states differ only in linkState (1 versus 2); the first becomes the EQ
            // settings and the second the other settings, both disabled.
            ChannelState settings = new ChannelState();
            settings.linkState = 1;
            settings.filterType = 2;
            settings.count = 200;
            settings.chainType = 12;
            settings.enabled = false;

            ChannelState settings2 = new ChannelState();
            settings2.linkState = 2;
            settings2.filterType = 2;
            settings2.count = 200;
            settings2.chainType = 12;
            settings2.enabled = false;

            chaner.setEqSettings(settings);
            chaner.setSettings(settings2);

            chaner.setIndex(0);
            chaner.setLevel(0.0);
            chaner.setPeak(0.0f);
            // Every channel starts disabled, at index 0, level 0.0, peak 0.0 and gain offset
            // -80.0.
            chaner.setGainOffset(-80.0f);
            chaner.setEnabled(false);
            mGroups.add(chaner);
        }
        initBoolStates();
        initByteBuffer();
        // Output level max 20 and min 0, then gain max 10 and min 0.
        setSelected(20, 0);
        setSelected2(10, 0);
        // Copies an all-zero array, so every live output byte is 0.
        setCurrentOutputBak(new byte[mNumbers]);
        initNames();
        initScene();
        // 将各通道的频段参数写入每个场景
        syncWithScene();

        initBandEnabledData();
        // Only live light values are set here (light on, loudness on, mute off, modes 1, all three
        // levels 255); no _New counterpart is touched, so applyPendingState compares against
        // whatever was last staged.
        resetBool();
    }

    private void initScene() {
        mIDs.add((byte) 1);
        mIDs.add((byte) 2);
        mIDs.add((byte) 3);
        mIDs.add((byte) 4);
        mIDs.add((byte) 5);
        mIDs.add((byte) 6);
    }

    private void resetBool() {
        mBoostOn = true;
        mMuteOn = false;
        mLoudnessOn = true;
        mProfileLevel = 1;
        mProfileType = 1;
        mGainLevel_A = 255;
        mGainLevel_B = 255;
        mGainLevel_C = 255;
    }

    /**
     * The three level getters map to setRgb's arguments in order: getRed reads the first, getGreen
     * the second, getBlue the third.
     */
    public int getBlue() {
        return mGainLevel_C;
    }

    public int getGreen() {
        return mGainLevel_B;
    }

    public int getRed() {
        return mGainLevel_A;
    }

    public boolean isLightOn() {
        return mBoostOn;
    }

    public byte getRgbMode() {
        return mProfileType;
    }

    public boolean isScanning() {
        return mDspState;
    }

    public boolean isMasterMute() {
        return mEqEnabled;
    }

    public boolean isUseBle() {
        return mUseBle;
    }

    public int getOutputLevel() {
        return mSelected_Index;
    }

    public boolean isEqLoaded() {
        return mEqLoaded;
    }

    /**
     * Any positive mode counts as on: 1 gives true, and 0 or a negative byte gives false.
     */
    public boolean isBlinkOn() {
        return mProfileLevel > 0;
    }

    /**
     * A null or empty name both count as empty.
     */
    public boolean isDeviceNameEmpty() {
        String name = mConnectedName;
        return name == null || name.equals("");
    }

    public boolean isWaiting() {
        return mWaiting;
    }

    public boolean isSceneLocked() {
        return mSceneLocked;
    }

    public boolean isDefaultDeviceSet() {
        return mDefaultDevice_Set;
    }

    /**
     * Carries the saved array mBandEnabled, not its backup.
     */
    public void postBandEnabled() {
        ChannelBassBoostEvent bandEvent = new ChannelBassBoostEvent();
        bandEvent.setBoostStates(mBandEnabled);
        EventBus.getDefault().post(bandEvent);
    }

    /**
     * The channel is null when mSelectedScene is at or past the channel count.
     */
    public void postChannelData() {
        ChannelDataEvent dataEvent = new ChannelDataEvent();
        dataEvent.setChannel(getSelectedBand());
        EventBus.getDefault().post(dataEvent);
    }

    /**
     * Carries the live outputs and live flags, not the staged copies.
     */
    public void postBandFilters() {
        ChannelOutputEvent outputsEvent = new ChannelOutputEvent();
        outputsEvent.setOutputBytes(mOutputs);
        outputsEvent.setOutputFlags(mBoolStates);
        EventBus.getDefault().post(outputsEvent);
    }

    public void postChannelCount() {
        ChannelNumEvent countEvent = new ChannelNumEvent();
        countEvent.setChannelNum(mNumbers);
        EventBus.getDefault().post(countEvent);
    }

    public void postSelectedChannel() {
        ChannelIdEvent channelEvent = new ChannelIdEvent();
        channelEvent.setChannelId(mSelectedScene);
        EventBus.getDefault().post(channelEvent);
    }

    public void postEqMode() {
        ChannelModeEvent modeEvent = new ChannelModeEvent();
        modeEvent.setMode(mEQMode);
        EventBus.getDefault().post(modeEvent);
    }

    public void postRecentDevices() {
        DeviceListEvent eqOK = new DeviceListEvent();
        eqOK.setDevices(mBtDevices);
        EventBus.getDefault().post(eqOK);
    }

    public void postNegoteDone() {
        EmptyEvent negotiateOK = new EmptyEvent();
        EventBus.getDefault().post(negotiateOK);
    }

    /**
     * Needs mSelectedScene below the channel count; otherwise getSelectedBand returns null and the
     * settings read fails.
     */
    public void postCurrentBand() {
        DspChannel group = getSelectedBand();
        ChannelState eqSettings = group.getEqSettings();
        ChannelState settings = group.getSettings();
        FilterSettingEvent settingsEvent = new FilterSettingEvent();
        settingsEvent.setStates(eqSettings, settings);
        settingsEvent.setChannel(group);
        EventBus.getDefault().post(settingsEvent);
    }

    public void postScanState() {
        ScanStateEvent stateEvent = new ScanStateEvent();
        stateEvent.setScanning(mDspState);
        EventBus.getDefault().post(stateEvent);
    }

    public void postBlinkMode() {
        ProfileEvent levelEvent = new ProfileEvent();
        levelEvent.setProfile(mProfileLevel);
        EventBus.getDefault().post(levelEvent);
    }

    public void postDefaultDevice() {
        SingleFlagEvent defaultEvent = new SingleFlagEvent();
        defaultEvent.setValue(mDefaultDevice_Set);
        EventBus.getDefault().post(defaultEvent);
    }

    /**
     * Matches the argument against each entry's address, skipping null addresses; returns -1 when
     * none match.
     */
    public int indexOfBtDevice(String name) {
        for (int i = 0; i < mBtDevices.size(); i++) {
            BtDevice groups = mBtDevices.get(i);
            if (groups.address != null && groups.address.equals(name)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * An existing address keeps its position and gets the new alias only when its current alias is
     * non-null and differs. A new address is appended without any limit check, and the returned
     * index is its position.
     */
    public int rememberDevice(String deviceName, String alias) {
        int i = indexOfBtDevice_Remark(deviceName);
        if (i != -1) {
            BtDevice btDevice = mBtDevices_Remark.get(i);
            String chanName = btDevice.alias;
            if (chanName != null && !chanName.equals(alias)) {
                btDevice.alias = alias;
            }
            return i;
        }
        BtDevice newDevice = new BtDevice();
        newDevice.address = deviceName;
        newDevice.alias = alias;
        mBtDevices_Remark.add(newDevice);
        return mBtDevices_Remark.size() - 1;
    }

    /**
     * id must be a valid channel index and i a valid band position; null comes back only when that
     * channel has no band list.
     */
    public EqBand getBandAt(int id, int i) {
        List<EqBand> list;

        if (mGroups == null) {
            return null;
        } else {
            DspChannel group = mGroups.get(id);
            list = group.getBands();
            if (list == null) {
                return null;
            }
        }
        return list.get(i);
    }

    public void clearBtDevices() {
        mBtDevices.clear();
    }

    public void setConnectState(byte b) {
        mProfileID = b;
    }

    /**
     * Writes the live values directly, with no staging and no event.
     */
    public void setRgb(byte linkMode, int profileLevel, int profile2, int profile3) {
        mProfileType = linkMode;
        mGainLevel_A = profileLevel;
        mGainLevel_B = profile2;
        mGainLevel_C = profile3;
    }

    /**
     * A null or empty address with state 0 resets the connect state of every scanned device; any
     * other state with no address is ignored. An unknown address changes nothing, and a known one
     * takes the new state.
     */
    public void setDeviceChannel(byte mLastProfileType, String groups) {
        if (groups == null || groups.equals("")) {
            if (mLastProfileType == 0) {
                clearConfig();
            }
            return;
        }

        int index = indexOfBtDevice(groups);
        if (index == -1) {
            return;
        }
        BtDevice group = mBtDevices.get(index);
        if (group.connectState != mLastProfileType) {
            group.connectState = mLastProfileType;
        }
    }

    public void postDeviceEvent(byte newState, String name, String device) {
        DeviceStateEvent sateChangeEvent = new DeviceStateEvent(newState, name, device);
        EventBus.getDefault().post(sateChangeEvent);
    }

    /**
     * An index at or past the channel count is ignored; otherwise the live byte is written with no
     * staging.
     */
    public void setChannelOutput(int i, byte v) {
        if (i >= mOutputs.length) {
            return;
        }
        mOutputs[i] = v;
        Log.i("UIDataSet", "channelId," + i + " setOutput:" + v);
    }

    /**
     * Copies the live outputs into the staging array, then gives both channels of the pair the
     * same value. Flag 4 marks outputs as pending until restoreBandOutputs.
     */
    public void setBandOutput(int a, int b, byte newValues) {
        System.arraycopy(mOutputs, 0, mOutputs_New, 0, mOutputs.length);
        mOutputs_New[a] = newValues;
        mOutputs_New[b] = newValues;
        dirtyMask |= 4;
    }

    /**
     * Stages the three levels without a dirtyMask bit; applyPendingState commits them.
     */
    public void setRgbNew(int gmax, int fmin, int fmax) {

        mGainLevel_A_New = gmax;
        mGainLevel_B_New = fmin;
        mGainLevel_C_New = fmax;
    }

    public void postBandUpdate(int channelIndex, int i, EqBand filterOrig) {
        FreqBandEvent chanelEvent = new FreqBandEvent(channelIndex, i, filterOrig);
        EventBus.getDefault().post(chanelEvent);
    }

    /**
     * Also records first as the selected channel. Both states go into the staging copy, and flag 8
     * marks them pending until copyBandEnabled.
     */
    public void setPairBandEnabled(int first, int second, boolean newValue) {
        mSelected_Channel = first;
        System.arraycopy(mBoolStates, 0, mBoolStates_New, 0, mBoolStates_New.length);
        mBoolStates_New[mSelected_Channel] = newValue;
        mBoolStates_New[second] = newValue;
        dirtyMask |= 8;
    }

    public void putChannel(int groupId, Grid column) {
        mChannels.put(groupId, column);
    }

    /**
     * Writes the saved array directly, bypassing the backup that applyBandEnabled copies from.
     */
    public void setBandEnabledSaved(int index, boolean on) {
        mBandEnabled[index] = on;
    }

    public void setLinkFlags(int channel, boolean linked1, boolean linked2) {
        mSelected_Channel_2 = channel;
        mLinked_1 = linked1;
        mLinked_2 = linked2;
    }

    /**
     * Reads slots 0 to mRemarkLimit-1 in order and skips any slot whose address or name is missing
     * or empty. Entries go through rememberDevice, so an address already held is updated in place
     * instead of added twice.
     */
    public void loadPreference(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("remark", Context.MODE_PRIVATE);
        for (int i = 0; i < mRemarkLimit; i++) {
            String groups = sharedPreferences.getString("addr" + i, null);
            String chanName = sharedPreferences.getString("name" + i, null);
            if (groups == null || groups.equals("") || chanName == null || chanName.equals("")) {
                continue;
            }
            rememberDevice(groups, chanName);
        }
    }

    /**
     * The elements are copied into this object's own list, created on first use, so the caller's
     * list can change later without affecting it.
     */
    public void setRecentDevices(LinkedList<String> devices) {

        if (mRecentDevices == null) {
            mRecentDevices = new LinkedList<>();
        }
        mRecentDevices.clear();
        for (int i = 0; i < devices.size(); i++) {
            mRecentDevices.add(devices.get(i));
        }
    }

    /**
     * A null list is ignored. The existing list object is refilled, not replaced, so references
     * from getProfileIds see the new ids; grids for them appear only when syncWithScene next runs.
     */
    public void setProfileIds(List<Byte> ids) {
        if (ids == null) {
            return;
        }
        mIDs.clear();
        int size = ids.size();
        for (int i = 0; i < size; i++) {
            mIDs.add(ids.get(i));
        }
    }

    /**
     * Clears the waiting flag before telling listeners whether the save succeeded.
     */
    public void postEqState(boolean result) {
        setWaiting(false);
        EqSaveStateEvent resultEvent = new EqSaveStateEvent();
        resultEvent.setSaved(result);
        EventBus.getDefault().post(resultEvent);
    }

    /**
     * The position is -1 when the changed address is not among the scanned devices.
     */
    public void postDeviceUpdate(boolean updated, int position) {
        DeviceListEvent listEvent = new DeviceListEvent();
        listEvent.setDevices(mBtDevices);
        listEvent.scanning = updated;
        listEvent.selectedIndex = position;
        EventBus.getDefault().post(listEvent);
    }

    public void postDeviceInfo(boolean done, String name, String addr) {
        ScanDeviceEvent scanEvent = new ScanDeviceEvent(done, name, addr);
        EventBus.getDefault().post(scanEvent);
    }

    public void postChannelDataFlags(boolean first, boolean second, boolean third) {
        ChannelDataEvent dataEvent = new ChannelDataEvent(first, second, third);
        dataEvent.setChannel(getSelectedBand());
        EventBus.getDefault().post(dataEvent);
    }

    /**
     * Copies only as many bytes as both arrays hold: with 4 channels and a 2-byte array, outputs 0
     * and 1 change and 2 and 3 keep their values. A null array changes nothing.
     */
    public void setCurrentOutputBak(byte[] array) {
        if (array == null) {
            return;
        }
        int length = mOutputs.length;
        if (array.length < mOutputs.length) {
            length = array.length;
        }
        for (int i = 0; i < length; i++) {
            mOutputs[i] = array[i];
        }
    }

    public boolean isBandEnabledSaved(int id) {
        return mBandEnabled[id];
    }

    /**
     * Returns false and adds nothing when the address is already listed. When mFilledByRemark is
     * set, the alias comes from the remembered list, and null when the address is not remembered.
     */
    public boolean addScanResult(String text, String address, byte mLastProfileType, int rssi) {
        int index = indexOfBtDevice(address);
        if (index != -1) {
            return false;
        }
        BtDevice group = new BtDevice(text, address, mLastProfileType);
        if (mFilledByRemark) {
            String str = loadAliasFromPrefer(address);
            if (str == null) {
                group.alias = null;
            } else {
                group.alias = str;
            }
        }
        Log.i("UIDataSet", "receiveScanResult,name:" + text + " addr:" + address);
        mBtDevices.add(group);
        return true;
    }

    /**
     * Carries mMuteOn as the rhythm flag and mLoudnessOn as the random-color flag.
     */
    public void postColorMode() {
        RgbColorModeEvent loudnessEvent = new RgbColorModeEvent();
        loudnessEvent.setRhythm(mMuteOn);
        loudnessEvent.setColorRandom(mLoudnessOn);
        EventBus.getDefault().post(loudnessEvent);
    }

    public int indexOfBtDevice_Remark(String name) {
        int listSize = mBtDevices_Remark.size();
        for (int i = 0; i < listSize; i++) {
            BtDevice groups = mBtDevices_Remark.get(i);
            if (groups.address != null && groups.address.equals(name)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * An index at or past the list size gives null.
     */
    public BtDevice getBtDevice(int index) {
        if (index >= mBtDevices.size()) {
            return null;
        }
        return mBtDevices.get(index);
    }

    /**
     * Resets the connect state of every scanned device to 0.
     */
    public void clearConfig() {
        for (int i = 0; i < mBtDevices.size(); i++) {
            mBtDevices.get(i).connectState = 0;
        }
    }

    public void setEqMode(byte eqMode) {
        mEQMode = eqMode;
    }

    /**
     * Single-index form of setBandOutput: it copies the live outputs, changes one entry and sets
     * flag 4.
     */
    public void setChannelOutputNew(int index, byte output) {
        System.arraycopy(mOutputs, 0, mOutputs_New, 0, mOutputs.length);
        mOutputs_New[index] = output;
        dirtyMask |= 4;
    }

    /**
     * Posts the band as it stands, without changing it.
     */
    public void applyBandAt(int channelIndex, int position) {
        postBandUpdate(channelIndex, position, getBandAt(channelIndex, position));
    }

    public void setBandEnabledBackup(int index, boolean on) {
        mBandEnabled_New[index] = on;
    }

    /**
     * Cases: an unknown address with a non-blank alias is added and stored; an unknown address
     * with a blank alias stores nothing; a known address with a blank alias is removed and all
     * slots rewritten; a known address with a new alias is updated and moved to the end; the same
     * alias changes nothing. With a limit of 5 and 5 entries, a new address makes 6, dropOle
     * removes the oldest and all slots are rewritten, so the stale index from rememberDevice is
     * not used.
     */
    public void updateRemark(String addr, String alias) {
        int index = indexOfBtDevice_Remark(addr);
        if (index == -1) {
            if (alias != null && !alias.equals("")) {
                index = rememberDevice(addr, alias);
                if (dropOle()) {
                    saveAllToPref(mContext);
                } else {
                    saveToPreferences(mContext, index);
                }
            }
        } else {
            BtDevice device = mBtDevices_Remark.get(index);
            if (device != null) {
                if (alias == null || alias.equals("")) {
                    mBtDevices_Remark.remove(index);
                    saveAllToPref(mContext);
                } else if (alias != null && !alias.equals(device.alias)) {
                    device.alias = alias;
                    // When the entry is already last its position is unchanged, so writing that
                    // one slot is enough.
                    if (selectLatest(index)) {
                        saveAllToPref(mContext);
                    } else {
                        saveToPreferences(mContext, index);
                    }
                }
            }
        }
        // The scanned entry for the same address, where the list holds one, mirrors the alias,
        // with a blank alias stored as null, and the list view is told which row changed.
        int position = indexOfBtDevice(addr);
        if (position != -1) {
            getBtDevice(position).alias = alias == null || alias.equals("") ? null : alias;
        }
        postDeviceUpdate(true, position);
    }

    /**
     * With apply set, link and EQ link are set or cleared on the selected channel and its pair,
     * from the flags stored by setLinkFlags, and those flags are posted. Without it, nothing
     * changes and the posted flags come from the channel's current states, where a state of 2
     * means linked. The selected channel must exist; a missing pair is skipped.
     */
    public void postBandLink(boolean apply) {
        ChannelEvent linkEvent = new ChannelEvent();
        DspChannel group = getBandByIndex(mSelected_Channel_2);
        int pairedIndex = DspChannel.toOddIndex(mSelected_Channel_2);
        DspChannel pairedGroup = getBandByIndex(pairedIndex);
        if (apply) {
            if (mLinked_1) {
                group.link(pairedIndex);
                if (pairedGroup != null) {
                    pairedGroup.link(group.getChannelId());
                }
            } else {
                group.unlink();
                if (pairedGroup != null) {
                    pairedGroup.unlink();
                }
            }
            if (mLinked_2) {
                group.linkEq(pairedIndex);
                if (pairedGroup != null) {
                    pairedGroup.linkEq(group.getChannelId());
                }
            } else {
                group.unlinkEq();
                if (pairedGroup != null) {
                    pairedGroup.unlinkEq();
                }
            }
            linkEvent.setState(mSelected_Channel_2, mLinked_1, mLinked_2);
        } else {
            boolean linked1 = group.linkState == 2;
            boolean linked2 = group.eqLinkState == 2;
            linkEvent.setState(mSelected_Channel_2, linked1, linked2);
        }
        EventBus.getDefault().post(linkEvent);
    }

    public void postRgb() {
        RgbColorValueEvent levelsEvent = new RgbColorValueEvent();
        levelsEvent.setColor(mProfileType, mGainLevel_A, mGainLevel_B, mGainLevel_C);
        EventBus.getDefault().post(levelsEvent);
    }

    /**
     * Returns an empty string when no names exist or the position is past the last name.
     */
    public String getBandName(int position_Band) {
        if (mNames == null)
            return "";
        if (position_Band < mNames.length) {
            return mNames[position_Band];
        }
        return "";
    }

    /**
     * The only place in this class that clears pending bits; the apply, copy and restore methods
     * leave them set.
     */
    public void resetDirtyMask() {
        dirtyMask = 0;
    }

    public void setPendingEqMode(byte eqMode) {
        mEQMode_Hope = eqMode;
    }

    public void setSelected2(int index1, int index2) {
        mOutputs_Index_1 = index1;
        mOutputs_Index_2 = index2;
    }

    /**
     * A position at or past the channel count is ignored.
     */
    public void setBandEnabled(int pos, boolean on) {
        if (pos >= mBoolStates.length) {
            return;
        }
        mBoolStates[pos] = on;
    }

    /**
     * Stores into mConnectedName, which getDeviceName and isDeviceNameEmpty read.
     */
    public void setDeviceAddr(String name) {
        mConnectedName = name;
    }

    public void setWaiting(boolean waiting) {
        mWaiting = waiting;
    }

    public void postLightSwitch() {
        BoolFlagEvent boostEvent = new BoolFlagEvent();
        boostEvent.setOn(mBoostOn);
        EventBus.getDefault().post(boostEvent);
    }

    public byte getConnectState() {
        return mProfileID;
    }

    /**
     * Returns null for an index at or past the channel count.
     */
    public DspChannel getBandByIndex(int index) {
        if (index < mGroups.size()) {
            return mGroups.get(index);
        }
        return null;
    }

    public void setBlinkMode(byte profileLevel) {
        mProfileLevel = profileLevel;
    }

    public void setSelected(int index1, int index2) {
        mSelected_Index_1 = index1;
        mSelected_Index_2 = index2;
    }

    /**
     * Single-channel form of setPairBandEnabled; it also records the channel and sets flag 8.
     */
    public void setBandEnabledNew(int i, boolean newValue) {
        mSelected_Channel = i;
        System.arraycopy(mBoolStates, 0, mBoolStates_New, 0, mBoolStates_New.length);
        mBoolStates_New[mSelected_Channel] = newValue;
        dirtyMask |= 8;
    }

    /**
     * Stores into mDeviceAddr, which postDeviceNames sends as the DSP version.
     */
    public void setDeviceName(String deviceAddr) {
        mDeviceAddr = deviceAddr;
    }

    public void setSceneLocked(boolean value) {
        mSceneLocked = value;
    }

    public void postEqReset() {
        EqCfgListEvent refreshEvent = new EqCfgListEvent();
        EventBus.getDefault().post(refreshEvent);
    }

    /**
     * Returns the internal list object, so changes made through it change this object's state.
     */
    public ArrayList<BtDevice> getBtDevices() {
        return mBtDevices;
    }

    public void setBlinkModeNew(byte volume) {
        mProfileLevel_New = volume;
    }

    public void setDeviceAddrNew(String addr) {
        mDeviceAddr_New = addr;
    }

    public void setColorMode(boolean on) {
        mMuteOn = on;
    }

    public boolean isBandEnabled(int index) {
        return mBoolStates[index];
    }

    public void postMasterMute() {
        TotalMuteEvent enabledEvent = new TotalMuteEvent();
        enabledEvent.setMute(mEqEnabled);
        EventBus.getDefault().post(enabledEvent);
    }

    public byte getGain(int channelId) {
        return mOutputs[channelId];
    }

    public int getChannelCount() {
        return mNumbers;
    }

    /**
     * Stages the mute state, not loudness; applyPendingState commits it.
     */
    public void setColorModeNew(boolean buttonVew) {
        mMuteOn_New = buttonVew;
    }

    public void postLevels() {
        TotalOutputEvent indexEvent = new TotalOutputEvent();
        indexEvent.setMax(mSelected_Index_1);
        indexEvent.setMin(mSelected_Index_2);
        indexEvent.setGain(mSelected_Index);
        EventBus.getDefault().post(indexEvent);
    }

    /**
     * Returns null when no grid exists for the id.
     */
    public Grid getChannel(int profileLevel) {
        Grid gridModel = mChannels.get(profileLevel);
        return gridModel;
    }

    public void setColorRandom(boolean on) {
        mLoudnessOn = on;
    }

    public boolean[] getBandEnabled() {
        return mBoolStates;
    }

    /**
     * Sends mDeviceAddr as the DSP version and mDeviceAddr_New as the app version.
     */
    public void postDeviceNames() {
        VersionEvent addrEvent = new VersionEvent();
        addrEvent.setDspVersion(mDeviceAddr);
        addrEvent.setAppVersion(mDeviceAddr_New);
        EventBus.getDefault().post(addrEvent);
    }

    /**
     * Same count returns early without posting. Otherwise existing grids get the new row count
     * first, then all per-channel data is rebuilt and refilled, the selection goes back to channel
     * 0 and three events follow. From 4 to 6, grids get 6 rows and the names gain a center entry.
     * Because mNumbers is static, other instances see the new count while their arrays keep the
     * old length.
     */
    public void setChannelCount(int numbers) {
        if (numbers == mNumbers) {
            return;
        }
        mNumbers = numbers;
        for (int i = 0; i < mChannels.size(); i++) {
            int key = mChannels.keyAt(i);
            Grid grid = mChannels.get(key);
            if (grid != null) {
                grid.setRowCount(numbers);
            }
        }
        initData_Update();
        mSelectedScene = 0;
        postSelectedChannel();
        postChannelCount();
        postChannelData();
    }

    public void setColorRandomNew(boolean on) {
        mLoudnessOn_New = on;
    }

    public boolean[] getBandEnabledNew() {
        return mBoolStates_New;
    }

    public void postRecent() {
        RemarkListEvent recentEvent = new RemarkListEvent();
        recentEvent.setPosition(mPresetMode);
        recentEvent.setRemarks(mRecentDevices);
        EventBus.getDefault().post(recentEvent);
    }

    public void setSelectedChannel(int id) {
        mSelected_Channel = id;
    }

    public void setLightOn(boolean on) {
        mBoostOn = on;
    }

    public byte[] getBandOutputs() {
        return mOutputs;
    }

    /**
     * Copies backup over saved flags and then posts; dirtyMask is not touched.
     */
    public void applyBandEnabled() {
        System.arraycopy(mBandEnabled_New, 0, mBandEnabled, 0, mBandEnabled.length);
        postBandEnabled();
    }

    public void setSelectedScene(int index) {
        mSelectedScene = index;
    }

    public void setLightOnNew(boolean progress) {
        mBoostOn_New = progress;
    }

    public byte[] getBandOutputsNew() {
        return mOutputs_New;
    }

    /**
     * Commits the channel chosen by the staging setters; with connect state 3 the data event is
     * posted with flags true, true, false.
     */
    public void applySelectedChannel() {
        setSelectedScene(mSelected_Channel);
        postSelectedChannel();
        if (getConnectState() != 3) {
            postChannelData();
        } else {
            postChannelDataFlags(true, true, false);
        }
    }

    public String getDeviceName() {
        return mConnectedName;
    }

    public void setOutputLevelMax(int index) {
        mSelected_Index_1 = index;
    }

    public void setScanning(boolean on) {
        mDspState = on;
    }

    /**
     * Promotes the mode staged by setPendingEqMode.
     */
    public void applyEqMode() {
        mEQMode = mEQMode_Hope;
        Log.i("UIDataSet", "setEQModeSuccess,mEQMode_Hope:" + mEQMode_Hope);
    }

    public int getSelectedScene() {
        return mSelectedScene;
    }

    /**
     * Acts only on a change, giving every existing grid the new number of cells per row.
     */
    public void setSchemaSize(int size) {
        if (mSceneCapaity != size) {
            mSceneCapaity = size;
            if (mChannels != null) {
                for (int i = 0; i < mChannels.size(); i++) {
                    int key = mChannels.keyAt(i);
                    Grid grid = mChannels.get(key);
                    grid.setCellsPerRow(mSceneCapaity);
                }
            }
        }
    }

    public void setDefaultDevice(boolean on) {
        mDefaultDevice_Set = on;
    }

    /**
     * Commits staged flags into the live array; flag 8 stays set until resetDirtyMask.
     */
    public void copyBandEnabled() {
        System.arraycopy(mBoolStates_New, 0, mBoolStates, 0, mBoolStates_New.length);
    }

    /**
     * 获取当前选择的通道
     */
    public DspChannel getSelectedBand() {
        if (mSelectedScene < mGroups.size()) {
            DspChannel group = mGroups.get(mSelectedScene);
            return group;
        }
        return null;
    }

    /**
     * A different value drops every grid; only syncWithScene, run by initData_Update, creates them
     * again.
     */
    public void setSceneMode(int num) {
        if (mSceneMode != num) {
            Log.i("UIDataSet", "setSceneModeNum:" + num);
            mSceneMode = num;
            mChannels.clear();
        }
    }

    public void setMasterMute(boolean enabled) {
        mEqEnabled = enabled;
    }

    public void setUseBle(boolean useBle) {
        mUseBle = useBle;
    }

    public void setPipeline(boolean pipeline) {
        mPipeline = pipeline;
    }

    public void postPipeline() {
        FlagEvent onEvent = new FlagEvent();
        onEvent.setFlag(mPipeline);
        EventBus.getDefault().post(onEvent);
    }

    /**
     * Commits staged outputs into the live array; flag 4 stays set until resetDirtyMask.
     */
    public void restoreBandOutputs() {
        System.arraycopy(mOutputs_New, 0, mOutputs, 0, mOutputs.length);
    }

    public List<Byte> getProfileIds() {
        return mIDs;
    }

    public void setOutputLevel(int index) {
        mSelected_Index = index;
    }

    /**
     * Stages the master mute and sets flag 2; applyMasterMute commits it.
     */
    public void setMasterMuteNew(boolean enabled) {
        mEqEnabled_New = enabled;
        dirtyMask |= 2;
    }

    /**
     * Link mode 0 copies only the EQ settings, 1 only the driver settings, and 2 both; any other
     * mode copies nothing but still posts. The sources are the objects getFilterParamsA and getFilterParamsB
     * create on first use.
     */
    public void applyLinkMode() {
        DspChannel group = getSelectedBand();
        ChannelState eqSettings = group.getEqSettings();
        ChannelState settings = group.getSettings();
        byte linkMode = this.linkMode;
        if (linkMode == 0) {
            eqSettings.copyFrom(selectedECcfg);
        } else if (linkMode != 1) {
            if (linkMode == 2) {
                eqSettings.copyFrom(selectedECcfg);
                settings.copyFrom(selectedDriverCfg);
            }
        } else {
            settings.copyFrom(selectedDriverCfg);
        }
        group.setEqSettings(eqSettings);
        group.setSettings(settings);
        postCurrentBand();
    }

    public byte getEqMode() {
        return mEQMode;
    }

    /**
     * Stages the output level and sets flag 1; applyPendingLevel commits it.
     */
    public void setOutputLevelNew(int index) {
        mSelected_Index_New = index;
        dirtyMask |= 1;
    }

    public void setEqLoaded(boolean on) {
        mEqLoaded = on;
    }

    /**
     * Index 1 and type 2 in mLinkeFilter select band 2 of channel 1, which takes its gain and
     * frequency while its Q stays as it was. A channel without a band list returns before any
     * event.
     */
    public void applyBoost() {

        int group = mLinkeFilter.getIndex();
        int position = mLinkeFilter.getType();
        EqBand currentFilter = getBandAt(group, position);
        if (currentFilter == null) {
            return;
        }
        Log.i("UIDataSet", "boost:" + mLinkeFilter.getGain() + " freq:" + mLinkeFilter.getFrequency());
        currentFilter.setGain(mLinkeFilter.getGain());
        currentFilter.setFrequency(mLinkeFilter.getFrequency());
        postBandUpdate(group, position, currentFilter);
    }

    public EqBand getBoostParams() {
        return mLinkeFilter;
    }

    public void setPresetIndex(int selected) {
        if (mPresetMode != selected) {
            mPresetMode = selected;
        }
    }

    /**
     * Each group is committed only where staged and live differ, and events go out only for
     * changes: if only the second level differs, one color-value event is posted, and mute and
     * loudness changes together make a single color-mode event.
     */
    public void applyPendingState() {
        boolean levelsChanged = false;
        if (mGainLevel_A != mGainLevel_A_New) {
            mGainLevel_A = mGainLevel_A_New;
            levelsChanged = true;
        }
        if (mGainLevel_B != mGainLevel_B_New) {
            mGainLevel_B = mGainLevel_B_New;
            levelsChanged = true;
        }
        if (mGainLevel_C != mGainLevel_C_New) {
            mGainLevel_C = mGainLevel_C_New;
            levelsChanged = true;
        }
        if (levelsChanged) {
            postRgb();
        }
        if (mProfileLevel != mProfileLevel_New) {
            mProfileLevel = mProfileLevel_New;
            postBlinkMode();
        }
        if (mBoostOn != mBoostOn_New) {
            mBoostOn = mBoostOn_New;
            postLightSwitch();
        }
        boolean loudnessChanged = false;
        if (mMuteOn != mMuteOn_New) {
            mMuteOn = mMuteOn_New;
            loudnessChanged = true;
        }
        if (mLoudnessOn != mLoudnessOn_New) {
            mLoudnessOn = mLoudnessOn_New;
            loudnessChanged = true;
        }
        if (loudnessChanged) {
            postColorMode();
        }
    }

    /**
     * Created on first use so that applyLinkMode always has a source.
     */
    public ChannelState getFilterParamsB() {
        if (selectedDriverCfg == null) {
            selectedDriverCfg = new ChannelState();
        }
        return selectedDriverCfg;
    }

    /**
     * Commits the level staged by setOutputLevelNew.
     */
    public void applyPendingLevel() {
        setOutputLevel(mSelected_Index_New);
    }

    /**
     * Created on first use so that applyLinkMode always has a source.
     */
    public ChannelState getFilterParamsA() {
        if (selectedECcfg == null) {
            selectedECcfg = new ChannelState();
        }
        return selectedECcfg;
    }

    public void applyMasterMute() {
        setMasterMute(mEqEnabled_New);
    }

    /**
     * The max/min gain pair comes from setSelected2, and the output-level max/min pair below from
     * setSelected.
     */
    public int getMaxGain() {
        return mOutputs_Index_1;
    }

    public int getOutputLevelMax() {
        return mSelected_Index_1;
    }

    public int getMinGain() {
        return mOutputs_Index_2;
    }

    public int getOutputLevelMin() {
        return mSelected_Index_2;
    }

    public int getSceneCapacity() {
        return mSceneCapaity;
    }

    public byte getBlinkMode() {
        return mProfileLevel;
    }

    public boolean isColorMode() {
        return mMuteOn;
    }

    public boolean isColorRandom() {
        return mLoudnessOn;
    }

}
