package cyrovio.jsdsp.py;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cyrovio.command.CmdExecutor;
import cyrovio.jsdsp.py.fragment.TestFragment;

/** The pages behind the options menu: about (item 1, job 16) and the TEST page (item 2, job 18). */
@RunWith(RobolectricTestRunner.class)
public class MenuPagesTest extends AppTestBase {

    @Test
    public void aboutShowsTheVersions() {
        shadowOf(activity).clickMenuItem(1);
        idle(50);
        AlertDialog about = TestViews.dialog();
        assertTrue(about.isShowing());
        TextView dspVersion = about.findViewById(R.id.DSPV);
        assertEquals("1.0", ((TextView) about.findViewById(R.id.AppV)).getText().toString());
        // No DSP version received yet: the placeholder stays.
        assertEquals("-", dspVersion.getText().toString());
        // What DspProtocolHandler hands over once a version reply is parsed.
        service.receiveDeviceName("2.3");
        idle(50);
        assertEquals("2.3", dspVersion.getText().toString());
    }

    @Test
    public void testPageButtonsCallTheirCommands() {
        shadowOf(activity).clickMenuItem(2);
        idle(50);
        assertFalse(activity.fragments[6].isHidden());
        activity.findViewById(R.id.simScan_2CH).performClick();
        activity.selectTab(0);
        idle(50);
        ListView list = activity.findViewById(R.id.devicelist);
        assertEquals(1, list.getCount());
        assertEquals("ACME[F1:AF:6D:65:3B:C2]",
                ((TextView) list.getChildAt(0).findViewById(R.id.devicename)).getText().toString());

        // The other buttons' commands send frames, which cannot be built here: a recorder stands
        // in for the executor.
        TestFragment page = (TestFragment) activity.fragments[6];
        List<String> calls = new ArrayList<>();
        page.cmdExecutor = (CmdExecutor) Proxy.newProxyInstance(CmdExecutor.class.getClassLoader(),
                new Class<?>[]{CmdExecutor.class}, (proxy, method, args) -> {
                    calls.add(method.getName() + (args == null ? "" : Arrays.toString(args)));
                    return null;
                });
        ((EditText) activity.findViewById(R.id.queryModeData_TargetIndex)).setText("7");
        int[] buttons = {R.id.queryModeNum, R.id.queryFirmCmd, R.id.queryModeData, R.id.speakerMode1,
                R.id.speakerMode5, R.id.simScan_6CH, R.id.simConnected_3CH, R.id.simRecv_4CH};
        for (int id : buttons) {
            activity.findViewById(id).performClick();
        }
        assertTrue(activity.findViewById(R.id.simConnected_3CH).isSelected());
        activity.findViewById(R.id.simDisconenct).performClick();
        assertFalse(activity.findViewById(R.id.simConnected_3CH).isSelected());
        assertEquals(Arrays.asList("refresh", "disconnect", "setOutputMode[7]", "setOutput[0]", "setOutput[4]",
                "setDeviceName[F1:AF:6D:65:3B:C6]", "sendName[F1:AF:6D:65:3B:C3]", "setChannel[4]",
                "sendPresetName[F1:AF:6D:65:3B:C3]"), calls);
    }
}
