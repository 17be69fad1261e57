package cn.dorrolor.foxutils;

public final class R {
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f0b0025;
        public static final int activity_vertical_margin=0x7f0b006e;
    }

    public static final class drawable {
        public static final int ic_launcher=0x7f020118;
    }

    public static final class id {
        public static final int imageview=0x7f1001db;
        public static final int textview=0x7f1001da;
    }

    public static final class layout {
        public static final int test=0x7f04007c;
    }

    public static final class string {
        public static final int action_settings=0x7f09002c;
        public static final int app_name=0x7f09003b;
        public static final int hello_world=0x7f0901cc;
    }

    public static final class style {
        public static final int AppBaseTheme=0x7f0c00ac;
        public static final int AppTheme=0x7f0c00ad;
    }
}
