/*
 * Abstract holder of one public state byte that subclasses share.
 */
package cyrovio.jsdsp.base;

public abstract class StateBase {
	public byte state;
}
