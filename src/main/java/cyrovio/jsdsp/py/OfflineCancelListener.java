/*
 * Handles cancel of the offline dialog. Clearing the field lets onDisconnected show a new dialog
 * on the next disconnect.
 */
package cyrovio.jsdsp.py;

import android.content.DialogInterface;

class OfflineCancelListener implements DialogInterface.OnCancelListener {

	final MainActivity activity;

	OfflineCancelListener(MainActivity activity) {
		this.activity = activity;
	}

	/**
	 * On cancel, drops the offline dialog reference, the same as a button press.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {

		activity.offlineDialog = null;
	}
}
