package cyrovio.jsdsp.py;

public final class Styleable {

	public static final int[] ArcSeek = R.styleable.ArcSeek;
	public static final int[] eqSeek = R.styleable.eqSeek;
}
