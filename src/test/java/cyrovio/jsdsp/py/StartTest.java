/*
 * Checks the state after a normal start: the service is set, the tab bar and action bar are shown,
 * the main tab is selected, the warning page (slot 4) is hidden and the main page (slot 1) is
 * shown.
 */
package cyrovio.jsdsp.py;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestBase {

    @Test
    public void startReachesMainScreens() {
        assertNotNull(activity.dspService);
        assertEquals(View.VISIBLE, activity.tabArea.getVisibility());
        assertTrue(activity.getSupportActionBar().isShowing());
        assertTrue(activity.findViewById(R.id.tab_main).isSelected());
        assertTrue(activity.fragments[4].isHidden());
        assertTrue(!activity.fragments[1].isHidden());
    }
}
