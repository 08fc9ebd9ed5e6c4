/*
 * Builds the EqDataSet shared by the whole app at startup and loads saved preferences into it.
 * DspService picks up this dspState field in its own onCreate.
 */
package cyrovio.dsp;

import android.app.Application;
import android.util.Log;

public class DspApplication extends Application {

    public EqDataSet dspState;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("DspApplication", "onCreate");
        dspState = new EqDataSet(getApplicationContext());
        dspState.loadPreference(getApplicationContext());
    }
}
