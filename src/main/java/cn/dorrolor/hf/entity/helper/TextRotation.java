/*
 * Parses a rotation code: "n" and "ri" give UPRIGHT, "y" and "ru" give ROTATE, and any other
 * string or null gives UPRIGHT.
 */
package cn.dorrolor.hf.entity.helper;

public enum TextRotation {
    UPRIGHT, ROTATE, ROTATE_INVERSE, ROTATE_UPRIGHT;

    public static TextRotation parse(String sign) {
        return "n".equals(sign) ? UPRIGHT
                : "y".equals(sign) ? ROTATE
                : "ri".equals(sign) ? UPRIGHT
                : "ru".equals(sign) ? ROTATE
                : UPRIGHT;
    }
}
