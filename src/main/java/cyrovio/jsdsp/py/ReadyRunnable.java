/*
 * Runnable that always dismisses the sync dialog, and selects tab 1 only if syncFinished is set.
 */
package cyrovio.jsdsp.py;

class ReadyRunnable implements Runnable {

	final MainActivity activity;

	ReadyRunnable(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {

		activity.dismissSyncDialog();
		if (activity.syncFinished) {
			activity.selectTab(1);
		}
	}
}
