package cn.dorrolor.hf.net.helper;

/**
 * Shape of a watch face preview: a full circle, the Moto 360's cut-off circle, or a rectangle.
 */
public enum ImageShape {
    /**
     * WatchBrand gives one of these per model, and WatchfaceData one per face.
     */
    FULL_CIRCLE, MOTO_360_CIRCLE, RECT
}
