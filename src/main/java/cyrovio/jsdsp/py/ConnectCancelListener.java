/*
 * Cancel handler for the auto-connecting dialog. It forgets the dialog and, through
 * setAutoConnectState(0), stops the service whenever one is bound.
 */
package cyrovio.jsdsp.py;

import android.content.DialogInterface;

class ConnectCancelListener implements DialogInterface.OnCancelListener {

	final MainActivity activity;

	ConnectCancelListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {

		activity.connectDialog = null;
		// Resets the auto-connect state to zero only when it is not already zero.
		if (activity.autoConnectState != 0) {
			activity.setAutoConnectState((byte) 0);
		}
	}
}
