/*
 * When run, blocks parent touch interception if the owner's interceptLocked is set, then posts the
 * owner's repeat runnable.
 */
package cyrovio.jsdsp.util;

class ParentLockRunnable implements Runnable {
	
	final LongPressHelper parent;

	ParentLockRunnable(LongPressHelper owner)
	{
		parent = owner;
	}
	
	@Override
	public void run() {
		if(parent.interceptLocked){
			parent.view.getParent().requestDisallowInterceptTouchEvent(true);
		}
		if(parent.handler != null)
			parent.handler.post(parent.repeatRunnable);
	}

}
