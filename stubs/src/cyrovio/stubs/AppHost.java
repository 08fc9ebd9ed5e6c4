package cyrovio.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import cyrovio.jsdsp.py.MainActivity;
import cyrovio.jsdsp.py.R;

/**
 * Runs the app in its host here, Robolectric: the DSP stand-in advertises, MainActivity starts on the
 * welcome page and goes to the main screens, and a picture of each screen is written to target/screens/.
 * Started by the README's start command; it is not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class AppHost {

    @Test
    public void run() throws IOException {
        new DspStandIn("DSP-Car", "F1:AF:6D:65:3B:01");
        AndroidHost.startDspService(false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(100);
        picture(activity, "welcome");
        idle(MainActivity.MAIN_DELAY);
        String[] names = {"devices", "main", "channels", "peq", null, "rgb", "test"};
        for (int i = 0; i < names.length; i++) {
            if (names[i] != null) {
                activity.selectTab(i);
                idle(100);
                picture(activity, names[i]);
            }
        }
        activity.selectTab(0);
        activity.findViewById(R.id.scan).performClick();
        idle(100);
        picture(activity, "scan");
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void picture(MainActivity activity, String name) throws IOException {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        new java.io.File("target/screens").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
