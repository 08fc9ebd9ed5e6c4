/*
 * Cancel handler of the searching dialog. It stops the scan through the helper's executor when
 * there is one, then clears the field so onScanState can show a new dialog later.
 */
package cyrovio.jsdsp.py;

import android.content.DialogInterface;

import cyrovio.dsp.ViewCmdExecutor;

class SearchCancelListener implements DialogInterface.OnCancelListener {

	final MainActivity activity;

	SearchCancelListener(MainActivity activity) {
		this.activity = activity;
	}

	/**
	 * Cancelling disconnects the device when an executor exists, then drops the search dialog
	 * reference.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		ViewCmdExecutor executor = activity.dspServiceHelper.executor;
		if (executor != null) {
			executor.stopScan();
		}
		activity.searchDialog = null;
	}
}
