/*
 * Cancel handler of the Q dialog. Unlike the frequency dialog's handler, it sends nothing and only
 * releases the group view's binders.
 */
package cyrovio.jsdsp.py.view;

import android.content.DialogInterface;

class QDialogCancelListener implements DialogInterface.OnCancelListener
{
    final ScrollFreqBandSetGroupView groupView;

    QDialogCancelListener(ScrollFreqBandSetGroupView d) {
        this.groupView = d;
    }

    @Override
    public void onCancel(DialogInterface d) {
        // Every cancel of the dialog releases the group view's binders.
        groupView.releaseBinders();
    }
}
