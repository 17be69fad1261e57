package cn.dorrolor.hf.net.helper;

/**
 * Watch system: name is shown to the user, channel names the app package to download for it.
 */
public enum WearSDK {
    ANDROID_WEAR("Android Wear", "official"),
    ANDROID_WEAR_CHINA("Android Wear China", "awchina"),
    TICWEAR("Ticwear", "ticwear"),
    DUWEAR("DuWear", "duwear");

    /**
     * This field hides only field access; name() still gives the constant, e.g. "ANDROID_WEAR",
     * not "Android Wear".
     */
    public final String name;
    public final String channel;

    WearSDK(String name, String channel) {
        this.name = name;
        this.channel = channel;
    }
}
