package cn.dorrolor.hf.net.helper;

import cn.dorrolor.hf.R;

/**
 * Watch models: model string, sample picture for the list, watch frame picture for the editor,
 * and face shape. Lookups by model prefix go in declaration order, so the longer model strings
 * (Ticwatch2, LG G Watch R) come before their prefixes.
 */
public enum WatchBrand {
    /**
     * TICWATCH2 must stay above TICWATCH, since "Ticwatch2" starts with "Ticwatch"; likewise
     * LG_G_WATCH_R above LG_G_WATCH.
     */
    TICWATCH2("Ticwatch2", R.drawable.watch_sample_round, R.drawable.watch_modal_round, ImageShape.FULL_CIRCLE),
    HUAWEI_WATCH("HUAWEI WATCH", R.drawable.watch_sample_round, R.drawable.watch_modal_round, ImageShape.FULL_CIRCLE),
    TICWATCH("Ticwatch", R.drawable.watch_sample_round, R.drawable.watch_modal_round, ImageShape.FULL_CIRCLE),
    MOTO360("Moto 360", R.drawable.watch_sample_moto360, R.drawable.watch_modal_moto360, ImageShape.MOTO_360_CIRCLE),
    /**
     * MOTO360 and MOTO360_2ND share the model string, so a prefix lookup finds MOTO360 first.
     */
    MOTO360_2ND("Moto 360", R.drawable.watch_sample_moto360, R.drawable.watch_modal_moto360, ImageShape.MOTO_360_CIRCLE),
    LG_G_WATCH_R("LG G Watch R", R.drawable.watch_sample_round, R.drawable.watch_modal_round, ImageShape.FULL_CIRCLE),
    /**
     * Every RECT model uses the rect sample and frame pictures; round and Moto 360 models use
     * their own pairs.
     */
    SMART_WATCH3("SmartWatch 3", R.drawable.watch_sample_rect, R.drawable.watch_modal_rect, ImageShape.RECT),
    SAMSUNG_GEAR_LIVE("Samsung Gear Live", R.drawable.watch_sample_rect, R.drawable.watch_modal_rect, ImageShape.RECT),
    ZEN_WATCH("ZenWatch", R.drawable.watch_sample_rect, R.drawable.watch_modal_rect, ImageShape.RECT),
    LG_G_WATCH("LG G Watch", R.drawable.watch_sample_rect, R.drawable.watch_modal_rect, ImageShape.RECT);

    public final String modal;
    public final int samplePicId;
    public final int modalPicId;
    public final ImageShape imageShape;

    WatchBrand(String modal, int samplePicId, int modalPicId, ImageShape imageShape) {
        this.modal = modal;
        this.samplePicId = samplePicId;
        this.modalPicId = modalPicId;
        this.imageShape = imageShape;
    }
}
