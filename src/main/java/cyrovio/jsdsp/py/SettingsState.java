package cyrovio.jsdsp.py;

/**
 * The volumes are boxed and may be null. Enabled starts true and the sizes start at zero.
 */
public class SettingsState {

	public int width;
	public int height;
	public Byte leftVolume;
	public Byte rightVolume;
	public boolean enabled = true;
}
