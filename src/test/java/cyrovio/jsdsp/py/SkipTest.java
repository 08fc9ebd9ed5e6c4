/*
 * Starts the app at the warning delay plus 100 ms, while the warning page is up and no service is
 * set. It then taps Skip and checks that the service is set, the warning page hidden, the main
 * page shown and the tab bar visible.
 */
package cyrovio.jsdsp.py;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The other way in: the warning page's Skip enters the main screens before message 5 is due. */
@RunWith(RobolectricTestRunner.class)
public class SkipTest extends AppTestBase {

    @Override
    protected long startTime() {
        return MainActivity.WARN_DELAY + 100;
    }

    @Test
    public void skipOnTheWarningPageEntersTheMainScreens() {
        View page = activity.fragments[4].getView();
        assertEquals(View.VISIBLE, page.findViewById(R.id.warn_page).getVisibility());
        assertNull(activity.dspService);
        page.findViewById(R.id.skipwarn).performClick();
        // 10 ms of looper time lets the work started by Skip run before the checks.
        idle(10);
        assertTrue(activity.dspService != null && activity.fragments[4].isHidden());
        assertFalse(activity.fragments[1].isHidden());
        assertEquals(View.VISIBLE, activity.tabArea.getVisibility());
    }
}
