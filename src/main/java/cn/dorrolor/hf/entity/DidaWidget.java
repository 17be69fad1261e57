/*
 * Models an editable watch face as a flat list of typed layers, plus face-wide flags for weather
 * icons, weather backgrounds and battery display, and day and night start hours. Each layer
 * subclass fixes its type string in its constructor, so the string always names the most-derived
 * class. TextRing and CurvedText run the Text constructor first and then overwrite type, and
 * Markers does the same after Shape. Layers are looked up by id through findById, and Layer
 * equality uses only the id and the exact class. Marker sizes are not stored; they are worked out
 * on demand from the hour and minute marker types.
 */
package cn.dorrolor.hf.entity;

import cn.dorrolor.foxutils.data.StringUtils;
import cn.dorrolor.hf.entity.helper.Display;
import cn.dorrolor.hf.entity.helper.MarkerType;
import cn.dorrolor.hf.entity.helper.ShapeType;
import cn.dorrolor.hf.entity.helper.TextRotation;
import cn.dorrolor.hf.entity.helper.Transform;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

public class DidaWidget implements Serializable {

    /**
     * 是否启用天气图标
     */
    public boolean isEnableWeatherIcons = false;
    public boolean isEnableWeatherNightIcons = false;
    /**
     * 是否启用天气背景
     */
    public boolean isEnableWeatherBgs = false;
    public boolean isEnableWeatherNightBgs = false;
    /**
     * 启用双表图标
     */
    public boolean isEnableWatchBattery = false;
    public boolean isEnablePhoneBattery = false;

    /**
     * 时间设置
     */
    public int dayStartHour = 8;
    public int nightStartHour = 20;

    /**
     * Holds any Layer subclass. Entries may be null, and findById skips them.
     */
    public ArrayList<Layer> layers = new ArrayList<Layer>();
    public String bgColor;


    /**
     * Linear scan that returns the first layer whose id equals the given one, so if two layers
     * share an id the earlier one wins. An id that StringUtils.isEmpty reports as empty returns
     * null without scanning, and a failed search also returns null.
     */
    public Layer findById(String id){
        if (!StringUtils.isEmpty(id)){
            for (Layer l : layers){
                // Null entries are skipped. Calling equals on the argument rather than on l.id
                // means a layer with a null id is compared without throwing.
                if (l != null && id.equals(l.id)){
                    return l;
                }
            }
        }
        return null;
    }

    public static class Layer implements Serializable{
        public final static String TYPE_IMAGE = "image";
        public final static String TYPE_SHAPE = "shape";
        public final static String TYPE_TEXT = "text";
        public final static String TYPE_CURVED_TEXT = "curved_text";
        public final static String TYPE_TEXT_RING = "text_ring";
        public final static String TYPE_MARKERS = "markers";

        /**
         * The id is the only field that takes part in equals and hashCode. Changing it on a layer
         * that already sits in a hash-based collection leaves that layer filed under its old hash.
         */
        public String id;
        public String type = TYPE_IMAGE;
        /**
         * Position, rotation and alpha are kept as strings, with "0" as the default where one is
         * given, so any consumer has to parse them; width and height are plain ints.
         */
        public String x = "0";
        public String y = "0";
        public int width = 0;
        public int height = 0;
        public String rotation = "0";
        public float skew_x;
        public float skew_y;
        public Display display = Display.ALWAYS;
        public String color;
        public String color_dim;
        public String alpha;

        /**
         * Every layer starts at sortIndex 0, and nothing in this class reads or changes it.
         */
        public int sortIndex = 0;

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null) {
                return false;
            }
            // Exact class comparison means an Image and a Text with the same id are never equal,
            // and a subclass instance never equals a plain Layer.
            if (getClass() != o.getClass()) {
                return false;
            }
            Layer other = (Layer) o;
            // Two layers whose ids are both null count as equal.
            return id == null ? other.id == null : id.equals(other.id);
        }

        @Override
        public int hashCode() {
            int prime = 31;
            int result = 1;
            // Hashes only the id, matching equals; for example, a null id gives 31 * 1 + 0 = 31.
            result = prime * result + ((id == null) ? 0 : id.hashCode());
            return result;
        }
    }

    public static class Image extends Layer{
        public String path;
        public Image() {
            type = TYPE_IMAGE;
        }
    }

    public static class Shape extends Layer{
        public ShapeType shapeType;
        public Shape() {
            type = TYPE_SHAPE;
        }
    }

    /**
     * 文本
     *
     */
    public static class Text extends Layer {
        public int textSize = 22;
        public String font;
        public String content;
        public Transform transform;
        public Text() {
            type = TYPE_TEXT;
        }
    }

    /**
     * 文本环
     */
    public static class TextRing extends Text{
        /**
         * 隐藏的文字
         */
        public String hideText = "";
        /**
         * 开始显示角度
         */
        public int startAngel = 0;
        /**
         * 结束显示角度
         */
        public int endAngel = 360;
        /**
         * 步长
         */
        public int step = 1;
        /**
         * 半径
         */
        public int radius;
        /**
         * New rings start with upright text rotation, alongside the 0 to 360 angle range and step
         * of 1 set above.
         */
        public TextRotation textRotation = TextRotation.UPRIGHT;

        /**
         * Text() has already set type to text, and this overwrites it with text_ring.
         */
        public TextRing() {
            type = TYPE_TEXT_RING;
        }
    }

    public static class CurvedText extends Text{
        /**
         * Follows the same constructor chaining as TextRing, so the type string ends as
         * curved_text.
         */
        public CurvedText() {
            type = TYPE_CURVED_TEXT;
        }
    }

    public static class Markers extends Shape {
        public boolean isHM = false;
        public MarkerType hourType;
        public MarkerType minuteType;
        public int count;
        public int radius;
        public String minuteColor;

        /**
         * Shape() sets type to shape first, then this replaces it with markers.
         */
        public Markers() {
            type = TYPE_MARKERS;
        }

        /**
         * Maps hourType to a width through a fixed table. A null hourType, or any type not listed,
         * falls back to 8, the same width as MEDIUM, CIRCLE and TRIANGLE. For example, LARGE gives
         * 12.
         */
        public int getHourMakerWidth() {
            int hourMakerSizeWidth = 8;
            if (hourType == MarkerType.TYNY) {
                hourMakerSizeWidth = 4;
            } else if (hourType == MarkerType.SMALL) {
                hourMakerSizeWidth = 6;
            } else if (hourType == MarkerType.MEDIUM) {
                hourMakerSizeWidth = 8;
            } else if (hourType == MarkerType.LARGE) {
                hourMakerSizeWidth = 12;
            } else if (hourType == MarkerType.XLARGE) {
                hourMakerSizeWidth = 16;
            } else if (hourType == MarkerType.CIRCLE) {
                hourMakerSizeWidth = 8;
            } else if (hourType == MarkerType.TRIANGLE) {
                hourMakerSizeWidth = 8;
            }
            return hourMakerSizeWidth;
        }

        /**
         * Height table for the hour marker, used together with getHourMakerWidth. The fallback of
         * 26 matches MEDIUM, and a LARGE hour marker works out to 12 by 30.
         */
        public int getHourMakerHeight() {
            int hourMarkerSizeHeight = 26;
            if (hourType == MarkerType.TYNY) {
                hourMarkerSizeHeight = 10;
            } else if (hourType == MarkerType.SMALL) {
                hourMarkerSizeHeight = 14;
            } else if (hourType == MarkerType.MEDIUM) {
                hourMarkerSizeHeight = 26;
            } else if (hourType == MarkerType.LARGE) {
                hourMarkerSizeHeight = 30;
            } else if (hourType == MarkerType.XLARGE) {
                hourMarkerSizeHeight = 34;
            } else if (hourType == MarkerType.CIRCLE) {
                hourMarkerSizeHeight = 26;
            } else if (hourType == MarkerType.TRIANGLE) {
                hourMarkerSizeHeight = 26;
            }
            return hourMarkerSizeHeight;
        }

        /**
         * Minute markers use a narrower table than hour markers. A null or unlisted minuteType
         * yields 4, and XLARGE yields 8.
         */
        public int getMinuteMakerWidth() {
            int minuteMakerWidth = 4;
            if (minuteType == MarkerType.TYNY) {
                minuteMakerWidth = 2;
            } else if (minuteType == MarkerType.SMALL) {
                minuteMakerWidth = 3;
            } else if (minuteType == MarkerType.MEDIUM) {
                minuteMakerWidth = 4;
            } else if (minuteType == MarkerType.LARGE) {
                minuteMakerWidth = 6;
            } else if (minuteType == MarkerType.XLARGE) {
                minuteMakerWidth = 8;
            } else if (minuteType == MarkerType.CIRCLE) {
                minuteMakerWidth = 4;
            } else if (minuteType == MarkerType.TRIANGLE) {
                minuteMakerWidth = 4;
            }
            return minuteMakerWidth;
        }

        /**
         * Minute marker height, with a fallback of 14. Combined with the width, a TYNY minute
         * marker is 2 by 10 and an XLARGE one is 8 by 22.
         */
        public int getMinuteMakerHeight() {
            int minuteMakerHeight = 14;
            if (minuteType == MarkerType.TYNY) {
                minuteMakerHeight = 10;
            } else if (minuteType == MarkerType.SMALL) {
                minuteMakerHeight = 12;
            } else if (minuteType == MarkerType.MEDIUM) {
                minuteMakerHeight = 14;
            } else if (minuteType == MarkerType.LARGE) {
                minuteMakerHeight = 18;
            } else if (minuteType == MarkerType.XLARGE) {
                minuteMakerHeight = 22;
            } else if (minuteType == MarkerType.CIRCLE) {
                minuteMakerHeight = 14;
            } else if (minuteType == MarkerType.TRIANGLE) {
                minuteMakerHeight = 14;
            }
            return minuteMakerHeight;
        }
    }
}
