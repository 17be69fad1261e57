/*
 * Holds a face as a flat list of widgets that share BaseWidget's position, size, opacity and hash
 * fields. The shape, text, image and dynamic-image subclasses add their own settings. No
 * constructor here sets the type string, so whoever builds a widget must set it to one of
 * BaseWidget's TYPE_ values. Opacity and alpha are two views of one value, kept in step only by
 * setOpacity.
 */
package cn.dorrolor.hf.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FacerWidget implements Serializable{

    private static final long serialVersionUID = -5833674314513134386L;

    public List<BaseWidget> widgets = new ArrayList<FacerWidget.BaseWidget>();

    public static class BaseWidget implements Serializable{
        public static final String TYPE_IMAGE = "image";
        public static final String TYPE_DYNAMIC_IMAGE = "dynamic_image";
        public static final String TYPE_TEXT = "text";
        public static final String TYPE_SHAPE = "shape";

        public String type;
        public long id;
        public String x;
        public String y;
        public int width;
        public int height;
        /**
         * The defaults agree with each other: opacity 100 corresponds to alpha 255 under
         * setOpacity.
         */
        public int opacity = 100;
        public int alpha = 255;
        public String r;
        public boolean low_power = true;
        public int alignment;
        public String hash; // 子类通用

        /**
         * Sets opacity and derives alpha as round(2.55 × opacity), so 100 gives 255 and 0 gives 0.
         * Writing the opacity field directly skips this step and leaves alpha stale.
         */
        public void setOpacity(int opacity) {
            this.opacity = opacity;
            alpha = (int) Math.round(2.55 * opacity);
        }
    }

    public static class ShapeWidget extends BaseWidget {
        private static final long serialVersionUID = 704703911505988093L;

        public static final int OPT_FILL = 0;
        public static final int OPT_STROKE = 1;

        /**
         * These int codes share the TYPE_ prefix with the String constants inherited from
         * BaseWidget but are separate from them. Only the String constants match the type field.
         */
        public static final int TYPE_CIRCLE = 0;
        public static final int TYPE_SQUARE = 1;
        public static final int TYPE_POLYGON = 2;
        public static final int TYPE_LINE = 3;
        public static final int TYPE_TRIANGLE = 4;

        public int color;
        public int radius;
        public int stroke_size;
        public int shape_opt;
        public int sides;
        public int shape_type;
    }

    public static class TextWidget extends BaseWidget{

        private static final long serialVersionUID = 3045875951330048347L;

        public static final int TRANSFORM_NONE = 0;
        public static final int TRANSFORM_ALL_UPPERCASE = 1;
        public static final int TRANSFORM_ALL_LOWERCASE = 2;

        public static final int ALIGNMENT_LEFT = 0;
        public static final int ALIGNMENT_CENTER = 1;
        public static final int ALIGNMENT_RIGHT = 2;
        /**
         * 自定义哈希字体
         */
        public static final int FONT_CUSTOM = 9;
        public static final String TYPE_FACE_ROBOTO_LIGHT = "Roboto-Light.ttf";

        public String bgcolor;
        public boolean italic = false;
        public boolean bold = false;
        public int transform;
        public int low_power_color;
        /**
         * 字体大小，有可能是小数
         */
        public float size = -1;
        public int color;
        public String text;
        public int font_family;
        public String font_hash;
    }

    public static class ImageWidget extends BaseWidget{
        private static final long serialVersionUID = -2738642124904985951L;

        public static final int ALIGNMENT_TOP_LEFT = 0;
        public static final int ALIGNMENT_TOP_CENTER = 1;
        public static final int ALIGNMENT_TOP_RIGHT = 2;
        public static final int ALIGNMENT_CENTER_LEFT = 3;
        public static final int ALIGNMENT_CENTER = 4;
        public static final int ALIGNMENT_CENTER_RIGHT = 5;
        public static final int ALIGNMENT_BOTTOM_LEFT = 6;
        public static final int ALIGNMENT_BOTTOM_CENTER = 7;
        public static final int ALIGNMENT_BOTTOM_RIGHT = 8;

        /**
         * 是否被着色
         */
        public boolean is_tinted = false;
        public int tint_color;

    }

    public static class DynamicImageWidget extends ImageWidget{

        private static final long serialVersionUID = 1932862247644634821L;

        /**
         * Four further image hashes, kept alongside the hash inherited from BaseWidget.
         */
        public String hash_round;
        public String hash_round_ambient;
        public String hash_square;
        public String hash_square_ambient;
    }

}
