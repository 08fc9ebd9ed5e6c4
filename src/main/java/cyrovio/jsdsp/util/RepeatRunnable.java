package cyrovio.jsdsp.util;

class RepeatRunnable implements Runnable {

	final LongPressHelper parent;
	
	RepeatRunnable(LongPressHelper owner)
	{
		parent = owner;
	}
	
	/**
	 * Counts and reports one hold step, then reposts itself after repeatInterval while a handler
	 * is set.
	 */
	@Override
	public void run() {
		parent.longPressed = true;
		parent.holdCount++;
		if(parent.callback != null){
			parent.callback.onHold(parent.view, parent.holdCount);
		}
		parent.cancelRepeat();
		
		if(parent.handler != null){
			parent.handler.postDelayed(this, parent.repeatInterval);
		}
	}

}
