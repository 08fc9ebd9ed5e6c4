package cyrovio.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.PixelCopy;
import android.view.View;
import android.view.Window;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import cyrovio.jsdsp.py.MainActivity;
import cyrovio.jsdsp.py.R;

/**
 * Runs the app in its host here, Robolectric: the DSP stand-in advertises, MainActivity starts on the
 * welcome page and goes to the main screens, and a picture of each screen is written to target/screens/.
 * Started by the README's start command; it is not one of the tests. Pictures are taken as a device takes
 * them, by PixelCopy of the window with each view drawn on a canvas of its own (hardware rendering).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class AppHost {

    static {
        System.setProperty("robolectric.pixelCopyRenderMode", "hardware");
    }

    @Test
    public void run() throws IOException {
        new DspStandIn("DSP-Car", "F1:AF:6D:65:3B:01");
        AndroidHost.startDspService(false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(100);
        picture(activity.getWindow(), "welcome");
        idle(MainActivity.MAIN_DELAY);
        String[] names = {"devices", "main", "channels", "peq", null, "rgb", "test"};
        for (int i = 0; i < names.length; i++) {
            if (names[i] != null) {
                activity.selectTab(i);
                idle(100);
                picture(activity.getWindow(), names[i]);
            }
        }
        activity.selectTab(3);
        idle(100);
        dialog(activity, R.id.freqband_freq, "peq-freq");
        dialog(activity, R.id.freqband_QValue, "peq-q");
        activity.selectTab(0);
        activity.findViewById(R.id.scan).performClick();
        idle(100);
        picture(activity.getWindow(), "scan");
    }

    /**
     * Unlike on a device, where the main thread runs on its own clock, posted and delayed work
     * here runs only when this moves the shadow main looper's clock forward by ms and runs what
     * falls due by then.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Opens a dialog from the EQ tab's first band, pictures its own window and closes it. */
    private static void dialog(MainActivity activity, int id, String name) throws IOException {
        activity.findViewById(id).performClick();
        idle(100);
        Dialog dialog = ShadowDialog.getLatestDialog();
        picture(dialog.getWindow(), name);
        dialog.dismiss();
        idle(100);
    }

    private static void picture(Window window, String name) throws IOException {
        View decor = window.getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        int[] result = {-1};
        PixelCopy.request(window, bitmap, r -> result[0] = r, new Handler(Looper.getMainLooper()));
        idle(0);
        if (result[0] != PixelCopy.SUCCESS) {
            throw new IOException("PixelCopy of " + name + " failed: " + result[0]);
        }
        new java.io.File("target/screens").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
