/*
 * Lists watch models, each with a display model name and whether its screen is round; MOTO360 and
 * MOTO360_2ND share the same model string, so a lookup by that string cannot tell them apart.
 */
package cn.dorrolor.hf.utils;

public enum WatchBrand {
    HUAWEI_WATCH("HUAWEI WATCH", true),
    MOTO360_2ND("Moto 360", true),
    TICWATCH("Ticwatch", true),
    TICWATCH2("Ticwatch2", true),
    INWATCH("Inwatch",true),

    MOTO360("Moto 360", true),
    LG_G_WATCH_R("LG G Watch R", true),

    SMART_WATCH3("SmartWatch 3", false),
    SAMSUNG_GEAR_LIVE("Samsung Gear Live", false),
    ZEN_WATCH("ZenWatch", false),
    LG_G_WATCH("LG G Watch", false);

    WatchBrand(String modal, boolean isRound) {
        this.modal = modal;
        this.isRound = isRound;
    }

    public final String modal;
    public final boolean isRound;
}
