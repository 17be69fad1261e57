/*
 * "uc" and "lc" select upper- or lower-case conversion; "n", null or any other code means NONE.
 */
package cn.dorrolor.hf.entity.helper;

public enum Transform {
    NONE, UPPER_CASE, LOWER_CASE;

    public static Transform parse(String sign) {
        return "n".equals(sign) ? NONE
                : "uc".equals(sign) ? UPPER_CASE
                : "lc".equals(sign) ? LOWER_CASE
                : NONE;
    }
}
