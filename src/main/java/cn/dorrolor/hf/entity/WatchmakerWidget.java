/*
 * Reads a Watchmaker watch.xml through the standard DOM parser into a root background colour and a
 * list of layers. parseFromXml opens the file, parses it, normalises bg_color through color and
 * passes every Layer element to Layer.parse. Layer.parse fills one field per attribute: numbers go
 * through toInt and toFloat with a fallback, optional text goes through attr with a default, and
 * typed values go through the parse methods of the enums here and of the helper types. The marker
 * size getters take their sizes from DidaWidget.Markers.
 */
package cn.dorrolor.hf.entity;

import cn.dorrolor.hf.entity.helper.CurveDir;
import cn.dorrolor.hf.entity.helper.Display;
import cn.dorrolor.hf.entity.helper.MarkerType;
import cn.dorrolor.hf.entity.helper.ShapeType;
import cn.dorrolor.hf.entity.helper.TextRotation;
import cn.dorrolor.hf.entity.helper.Transform;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * A Watchmaker face read from its watch.xml: the root {@code <Watch bg_color="…">} and one
 * {@link Layer} per {@code <Layer …/>}, attributes mapped one to one onto the fields.
 */
public class WatchmakerWidget {

    public String bg_color;
    /**
     * Holds one entry per Layer element, in document order; a layer whose type is unknown stays in
     * the list with a null type.
     */
    public List<Layer> layers = new ArrayList<Layer>();

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * The stream is closed in the finally block whether parsing succeeds or throws, and parser
     * errors reach the caller as SAXException or IOException.
     */
    public static WatchmakerWidget parseFromXml(File file) throws FileNotFoundException,
            ParserConfigurationException, SAXException, IOException {
        InputStream in = new FileInputStream(file);
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
            WatchmakerWidget widget = new WatchmakerWidget();
            // The root element is read whatever its tag name; getAttribute gives an empty string
            // for a missing bg_color, and color returns that unchanged.
            widget.bg_color = color(doc.getDocumentElement().getAttribute("bg_color"));
            // getElementsByTagName searches the whole tree, not just the root's children, so Layer
            // elements at any depth are collected in document order.
            NodeList nodes = doc.getElementsByTagName("Layer");
            for (int i = 0; i < nodes.getLength(); i++) {
                // The cast holds because a tag-name lookup returns only elements.
                widget.layers.add(Layer.parse((Element) nodes.item(i)));
            }
            return widget;
        } finally {
            in.close();
        }
    }

    /**
     * Watchmaker writes colours as "rrggbb"; the engine wants "#rrggbb".
     */
    private static String color(String s) {
        // For example "ff8800" becomes "#ff8800", while "#ff8800" and an empty or null value pass
        // through as they are.
        return isEmpty(s) || s.startsWith("#") ? s : "#" + s;
    }

    /**
     * Float.parseFloat trims surrounding spaces and accepts exponent forms; an empty attribute,
     * which getAttribute returns when one is missing, throws NumberFormatException and yields the
     * default.
     */
    private static float toFloat(String s, float defaultValue) {
        try {
            return Float.parseFloat(s);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * Parsing goes through float so that decimal attributes are still accepted; the cast truncates
     * toward zero, so "12.7" gives 12 and "-3.5" gives -3.
     */
    private static int toInt(String s, int defaultValue) {
        return (int) toFloat(s, defaultValue);
    }

    /**
     * Unlike a plain getAttribute, this falls back only when the attribute is absent; an attribute
     * that is present but empty yields the empty string, not the default.
     */
    private static String attr(Element e, String name, String defaultValue) {
        return e.hasAttribute(name) ? e.getAttribute(name) : defaultValue;
    }

    public enum Type {
        IMAGE, IMAGE_COND, TEXT, TEXT_RING, CURVED_TEXT, SHAPE, MARKERS, MARKERS_HM;

        /**
         * Watchmaker spells the types in lower case ("image_cond"); unknown types give null and
         * are not drawn.
         */
        public static Type parse(String sign) {
            // Matching ignores case, so "image_cond" finds IMAGE_COND; a null sign matches nothing
            // because equalsIgnoreCase(null) is false.
            for (Type t : values()) {
                if (t.name().equalsIgnoreCase(sign)) {
                    return t;
                }
            }
            return null;
        }
    }

    public enum Alignment {
        TOP_LEFT, TOP_CENTER, TOP_RIGHT, MIDDLE_LEFT, MIDDLE_CENTER, MIDDLE_RIGHT, BOTTOM_LEFT, BOTTOM_CENTER, BOTTOM_RIGHT;

        /**
         * Watchmaker's "tl tc tr cl cc cr bl bc br"; anything else is centred.
         */
        public static Alignment parse(String sign) {
            // "cc" has no branch of its own and reaches MIDDLE_CENTER through the final fallback,
            // as null does.
            return "tl".equals(sign) ? TOP_LEFT
                    : "tc".equals(sign) ? TOP_CENTER
                    : "tr".equals(sign) ? TOP_RIGHT
                    : "cl".equals(sign) ? MIDDLE_LEFT
                    : "cr".equals(sign) ? MIDDLE_RIGHT
                    : "bl".equals(sign) ? BOTTOM_LEFT
                    : "bc".equals(sign) ? BOTTOM_CENTER
                    : "br".equals(sign) ? BOTTOM_RIGHT
                    : MIDDLE_CENTER;
        }
    }

    public static class Layer {
        public Type type;
        /**
         * x, y, rotation and opacity keep the attribute text unparsed, with "0", "0", "0" and
         * "100" when the attribute is absent.
         */
        public String x;
        public String y;
        /**
         * width, height, radius, the angles and the marker counts and sizes are whole numbers, 0
         * when the attribute is absent or unparsable.
         */
        public int width;
        public int height;
        public String rotation;
        public float skew_x;
        public float skew_y;
        public String opacity;
        public Alignment alignment;
        public Display display;
        public String color;
        public String color2;
        public String color_dim;
        public String path;
        public String cond_value;
        public String cond_grid;
        public String text;
        public String text_size;
        public String font;
        public Transform transform;
        public int radius;
        public CurveDir curve_dir;
        public String ring_type;
        public String hide_text;
        public int angle_start;
        public int angle_end;
        public int show_every;
        public TextRotation rotated_text;
        public int m_count;
        public int m_width;
        public int m_height;
        public MarkerType m_hour;
        public MarkerType m_minute;
        public ShapeType shape;

        /**
         * Missing attributes take Watchmaker's defaults: shown always, fully opaque, centred,
         * unrotated, every ring text shown.
         */
        static Layer parse(Element e) {
            Layer l = new Layer();
            // type stays null when the attribute is absent or matches none of Type's names.
            l.type = Type.parse(e.getAttribute("type"));
            l.x = attr(e, "x", "0");
            l.y = attr(e, "y", "0");
            l.width = toInt(e.getAttribute("width"), 0);
            l.height = toInt(e.getAttribute("height"), 0);
            l.rotation = attr(e, "rotation", "0");
            l.skew_x = toFloat(e.getAttribute("skew_x"), 0);
            l.skew_y = toFloat(e.getAttribute("skew_y"), 0);
            l.opacity = attr(e, "opacity", "100");
            l.alignment = Alignment.parse(e.getAttribute("alignment"));
            // display falls back to "bd" only when the attribute is absent; an attribute that is
            // present but empty is passed on as it is.
            l.display = Display.parse(attr(e, "display", "bd"));
            // Each colour gets a leading "#" unless it is empty or already prefixed.
            l.color = color(e.getAttribute("color"));
            l.color2 = color(e.getAttribute("color2"));
            l.color_dim = color(e.getAttribute("color_dim"));
            l.path = e.getAttribute("path");
            l.cond_value = e.getAttribute("cond_value");
            l.cond_grid = e.getAttribute("cond_grid");
            l.text = e.getAttribute("text");
            l.text_size = e.getAttribute("text_size");
            l.font = e.getAttribute("font");
            l.transform = Transform.parse(e.getAttribute("transform"));
            l.radius = toInt(e.getAttribute("radius"), 0);
            l.curve_dir = CurveDir.parse(e.getAttribute("curve_dir"));
            l.ring_type = e.getAttribute("ring_type");
            l.hide_text = e.getAttribute("hide_text");
            l.angle_start = toInt(e.getAttribute("angle_start"), 0);
            l.angle_end = toInt(e.getAttribute("angle_end"), 0);
            // show_every defaults to 1, while the other counts default to 0.
            l.show_every = toInt(e.getAttribute("show_every"), 1);
            l.rotated_text = TextRotation.parse(e.getAttribute("rotated_text"));
            l.m_count = toInt(e.getAttribute("m_count"), 0);
            l.m_width = toInt(e.getAttribute("m_width"), 0);
            l.m_height = toInt(e.getAttribute("m_height"), 0);
            l.m_hour = MarkerType.parse(e.getAttribute("m_hour"));
            l.m_minute = MarkerType.parse(e.getAttribute("m_minute"));
            l.shape = ShapeType.parse(e.getAttribute("shape"));
            return l;
        }

        /**
         * Watchmaker opacity 0-100 as a paint alpha 0-255.
         */
        public int getAlpha(int opacity) {
            // Scales by 2.55 and rounds: 100 gives 255, 50 gives 128 (127.5 rounded up), and 0
            // gives 0.
            return Math.round(opacity * 2.55f);
        }

        /**
         * Marker sizes as DidaWidget.Markers gives them.
         */
        private static DidaWidget.Markers markers(MarkerType type) {
            // Builds a new Markers on each call with both the hour and minute types set to the
            // given type, so each getter below reads the size for that type whichever slot it
            // uses.
            DidaWidget.Markers markers = new DidaWidget.Markers();
            markers.hourType = type;
            markers.minuteType = type;
            return markers;
        }

        public int getHourMakerWidth(MarkerType type) {
            return markers(type).getHourMakerWidth();
        }

        public int getHourMakerHeight(MarkerType type) {
            return markers(type).getHourMakerHeight();
        }

        public int getMinuteMakerWidth(MarkerType type) {
            return markers(type).getMinuteMakerWidth();
        }

        public int getMinuteMakerHeight(MarkerType type) {
            return markers(type).getMinuteMakerHeight();
        }
    }
}
