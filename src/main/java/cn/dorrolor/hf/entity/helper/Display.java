/*
 * Parses a short visibility code: "bd" gives ALWAYS, "b" BRIGHT_ONLY, "d" DIMMED_ONLY, and any
 * other string, null included, gives NEVER.
 */
package cn.dorrolor.hf.entity.helper;

public enum Display {
    ALWAYS, BRIGHT_ONLY, DIMMED_ONLY, NEVER;

    public static Display parse(String sign) {
        return "bd".equals(sign) ? ALWAYS
                : "b".equals(sign) ? BRIGHT_ONLY
                : "d".equals(sign) ? DIMMED_ONLY
                : NEVER;
    }
}
