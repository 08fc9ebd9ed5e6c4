/*
 * Event holding one private profile byte, zero until it is set.
 */
package cyrovio.event;

public class ProfileEvent {
    private byte profile;

    public byte getProfile() {
        return profile;
    }

    public void setProfile(byte profile) {
        this.profile = profile;
    }
}
