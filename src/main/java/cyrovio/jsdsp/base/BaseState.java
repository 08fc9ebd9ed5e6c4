/*
 * Concrete StateBase whose constructor sets the inherited state byte to zero.
 */
package cyrovio.jsdsp.base;

public class BaseState extends StateBase {

	public BaseState() {
		state = 0;
	}
}
