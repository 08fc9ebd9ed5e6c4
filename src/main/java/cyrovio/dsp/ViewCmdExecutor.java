/*
 * Serves as the command interface that bound clients receive. Each command checks that a
 * DspProtocolHandler was set with setDeviceLink and, for most edits, that it is idle; a busy link
 * drops the call. The command then branches on model.getConnectState(). At state 3 it stages
 * values through the EqDataSet New setters and sends a request through deviceLink; otherwise it
 * writes the EqDataSet directly and posts the matching update. EQ edits first require EQ mode 6
 * and switch to it instead of applying. Scanning and connecting go to the service's btController.
 */
package cyrovio.dsp;

import android.os.Binder;
import android.util.Log;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import cyrovio.command.CmdExecutor;
import cyrovio.event.DisconnectedEvent;

/**
 * Because this extends Binder, ManagerConnection can cast the IBinder it receives straight to this
 * type, which works for an in-process binding.
 */
public class ViewCmdExecutor extends Binder implements CmdExecutor {
  DspService service;
  EqDataSet model;
  DspProtocolHandler deviceLink;
  CallbackHub listener;
  /**
   * Starts false. When true, volume edits also unmute the master and clear band enables; see
   * setVolume and setChannelVolume.
   */
  boolean linkedChannels = false;

  /**
   * One shared instance, so repeated setLightParams calls post the same Runnable, and each run
   * applies whatever is staged at that moment.
   */
  Runnable startTask = new DeferredStartTask(this);

  public ViewCmdExecutor(DspService service, EqDataSet eq) {
    this.service = service;
    this.model = eq;
  }

  public void resetBands() {
    // Outside mode 6 this only asks for mode 6 and returns, so the reset needs a second call once
    // the model reads mode 6. On the device path setEqMode only stages the mode, so the current
    // mode stays as it was.
    if (this.model.getEqMode() != 6) {
      Log.i("ViewCmdExecutor", "mEQMode:" + this.model.getEqMode());

      setEqMode((byte) 6);
      this.model.postChannelData();
      return;
    }
    if (this.deviceLink == null) {
      return;
    }
    if (!this.deviceLink.isIdle()) {
      Log.i("ViewCmdExecutor", "busy,return");
      return;
    }
    if (this.model.getConnectState() != 3) {
      // Restores each band's gain from mFreqGroups and zeroes its frequency field. mFreqGroups needs
      // at least as many entries as there are bands.
      List<EqBand> eqParams = this.model.getSelectedBand().getBands();
      for (int i = 0; i < eqParams.size(); i++) {
        EqBand param = eqParams.get(i);
        // Each band's frequency is set from mFreqGroups[i] and its gain to 0, and each setter
        // redesigns that band's filter only if its value changed.
        param.setFrequency(this.model.mFreqGroups[i]);
        param.setGain(0.0D);
      }
      this.model.postChannelData();
      return;
    }
    byte eqMode = this.model.getEqMode();
    // The device path sends a reset request for the current mode and does not touch the local
    // bands.
    this.deviceLink.requestEqReset(eqMode);
  }

  public void setEqMode(byte modeIndex) {
    if (this.deviceLink == null) {
      return;
    }
    if (!this.deviceLink.isIdle()) {
      Log.i("ViewCmdExecutor", "busy,return");
      return;
    }
    // The local path writes the wanted mode at once. The device path stages the mode with
    // setPendingEqMode and leaves the current mode unchanged.
    if (this.model.getConnectState() != 3) {
      this.model.setEqMode(modeIndex);
      this.model.postEqMode();
      this.service.syncEqToChannel();
      return;
    }
    this.model.setPendingEqMode(modeIndex);
    this.deviceLink.requestEqSelect(modeIndex);
  }

  public void setChannelVolume(int vol, byte left) {
    if (this.deviceLink == null) {
      return;
    }

    if (!this.deviceLink.isIdle()) {
      Log.i("ViewCmdExecutor", "busy,return");
      return;
    }
    // boosted is read before any change. peerId from DspChannel.toOddIndex is treated as a paired
    // channel only when it is below getChannelCount; otherwise only vol's channel changes.
    boolean boosted = this.model.isBandEnabled(vol);
    int peerId = DspChannel.toOddIndex(vol);

    if (this.model.getConnectState() != 3) {
      if (peerId < this.model.getChannelCount()) {
        this.model.setChannelOutput(vol, left);
        this.model.setChannelOutput(peerId, left);
        // With linkedChannels set, and vol's band enabled, the output change also clears the band
        // enable of each channel it touched.
        if ((boosted) && (this.linkedChannels)) {
          this.model.setBandEnabled(vol, false);
          this.model.setBandEnabled(peerId, false);
        }
      } else {
        this.model.setChannelOutput(vol, left);
        if ((boosted) && (this.linkedChannels)) {
          this.model.setBandEnabled(vol, false);
        }
      }
      this.model.postBandFilters();
    } else {
      this.model.resetDirtyMask();
      if (peerId < this.model.getChannelCount()) {
        this.model.setBandOutput(vol, peerId, left);
        if ((boosted) && (this.linkedChannels)) {
          this.model.setPairBandEnabled(vol, peerId, false);
        }
      } else {
        this.model.setChannelOutputNew(vol, left);
        if ((boosted) && (this.linkedChannels)) {
          this.model.setBandEnabledNew(vol, false);
        }
      }

      // The request carries getBandEnabledNew only when enables were cleared above; otherwise it
      // sends the unchanged getBandEnabled array. The level is getOutputLevel narrowed to a byte.
      if ((boosted) && (this.linkedChannels)) {
        this.deviceLink.requestVolChange((byte)this.model.getOutputLevel(), this.model.isMasterMute(), this.model.getBandOutputsNew(), this.model.getBandEnabledNew());
      }
      else
      {
        this.deviceLink.requestVolChange((byte)this.model.getOutputLevel(), this.model.isMasterMute(), this.model.getBandOutputsNew(), this.model.getBandEnabled());
      }
    }
  }

  /**
   * Keeps the channel's current linkState (2 reads as true) and passes left as the check flag, so
   * only the eqLinks side changes. On an odd channel count, the last channel id is ignored.
   */
  public void setBandLeft(int index, boolean left) {
    DspChannel eq = this.model.getBandByIndex(index);

    boolean state = eq.linkState == 2;

    int channelCount = this.model.getChannelCount();
    if ((channelCount % 2 != 0) && (eq.getChannelId() == channelCount - 1)) {
      return;
    }
    setBandFlags(index, state, left);
  }

  public void setDeviceLink(DspProtocolHandler device) {
    this.deviceLink = device;
  }

  public void setListener(CallbackHub listener) {
    this.listener = listener;
  }

  public void setEnabled(boolean enabled) {
  }

  /**
   * A true off outside mode 6 first switches to mode 6, as resetBands does. Otherwise only the
   * device path acts, sending one sync for all channels with btOff; the local path does nothing.
   */
  public void applyEqState(boolean btOff, boolean off) {
    if (this.deviceLink == null) {
      return;
    }
    if ((off) && (this.model.getEqMode() != 6)) {
      Log.i("ViewCmdExecutor", "mEQMode:" + this.model.getEqMode());

      setEqMode((byte) 6);
      this.model.postChannelData();
      return;
    }
    if (!this.deviceLink.isIdle()) {
      Log.i("ViewCmdExecutor", "busy,return");
      return;
    }
    if (this.model.getConnectState() != 3) {
      return;
    }
    this.deviceLink.requestAllChannelSync(btOff);
  }

  public boolean startScan(int timeoutMillis) {
    boolean yes;
    if (this.service.btController.isBluetoothEnabled()) {
      // The list is cleared, and at connect state 3 the current device is added back first with
      // state 3, so it stays listed while the scan refills the rest.
      this.model.clearBtDevices();

      if (this.model.getConnectState() == 3) {
        String connectedAddress = this.model.getDeviceName();
        String deviceName = this.service.btController.getDeviceName(connectedAddress);
        this.model.addScanResult(deviceName, connectedAddress, (byte)3, 0);
      }
      this.model.postRecentDevices();
      yes = this.service.btController.startScan(timeoutMillis);
    }
    else {
      DisconnectedEvent disconnectedEvent = new DisconnectedEvent();
      EventBus.getDefault().post(disconnectedEvent);
      yes = false;
    }
    return yes;
  }

  public boolean setLightParams(boolean lightOn, boolean color, boolean random, byte blink, int red, int green, int blue) {
    boolean yes;
    if (this.deviceLink == null) {
      return false;
    }

    if (!this.deviceLink.isIdle()) {
      Log.i("ViewCmdExecutor", "busy,return");
      return false;
    }
    // New values are staged on both paths. The local path applies them 200 ms later through
    // startTask, while the device path sends them at once. A true result only means the values
    // were staged or sent.
    this.model.setLightOnNew(lightOn);
    this.model.setColorModeNew(color);
    this.model.setBlinkModeNew(blink);
    this.model.setRgbNew(red, green, blue);
    this.model.setColorRandomNew(random);

    if (this.model.getConnectState() != 3) {
      this.service.handler.postDelayed(this.startTask, 200L);
      yes = true;
    }
    else {
      this.deviceLink.requestColorSelect(lightOn, color, random, blink, red, green, blue);
      yes = true;
    }
    return yes;
  }

  /**
   * The scan is stopped before disconnectGatt runs; connectDevice and DspServiceConnector.release
   * both call this.
   */
  public void stop() {
    if (this.model.isScanning()) {
      stopScan();
    }
    this.service.btController.disconnectGatt(false);
  }

  /**
   * Unlike most commands, this sends without checking isIdle; refresh, syncState and queryVersion
   * do the same.
   */
  public void queryModeData(byte value) {
    if (this.deviceLink == null) {
      return;
    }
    if (this.model.getConnectState() != 3) {
      return;
    }
    this.deviceLink.requestModeData(value);
  }

  public void setChannelCount(int count) {
    this.service.setChannelCount(count);
  }

  /**
   * Counterpart of setBandLeft: it keeps eqLinkState as the check flag and passes right as the
   * state flag, so only the links side changes.
   */
  public void setBandRight(int index, boolean right) {
    DspChannel eq = this.model.getBandByIndex(index);

    boolean state = eq.eqLinkState == 2;

    int channelCount = this.model.getChannelCount();
    if ((channelCount % 2 != 0) && (eq.getChannelId() == channelCount - 1)) {
      return;
    }
    setBandFlags(index, right, state);
  }

  public void simulateDisconnect(String address) {
    this.service.broadcastConnectState((byte)0, address);
  }
  public void setBassBoost(boolean enabled) {
    if (this.deviceLink == null) {
      return;
    }
    if (!this.deviceLink.isIdle()) {
      Log.i("ViewCmdExecutor", "busy,return");
      return;
    }
    // The backup enable is written for the selected scene (peerId) and also for index, its
    // DspChannel.toOddIndex value, when index is below getChannelCount.
    int peerId = this.model.getSelectedScene();
    int index = DspChannel.toOddIndex(peerId);
    this.model.setBandEnabledBackup(peerId, enabled);
    if (index < this.model.getChannelCount()) {
      this.model.setBandEnabledBackup(index, enabled);
    }
    // The local path applies the backup values with applyBandEnabled; the device path only sends
    // the enable flag.
    if (this.model.getConnectState() != 3) {
      this.model.applyBandEnabled();
      return;
    }
    this.deviceLink.requestBassBoostEnable(enabled);
  }

  public int initialize(boolean isTrue) {
    Log.i("ViewCmdExecutor", "initialize,bUseble:" + isTrue);
    return this.service.btController.initialize(isTrue);
  }

  public void queryFirmware() {
    this.service.queryFirmware();
  }

  public void setVolume(byte level) {
    if (this.deviceLink == null) {
      return;
    }
    if (!this.deviceLink.isIdle()) {
      Log.i("ViewCmdExecutor", "busy,return");
      return;
    }
    // Local path: with linkedChannels set, any level change also unmutes the master and posts that
    // before the levels. Device path: the request unmutes only when the master is muted and
    // linkedChannels is set, and it stages setMasterMuteNew(false) to match.
    if (this.model.getConnectState() != 3) {
      this.model.setOutputLevel(level);
      if (this.linkedChannels) {
        this.model.setMasterMute(false);
        this.model.postMasterMute();
      }

      this.model.postLevels();
    } else {
      this.model.resetDirtyMask();
      this.model.setOutputLevelNew(level);
      if ((this.model.isMasterMute()) && (this.linkedChannels)) {
        this.model.setMasterMuteNew(false);
        this.deviceLink.requestVolChange(level, false, this.model.getBandOutputs(), this.model.getBandEnabled());
      }
      else
      {
        this.deviceLink.requestVolChange(level, this.model.isMasterMute(), this.model.getBandOutputs(), this.model.getBandEnabled());
      }
    }
  }

  public void selectChannel(int channel, boolean dropIfBusy) {
    if (this.deviceLink == null) {
      return;
    }
    if (!this.deviceLink.isIdle()) {
      // While busy, dropIfBusy drops the request; false sends it anyway.
      if (dropIfBusy) {
        Log.i("ViewCmdExecutor", "busy,return");
        return;
      }
      Log.i("ViewCmdExecutor", "aaa busy,force push");
    }

    this.model.setSelectedChannel(channel);

    if (this.model.getConnectState() != 3) {
      this.model.applySelectedChannel();
    } else {
      if (this.deviceLink == null) {
        return;
      }
      // The device counts channels from 1, so channel 0 is sent as 1.
      this.deviceLink.requestChannelSelect((byte)(channel + 1));
    }
  }

  public void simulateScanResult(String address) {
    this.service.broadcastScanResult(true, "ACME", address, 15);
  }

  /**
   * Builds the request from a copy of getEqSettings with count replaced by freq, so the current
   * settings object is left unchanged; linkMode 0 makes setFilterRange compare and stage only this
   * side.
   */
  public boolean setLowFreq(int freq) {
    Log.i("ViewCmdExecutor", "LP_FreqChange,freq:" + freq);
    DspChannel ch = this.model.getSelectedBand();
    ChannelState lowPass = ch.getEqSettings();
    ChannelState highPass = ch.getSettings();

    ChannelState requested = new ChannelState();
    requested.copyFrom(lowPass);
    requested.count = freq;
    this.model.linkMode = 0;
    return setFilterRange(requested, highPass, (byte)0);
  }

  public void refresh()
  {
    if (this.deviceLink == null)
      return;
    if (this.model.getConnectState() != 3)
      return;
    this.deviceLink.requestModeNum();
  }

  public void setOutput(byte value) {
    if (this.deviceLink == null) {
      return;
    }
    if (this.model.getConnectState() != 3) {
      return;
    }
    if (!this.deviceLink.isIdle()) {
      Log.i("ViewCmdExecutor", "busy,return");
      return;
    }
    this.deviceLink.requestModeSwitch(value);
  }

  public void decreaseVolume(int vol) {
    if (this.deviceLink == null) {
      return;
    }
    // Clamps at 0: a level of 3 minus vol 5 gives 0. setVolume then applies its own busy and path
    // checks.
    int level = this.model.getOutputLevel() - vol;
    if (level < 0) {
      level = 0;
    }
    setVolume((byte) level);
  }

  public void simulateConnect(String address) {
    this.service.broadcastConnectState((byte) 3, address);
  }

  public String resolveName(String incompatibleSorter) {
    return this.service.btController.getDeviceName(incompatibleSorter);
  }

  public void toggleMute() {
    if (this.deviceLink == null) {
      Log.i("ViewCmdExecutor", "mAudioDebug == null");
      return;
    }
    if (!this.deviceLink.isIdle()) {
      Log.i("ViewCmdExecutor", "busy,return");
      return;
    }
    // Flips isMasterMute. The local path stores the result via setMasterMute; the device path uses
    // setMasterMuteNew and a volume request that carries it.
    boolean enabled = !this.model.isMasterMute();

    if (this.model.getConnectState() != 3) {
      this.model.setMasterMute(enabled);
      this.model.postMasterMute();
    }
    else {
      this.model.resetDirtyMask();
      this.model.setMasterMuteNew(enabled);
      this.deviceLink.requestVolChange((byte)this.model.getOutputLevel(), enabled, this.model.getBandOutputs(), this.model.getBandEnabled());
    }
  }

  public void increaseVolume(int vol) {
    if (this.deviceLink == null) {
      return;
    }
    // Clamps at getOutputLevelMax: with a max of 30, level 28 plus 5 becomes 30. The int is
    // narrowed to a byte for setVolume.
    int level = this.model.getOutputLevel() + vol;
    if (level > this.model.getOutputLevelMax()) {
      level = this.model.getOutputLevelMax();
    }
    setVolume((byte) level);
  }

  public EqDataSet getModel() {
    return this.model;
  }

  public boolean setHighFreq(int freq) {
    Log.i("ViewCmdExecutor", "HP_FreqChange,freq:" + freq);
    // Unlike setLowFreq, this also zeroes service.retryTotal; linkMode 1 makes setFilterRange
    // stage only the copy of getSettings.
    this.service.retryTotal = 0;
    DspChannel ch = this.model.getSelectedBand();
    ChannelState lowPass = ch.getEqSettings();
    ChannelState highPass = ch.getSettings();

    ChannelState requested = new ChannelState();
    requested.copyFrom(highPass);
    requested.count = freq;
    return setFilterRange(lowPass, requested, (byte)1);
  }

  public void verifyConnection() {
    if (this.deviceLink == null) {
      return;
    }
    if (this.model.getConnectState() != 3) {
    }
  }

  /**
   * Steps the band's gain down by 1, rounds it and floors it at getMinGain, then resends
   * it with the unchanged frequency. Example: 3.4 with floor 3 rounds 2.4 to 2, which is raised to 3.
   */
  public void decreaseBandGain(int index)
  {
    // The band comes from the selected scene. Nothing is sent when the gain already sits at or
    // below the floor, and setBandFrequencyBoost can still refuse the change.
    EqBand band = this.model.getBandAt(this.model.getSelectedScene(), index);
    double gain = band.getGain();
    if (gain > band.getMinGain()) {
      int newGain = (int)Math.round(gain - 1.0D);
      if (newGain < band.getMinGain())
        newGain = (int)Math.round(band.getMinGain());
      setBandFrequencyBoost(index, (int)Math.round(band.getFrequency()), newGain);
    }
  }

  public void syncState() {
    if (this.deviceLink == null) {
      return;
    }
    if (this.model.getConnectState() != 3) {
      return;
    }
    this.deviceLink.requestEqSave();
  }

  public void toggleChannelMute(int index) {
    if (this.deviceLink == null) {
      return;
    }
    if (!this.deviceLink.isIdle()) {
      Log.i("ViewCmdExecutor", "busy,return");
      return;
    }
    // The new value flips index's enable and is written to both index and its partner, so a
    // partner that differed ends up equal to it.
    boolean enabled = !this.model.isBandEnabled(index);
    int peerId = DspChannel.toOddIndex(index);

    if (this.model.getConnectState() != 3) {
      if (peerId < this.model.getChannelCount()) {
        this.model.setBandEnabled(index, enabled);
        this.model.setBandEnabled(peerId, enabled);
      } else {
        this.model.setBandEnabled(index, enabled);
      }
      this.model.postBandFilters();
    } else {
      this.model.resetDirtyMask();
      if (peerId < this.model.getChannelCount()) {
        this.model.setPairBandEnabled(index, peerId, enabled);
      } else {
        this.model.setBandEnabledNew(index, enabled);
      }
      // This request sends getBandOutputs with getBandEnabledNew, unlike setChannelVolume, which
      // sends the New outputs.
      this.deviceLink.requestVolChange((byte)this.model.getOutputLevel(), this.model.isMasterMute(), this.model.getBandOutputs(), this.model.getBandEnabledNew());
    }
  }

  public void reset() {
  }

  public void resetFilters(int channelMask) {
    if (this.deviceLink == null) {
      return;
    }
    if (!this.deviceLink.isIdle()) {
      Log.i("ViewCmdExecutor", "busy,return");
      return;
    }
    if (this.model.getConnectState() != 3) {
      Log.i("ViewCmdExecutor", "disconnected,return");
      return;
    }
    // Only the device path acts, and the mask is passed to the device unchanged.
    this.deviceLink.requestFilterReset(channelMask);
  }

  public void queryVersion() {
    if (this.deviceLink == null) {
      return;
    }
    if (this.model.getConnectState() != 3) {
      Log.i("ViewCmdExecutor", "QueryVersion,disconnected,return");
      return;
    }
    this.deviceLink.requestVersion();
  }

  /**
   * Mirror of decreaseBandGain going upward, capped at getMaxGain.
   */
  public void increaseBandGain(int index) {
    EqBand band = this.model.getBandAt(this.model.getSelectedScene(), index);
    double gain = band.getGain();
    if (gain < band.getMaxGain()) {
      int newGain = (int)Math.round(gain + 1.0D);
      if (newGain > band.getMaxGain()) {
        newGain = (int)Math.round(band.getMaxGain());
      }
      setBandFrequencyBoost(index, (int)Math.round(band.getFrequency()), newGain);
    }
  }

  public void stopScan() {
    this.service.btController.stopScan();
  }

  public boolean setBandFlags(int index, boolean state, boolean check)
  {
    // As in the other EQ edits, any mode other than 6 triggers a switch to mode 6 and returns
    // false without recording the flags.
    if (this.model.getEqMode() != 6) {
      Log.i("ViewCmdExecutor", "mEQMode:" + this.model.getEqMode());

      setEqMode((byte) 6);
      this.model.postChannelData();
      return false;
    }

    if (this.deviceLink == null) {
      return false;
    }

    if (!this.deviceLink.isIdle()) {
      Log.i("ViewCmdExecutor", "busy,return");
      return false;
    }

    // The model records the flags before either path, so the local path only needs to post them.
    this.model.setLinkFlags(index, state, check);

    if (this.model.getConnectState() != 3) {
      this.model.postBandLink(true);
      return true;
    }
    // The device request carries the flags of every channel. Each entry starts from the channel's
    // linkState or eqLinkState being 2 (false when getBandByIndex returns null), then index and
    // its partner are overwritten. index must be below getChannelCount.
    int channelCount = this.model.getChannelCount();
    boolean[] links = new boolean[channelCount];
    boolean[] eqLinks = new boolean[channelCount];
    for (int i = 0; i < channelCount; i++) {
      DspChannel ch = this.model.getBandByIndex(i);
      if (ch != null) {
        links[i] = ch.linkState == 2;
        eqLinks[i] = ch.eqLinkState == 2;
      }
    }

    links[index] = state;
    eqLinks[index] = check;
    int peerId = DspChannel.toOddIndex(index);
    DspChannel ch = this.model.getBandByIndex(peerId);
    if (ch != null) {
      links[peerId] = state;
      eqLinks[peerId] = check;
    }

    this.deviceLink.requestChannelSync(channelCount, links, eqLinks);
    return true;
  }

  public boolean setFilterRange(ChannelState lowPass, ChannelState highPass, byte linkMode) {
    // These defaults are sent when neither side is enabled: filter type 0 with cutoff 20.
    int cutoffFreq = 20;
    int filterType = 0;

    if (this.deviceLink == null) {
      return false;
    }

    if (!this.deviceLink.isIdle()) {
      Log.i("ViewCmdExecutor", "busy,return");
      return false;
    }
    DspChannel ch = this.model.getBandByIndex(this.model.getSelectedScene());
    ChannelState lowPass_cur = ch.getEqSettings();
    ChannelState highPass_cur = ch.getSettings();
    ChannelState lowPass_tmp = this.model.getFilterParamsA();
    ChannelState highPass_tmp = this.model.getFilterParamsB();

    boolean isSetFilter = false;
    this.model.linkMode = linkMode;

    // linkMode 1 stages highPass into getFilterParamsB, 0 stages lowPass into getFilterParamsA,
    // and any other value stages both. A difference from the current settings only locks the
    // scene; it does not stop the send below.
    if (linkMode == 1)
    {
      highPass_tmp.copyFrom(highPass);

      if (highPass_cur.differsFrom(highPass)) {
        isSetFilter = true;
      }
    }
    else if (linkMode == 0)
    {
      lowPass_tmp.copyFrom(lowPass);
      if (lowPass_cur.differsFrom(lowPass)) {
        isSetFilter = true;
      }
    }
    else
    {
      highPass_tmp.copyFrom(highPass);
      lowPass_tmp.copyFrom(lowPass);

      if (highPass_cur.differsFrom(highPass)) {
        isSetFilter = true;
      }
      else if (lowPass_cur.differsFrom(lowPass)) {
        isSetFilter = true;
      }
    }

    if (isSetFilter) {
      this.model.setSceneLocked(true);
    }
    if (this.model.getConnectState() != 3) {
      this.model.applyLinkMode();
      return true;
    }
    // lowPass wins when both sides are enabled. chainType 18, 12 and 6 map to types 1, 2 and 3 for
    // lowPass and to 4, 5 and 6 for highPass; any other chainType keeps 0. For example, lowPass
    // enabled with chainType 12 and count 80 sends type 2 with cutoff 80.
    if (lowPass.enabled) {
      if (lowPass.chainType == 18)
        filterType = 1;
      else if (lowPass.chainType == 12)
        filterType = 2;
      else if (lowPass.chainType == 6) {
        filterType = 3;
      }
      cutoffFreq = lowPass.count;
    } else if (highPass.enabled) {
      if (highPass.chainType == 18)
        filterType = 4;
      else if (highPass.chainType == 12)
        filterType = 5;
      else if (highPass.chainType == 6) {
        filterType = 6;
      }
      cutoffFreq = highPass.count;
    }
    this.deviceLink.requestFilterSetting((byte)filterType, cutoffFreq);
    return true;
  }

  public boolean connectDevice(String device) {
    boolean yes;
    if ((device == null) || (device.equals(""))) {
      return false;
    }

    // At connect state 3 with a known name, the call never connects. The same device returns
    // false; a different one is disconnected through stop, and the caller must call again. A null
    // name falls through to a normal connect.
    if (this.model.getConnectState() == 3) {
      String name = this.model.getDeviceName();

      if (name != null) {
        if (name.equals(device))
          return false;
        stop();

        return false;
      }
    }

    if (this.model.isScanning()) {
      stopScan();
    }

    // Calls within 1000 ms of service.lastConnectTime are refused; this method reads that time but
    // does not set it.
    long tick = System.currentTimeMillis();
    if (tick - this.service.lastConnectTime < 1000L) {
      Log.i("ViewCmdExecutor", "too fast");
      return false;
    }

    BtManager manager = this.service.btController;
    // Resets the retry state on btController before connecting and returns whatever connectDevice
    // reports.
    manager.tryConnectEnabled = true;
    manager.tryConnectCount = 0;
    yes = manager.connectDevice(device, true);

    return yes;
  }

  public boolean setBandFrequencyBoost(int index, int frequency, int boost)
  {
    if (this.model.getEqMode() != 6) {
      Log.i("ViewCmdExecutor", "mEQMode:" + this.model.getEqMode());

      setEqMode((byte) 6);
      this.model.postChannelData();
      return false;
    }

    if (this.deviceLink == null) {
      return false;
    }
    Log.i("ViewCmdExecutor", "request,peqId:" + index + " freq:" + frequency + " boost:" + boost);
    if (!this.deviceLink.isIdle()) {
      Log.i("ViewCmdExecutor", "busy,return");
      return false;
    }

    // eqStartTime is stamped once the link is idle, even if the call later returns false.
    this.service.eqStartTime = System.currentTimeMillis();
    DspChannel eq = this.model.getSelectedBand();
    // The request is staged in the shared getBoostParams band: setIndex gets the selected scene
    // and setType the band index, and frequency and gain are set without a filter redesign.
    EqBand eqParams = this.model.getBoostParams();
    eqParams.setIndex(this.model.getSelectedScene());
    eqParams.setType(index);
    eqParams.setFrequency(frequency, false);
    eqParams.setGain(boost, false);

    // Local path: applyBoost takes the staged values, and when service.syncingOthers is set they
    // are also copied to the other channels.
    if (this.model.getConnectState() != 3) {
      this.model.applyBoost();

      if (this.service.syncingOthers) {
        this.service.syncEqToOtherChannels();
      }
    } else {
      List<EqBand> list = eq.getBands();
      EqBand eqTemp = list.get(index);

      // Values are compared after rounding, so a band at 999.6 Hz and 2.6 dB counts as 1000 and 3.
      // index must be below the band list's size.
      int freq = (int)Math.round(eqTemp.getFrequency());
      int boost_ = (int)Math.round(eqTemp.getGain());
      if ((freq == frequency) && (boost_ == boost)) {
        Log.i("ViewCmdExecutor", "set same v,return");
        return false;
      }

      // This is set before the appState check, so it stays set even when nothing is sent because
      // appState is not HANDSHAKED.
      this.model.setEqLoaded(true);
      if (this.service.appState != DspService.APP_STATE_HANDSHAKED) {
        return false;
      }
      // The device gets the whole band list. With bands at 100 and 1000 Hz and gains 0.4 and 2.6,
      // setting index 1 to 2000 Hz and 3 dB sends frequencies {100, 2000} and gains {0, 3}.
      int[] frequencies = new int[list.size()];
      int[] boosts = new int[list.size()];
      for (int i = 0; i < frequencies.length; i++) {
        eqTemp = list.get(i);
        frequencies[i] = (int)Math.round(eqTemp.getFrequency());
        boosts[i] = (int)Math.round(eqTemp.getGain());
      }

      frequencies[index] = frequency;
      boosts[index] = boost;

      this.deviceLink.requestEqSetGain(this.model.getSelectedScene(), this.model.getEqMode(), frequencies, boosts);
    }
    return true;
  }
}
