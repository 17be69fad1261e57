/*
 * Parses a shape name into a ShapeType by exact, case-sensitive comparison; null and unrecognized
 * names, for example "square", resolve to SQUARE.
 */
package cn.dorrolor.hf.entity.helper;

public enum ShapeType {
    SQUARE, CIRCLE, TRIANGLE, PENTAGON, HEXAGON, STAR, HEART;

    public static ShapeType parse(String sign) {
        return "Square".equals(sign) ? SQUARE
                : "Circle".equals(sign) ? CIRCLE
                : "Triangle".equals(sign) ? TRIANGLE
                : "Pentagon".equals(sign) ? PENTAGON
                : "Hexagon".equals(sign) ? HEXAGON
                : "Star".equals(sign) ? STAR
                : "Heart".equals(sign) ? HEART
                : SQUARE;
    }
}
