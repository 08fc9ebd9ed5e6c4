/*
 * Starts the owner's repeat loop on a long click by posting its repeat runnable when a handler is
 * set.
 */
package cyrovio.jsdsp.util;

import android.view.View;

class LongClickTrigger implements View.OnLongClickListener {

	final LongPressHelper parent;
	
	LongClickTrigger(LongPressHelper owner)
	{
		parent = owner;
	}
	
	@Override
	public boolean onLongClick(View v) {
		if(parent.handler != null)
		parent.handler.post(parent.repeatRunnable);
		return true;
	}

}
