/*
 * Cancel handler of the sync dialog. It clears the same two fields that dismissSyncDialog clears,
 * after first dropping the pending delayed runnable.
 */
package cyrovio.jsdsp.py;

import android.content.DialogInterface;

class SyncCancelListener implements DialogInterface.OnCancelListener {

	final MainActivity activity;

	SyncCancelListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface arg0) {

		// Removes the pending sync callback first so it does not run after cancellation.
		activity.handler.removeCallbacks(activity.syncRunnable);
		activity.syncDialog = null;
		activity.syncRunnable = null;
	}
}
