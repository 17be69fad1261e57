/*
 * Converts a marker name such as "Medium" into its constant by exact, case-sensitive comparison.
 */
package cn.dorrolor.hf.entity.helper;

public enum MarkerType {
    NONE, TYNY, SMALL, MEDIUM, LARGE, XLARGE, CIRCLE, TRIANGLE;

    /**
     * Lower-case or unknown names such as "medium", and null, do not match any branch and fall
     * back to NONE.
     */
    public static MarkerType parse(String sign) {
        return "None".equals(sign) ? NONE
                : "Tiny".equals(sign) ? TYNY
                : "Small".equals(sign) ? SMALL
                : "Medium".equals(sign) ? MEDIUM
                : "Large".equals(sign) ? LARGE
                : "XLarge".equals(sign) ? XLARGE
                : "Circle".equals(sign) ? CIRCLE
                : "Triangle".equals(sign) ? TRIANGLE
                : NONE;
    }
}
