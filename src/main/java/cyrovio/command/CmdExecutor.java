package cyrovio.command;

import cyrovio.dsp.ChannelState;

/**
 * Commands toward the DSP. Methods returning boolean hand the caller a result, while the void ones
 * report nothing back.
 */
public interface CmdExecutor {

	void reset();

	void resetBands();

	int initialize(boolean useBle);

	void refresh();

	void queryVersion();

	void sendPresetName(String name);

	void sendName(String name);

	void syncState();

	void disconnect();

	void disconnectDevice();

	void stop();

	void toggleBand(int index);

	void toggleMute();

	void setEnabled(boolean enabled);

	void setCurrentBand(boolean enabled);

	void setVolume(byte value);

	void applyEqState(boolean key, boolean left);

	void setBandGain(int gain, byte level);

	boolean setBandFrequencyBoost(int leftFreq, int rightFreq, int centerFreq);

	void setBandLeft(int gain, boolean leftEnabled);

	void setBandRight(int leftFreq, boolean rightEnabled);

	void setOutput(byte outputChoice);

	/**
	 * Order matters: three booleans, then one byte, then three ints, all positional.
	 */
	boolean setSoundParams(boolean enabled, boolean reverb, boolean delay, byte steroTransform, int reverbDelay,
			int resonance, int delayLevel);

	boolean applyPreset(int index);

	/**
	 * Takes two channel states plus a byte, the same pair shape FilterSettingEvent carries.
	 */
	boolean setFilterRange(ChannelState lowPass, ChannelState highPass, byte linkMode);

	void setPresetIndex(int index, boolean save);

	void setDeviceName(String name);

	void setChannel(int channel);

	void decreaseBandGain(int gain);

	void increaseBandGain(int gain);

	void decreaseVolume(int volume);

	void increaseVolume(int volume);

	void setInputSource(int source);

	void setOutputMode(byte mode);

	void setEqMode(byte mode);

	boolean switchPreset(String preset);

	boolean setHighFreq(int highFreq);

	boolean setLowFreq(int lowFreq);
}
