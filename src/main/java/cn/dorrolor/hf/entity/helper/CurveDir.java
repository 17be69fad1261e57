/*
 * Maps the text codes "Up" and "Down" to a curve direction, defaulting to UP.
 */
package cn.dorrolor.hf.entity.helper;

public enum CurveDir {
    UP, DOWN;

    public static CurveDir parse(String sign) {
        return "Up".equals(sign) ? UP
                : "Down".equals(sign) ? DOWN
                : UP;
    }
}
