/*
 * Event carrying two version strings, one for the DSP and one for the app. Both are null until
 * their setters run.
 */
package cyrovio.event;

public class VersionEvent {
    String dspVersion;

    public String getDspVersion() {
        return dspVersion;
    }

    public void setDspVersion(String dspVersion) {
        this.dspVersion = dspVersion;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    String appVersion;


}
