package cyrovio.jsdsp.py;

import android.content.DialogInterface;

class CallbackCancelListener implements DialogInterface.OnCancelListener {

	final MainActivity activity;

	CallbackCancelListener(MainActivity activity) {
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
