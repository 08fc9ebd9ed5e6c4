/*
 * Plain record with public fields and no methods; callers set each field directly after the
 * no-argument constructor.
 */
package cyrovio.jsdsp.py;

/**
 * One button of the EQ-mode switch: the name string and icon drawable resources, the mode id and
 * the key that sorts it into the display order. The boxed fields may be null; enabled starts true.
 */
public class ModeItem {

	public int nameRes;
	public int iconRes;
	public Byte mode;
	public Byte sortKey;
	public boolean enabled = true;
}
