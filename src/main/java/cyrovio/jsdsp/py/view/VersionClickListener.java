/*
 * A click listener tied to a VersionView; onClick reads the clicked view's id and does nothing
 * more.
 */
package cyrovio.jsdsp.py.view;

import android.view.View;

class VersionClickListener implements View.OnClickListener {
    final VersionView view;

    VersionClickListener(VersionView versionView) {
        this.view = versionView;
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }
}
