/*
 * Holds the layout of a clock face: optional digital, week and date readouts at pixel positions, a
 * list of hands, a sector background with wallpapers, status badges, and text and image layers.
 * Everything is a plain public field, and a field left null simply has no entry. The two factories
 * show which parts each style fills in. mock() builds a readout-and-badge face with no hands,
 * while defaultConfig() builds a hands-only face with hour and minute hands and both dots. Hand is
 * the only type with logic: its stepAngle is derived from its angle range and its hand type.
 */
package cn.dorrolor.hf.entity;

import cn.dorrolor.hf.entity.helper.Display;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FaceWidgetConfig implements Serializable {

    /**
     * Hand(HandType) stores these markers in centerX and centerY in place of pixel values. Both
     * are negative, so they lie outside any positive coordinate.
     */
    public static final int CENTER_HORIZONTAL = -1000;
    public static final int CENTER_VERTICAL = -1001;

    /**
     * DigitalTimer.thinMode takes one of these values, and new timers start at THIN_MODE_NONE.
     */
    public static final int THIN_MODE_NONE = -1;
    public static final int THIN_MODE_FRONT = 1;
    public static final int THIN_MODE_BACK = 2;


    private static final long serialVersionUID = 5421927238229623191L;

    public boolean enableSmoothRotate = false;
    public boolean hasBaseDot = false;
    public boolean hasTopDot = false;
    public boolean showWeatherBg = false;

    /**
     * The list fields have no initialiser, so they stay null unless a factory or caller creates
     * them. mock() leaves texts, images and hands null, and defaultConfig() leaves every list
     * except hands null.
     */
    public List<Text> texts;

    public List<Image> images;

    public DigitalTimer digitalTimer;

    public WeekTimer weekTimer;

    public DateTimer dateTimer;

    public List<Hand> hands;

    public SectorBackground sectorBackground;

    public List<Badge> badges;

    public static class DigitalTimer implements Serializable{
        private static final long serialVersionUID = 1736615684960415751L;
        public int x;
        public int y;
        public int thinMode = THIN_MODE_NONE;
        public float numberSpacing = 0f;
    }

    public static class WeekTimer implements Serializable{
        private static final long serialVersionUID = 4973351400808699825L;
        public int x;
        public int y;
    }

    public static class DateTimer implements Serializable{
        public static final int SHOW_MONTH = 2000;
        public static final int SHOW_DAY = 2001;
        public static final int SHOW_MONTH_AND_DAY = 2002;
        private static final long serialVersionUID = 9113143240670190330L;
        public int x;
        public int y;
        /**
         * Starts at SHOW_MONTH_AND_DAY; the other SHOW_ values are the alternatives defined beside
         * it.
         */
        public int showType = SHOW_MONTH_AND_DAY;
    }

    public static class Hand implements Serializable{
        private static final long serialVersionUID = -4995818890766546009L;
        public float stepAngle;
        public float startAngle = 0f;
        public float endAngle = 360f;
        public HandType handType = HandType.HOUR_HAND;
        public int centerX;
        public int centerY;

        /**
         * Leaves stepAngle at 0 with the full 0 to 360 range. Call calc() after setting handType
         * or the angles, or the step stays 0.
         */
        public Hand() {

        }

        /**
         * The int angles are widened to float. calc() runs last so that stepAngle reflects the
         * values just assigned.
         */
        public Hand(int startAngle, int endAngle, HandType handType, int centerX, int centerY) {
            this.startAngle = startAngle;
            this.endAngle = endAngle;
            this.handType = handType;
            this.centerX = centerX;
            this.centerY = centerY;
            calc();
        }

        public Hand(HandType handType) {
            // Builds a full-turn hand centred by the CENTER_ markers; for example, HOUR_HAND gives
            // a stepAngle of 360 / 12 = 30.
            this(0, 360, handType, FaceWidgetConfig.CENTER_HORIZONTAL, FaceWidgetConfig.CENTER_VERTICAL);
        }

        /**
         * Splits the span from startAngle to endAngle into 12 steps for an hour hand or 60 for a
         * minute or second hand, so 0 to 360 gives 30 or 6 degrees. A reversed range gives a
         * negative step, and a null handType leaves stepAngle unchanged.
         */
        public void calc() {
            float offsetAngle = endAngle - startAngle;
            if (handType == HandType.HOUR_HAND) {
                stepAngle = offsetAngle / 12;
            } else if (handType == HandType.MINUTE_HAND || handType == HandType.SECOND_HAND) {
                stepAngle = offsetAngle / 60;
            }
        }
    }

    public enum HandType {
        HOUR_HAND, MINUTE_HAND, SECOND_HAND;
    }

    public static class Image extends Layer {
        public String path;
    }

    public static class Text extends Layer {
        public int textSize;
        public String font;
    }

    /**
     * Like the other nested types, these layer classes implement Serializable. Here alpha
     * is an int, not a string.
     */
    public static class Layer implements Serializable {
        public String x;
        public String y;
        public int width;
        public int height;
        public String rotation;
        public int alpha;
        public float skew_x;
        public float skew_y;
        public String color;
        public String color_dim;
        public Display display;
    }

    public static class SectorBackground implements Serializable{
        private static final long serialVersionUID = -3833816195998972229L;
        public List<String> wallpapers;
        public boolean hasNumberPanel;
        public boolean isAutoChangeWallpaper;
    }

    public static class Badge implements Serializable{
        public static final int COUNT_MODE_INVISIBLE = -1;
        public static final int COUNT_MODE_SHOW_NUMBER = 1;
        public static final int COUNT_MODE_SHOW_DOT = 2;

        private static final long serialVersionUID = -4160557814731600844L;

        /**
         * Default for countX and countY, held in place of a real position until one is assigned.
         */
        public static final int COUNT_BADGE_DEFAULT_POS = -3000;
        public static final String COUNTER = "_counter";

        public static final int WEATHER_MODE_SHOW_ICON = 1;
        public static final int WEATHER_MODE_SHOW_ICON_TEMPERATURE = 2;

        public int x;
        public int y;
        public int count;
        /**
         * New badges show a number count and both the weather icon and the temperature; countMode
         * and weatherMode take the COUNT_MODE_ and WEATHER_MODE_ constants above.
         */
        public int countMode = COUNT_MODE_SHOW_NUMBER;
        public int weatherMode = WEATHER_MODE_SHOW_ICON_TEMPERATURE;
        public int countX = COUNT_BADGE_DEFAULT_POS;
        public int countY = COUNT_BADGE_DEFAULT_POS;
        public String imageName;
        public BadgeType type;
    }

    public enum BadgeType {
        BATTERY, WEATHER, SMS, PHONE, DATE_SIGN;
    }

    /**
     * Returns a filled-in example: a digital timer at (72, 101), week and date readouts, five
     * wallpapers set to change automatically, and battery, phone, SMS and weather badges. The
     * battery and weather badges hide their counts, while the phone and SMS badges show theirs as
     * numbers.
     */
    public static FaceWidgetConfig mock() {
        FaceWidgetConfig config = new FaceWidgetConfig();

        config.enableSmoothRotate = true;

        config.digitalTimer = new DigitalTimer();
        config.digitalTimer.x = 72;
        config.digitalTimer.y = 101;

        config.weekTimer = new WeekTimer();
        config.weekTimer.x = 90;
        config.weekTimer.y = 175;

        config.dateTimer = new DateTimer();
        config.dateTimer.x = 170;
        config.dateTimer.y = 175;

        config.sectorBackground = new SectorBackground();
        config.sectorBackground.wallpapers = new ArrayList<String>();
        config.sectorBackground.wallpapers.add("theme_wallpaper1.png");
        config.sectorBackground.wallpapers.add("theme_wallpaper2.png");
        config.sectorBackground.wallpapers.add("theme_wallpaper3.png");
        config.sectorBackground.wallpapers.add("theme_wallpaper4.png");
        config.sectorBackground.wallpapers.add("theme_wallpaper5.png");
        config.sectorBackground.isAutoChangeWallpaper = true;


        config.badges = new ArrayList<Badge>();

        Badge battary = new Badge();
        battary.count = 10;
        battary.imageName = "theme_battery";
        battary.countMode = Badge.COUNT_MODE_INVISIBLE;
        battary.x = 206;
        battary.y = 64;
        battary.type = BadgeType.BATTERY;
        config.badges.add(battary);

        Badge phone = new Badge();
        phone.count = 12;
        phone.imageName = "theme_badge_phone";
        phone.countMode = Badge.COUNT_MODE_SHOW_NUMBER;
        phone.x = 97;
        phone.y = 228;
        phone.type = BadgeType.PHONE;
        config.badges.add(phone);

        Badge sms = new Badge();
        sms.count = 3;
        sms.imageName = "theme_badge_sms";
        sms.countMode = Badge.COUNT_MODE_SHOW_NUMBER;
        sms.x = 180;
        sms.y = 228;
        sms.type = BadgeType.SMS;
        config.badges.add(sms);


        Badge weather = new Badge();
        weather.count = 24;
        weather.imageName = "theme_badge_weather";
        weather.countMode = Badge.COUNT_MODE_INVISIBLE;
        weather.x = 117;
        weather.y = 41;
        weather.type = BadgeType.WEATHER;
        config.badges.add(weather);

        return config;

    }

    /**
     * Builds a hands-only face with two Hand(HandType) hands spanning 0 to 360 and centred by the
     * CENTER_ markers. This gives a stepAngle of 30 for the hour hand and 6 for the minute hand,
     * and no second hand is added.
     */
    public static FaceWidgetConfig defaultConfig() {
        FaceWidgetConfig config = new FaceWidgetConfig();
        config.hasTopDot = true;
        config.hasBaseDot = true;
        config.hands = new ArrayList<FaceWidgetConfig.Hand>();
        Hand hour = new Hand(FaceWidgetConfig.HandType.HOUR_HAND);
        config.hands.add(hour);
        Hand minute = new Hand(FaceWidgetConfig.HandType.MINUTE_HAND);
        config.hands.add(minute);
        return config;
    }
}
