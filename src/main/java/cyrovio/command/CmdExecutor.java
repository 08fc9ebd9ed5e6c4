/*
 * Declares the commands a controller can issue to the DSP device: scanning and connecting, volume
 * and mute, per-band gain and frequency, filter ranges, outputs, lights and EQ modes. Each method
 * takes plain values or ChannelState objects rather than raw frames. Some setters and the scan and
 * connect calls return a boolean, and initialize returns an int; this interface leaves their
 * meaning to implementations.
 */
package cyrovio.command;

import cyrovio.dsp.ChannelState;

public interface CmdExecutor {

	void reset();

	void resetBands();

	/**
	 * The flag chooses whether the BLE link is used; the meaning of the returned int is up to the
	 * implementation.
	 */
	int initialize(boolean useBle);

	void refresh();

	void queryVersion();

	void simulateDisconnect(String address);

	void simulateConnect(String address);

	void syncState();

	void queryFirmware();

	void stopScan();

	void stop();

	void toggleChannelMute(int index);

	void toggleMute();

	void setEnabled(boolean enabled);

	void setBassBoost(boolean enabled);

	void setVolume(byte value);

	void applyEqState(boolean key, boolean left);

	void setChannelVolume(int channel, byte volume);

	boolean setBandFrequencyBoost(int band, int frequency, int gain);

	void setBandLeft(int channel, boolean enabled);

	void setBandRight(int channel, boolean enabled);

	void setOutput(byte outputChoice);

	boolean setLightParams(boolean lightOn, boolean color, boolean random, byte blink, int red,
			int green, int blue);

	boolean startScan(int timeoutMillis);

	/**
	 * Takes both filter states and a link mode byte in a single call, so the two bounds are set
	 * together.
	 */
	boolean setFilterRange(ChannelState lowPass, ChannelState highPass, byte linkMode);

	void selectChannel(int channel, boolean dropIfBusy);

	void simulateScanResult(String address);

	void setChannelCount(int count);

	void decreaseBandGain(int band);

	void increaseBandGain(int band);

	void decreaseVolume(int volume);

	void increaseVolume(int volume);

	void resetFilters(int channelMask);

	void queryModeData(byte mode);

	void setEqMode(byte mode);

	boolean connectDevice(String address);

	boolean setHighFreq(int highFreq);

	boolean setLowFreq(int lowFreq);
}
