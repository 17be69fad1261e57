package cn.dorrolor.hf.net.helper;

/**
 * Shape of a watch face: full circle, the Moto 360's cut circle, rectangle.
 */
public enum ImageShape {
    FULL_CIRCLE, MOTO_360_CIRCLE, RECT
}
