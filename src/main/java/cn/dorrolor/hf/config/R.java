package cn.dorrolor.hf.config;

public final class R {

    public static final class anim {
        public static final int circle=0x7f05000e;
    }
    public static final class array {
        public static final int screen_on_duration=0x7f0a0000;
        public static final int screen_on_text=0x7f0a0001;
        public static final int weeks_short=0x7f0a0012;
    }
    public static final class attr {
        public static final int buttonSize=0x7f010166;
        public static final int circleCrop=0x7f010112;
        public static final int civ_border_color=0x7f0100bd;
        public static final int civ_border_overlay=0x7f0100be;
        public static final int civ_border_width=0x7f0100bc;
        public static final int civ_fill_color=0x7f0100bf;
        public static final int colorScheme=0x7f010167;
        public static final int imageAspectRatio=0x7f010111;
        public static final int imageAspectRatioAdjust=0x7f010110;
        public static final int scopeUris=0x7f010168;
    }
    public static final class color {
        public static final int black=0x7f0f000e;
        public static final int blue=0x7f0f0010;
        public static final int bg_button_normal=0x7f0f000c;
        public static final int bg_button_pressed=0x7f0f000d;
        public static final int body=0x7f0f0011;
        public static final int button=0x7f0f001e;
        public static final int caption=0x7f0f0021;
        public static final int common_google_signin_btn_text_dark=0x7f0f00ec;
        public static final int common_google_signin_btn_text_dark_default=0x7f0f0027;
        public static final int common_google_signin_btn_text_dark_disabled=0x7f0f0028;
        public static final int common_google_signin_btn_text_dark_focused=0x7f0f0029;
        public static final int common_google_signin_btn_text_dark_pressed=0x7f0f002a;
        public static final int common_google_signin_btn_text_light=0x7f0f00ed;
        public static final int common_google_signin_btn_text_light_default=0x7f0f002b;
        public static final int common_google_signin_btn_text_light_disabled=0x7f0f002c;
        public static final int common_google_signin_btn_text_light_focused=0x7f0f002d;
        public static final int common_google_signin_btn_text_light_pressed=0x7f0f002e;
        public static final int display1=0x7f0f0041;
        public static final int display2=0x7f0f0042;
        public static final int display3=0x7f0f0043;
        public static final int display4=0x7f0f0044;
        public static final int headline=0x7f0f0052;
        public static final int hr=0x7f0f0055;
        public static final int hr_lite=0x7f0f0056;
        public static final int menu=0x7f0f0063;
        public static final int orange=0x7f0f0067;
        public static final int orange_dark=0x7f0f0068;
        public static final int orange_lite=0x7f0f0069;
        public static final int subhead=0x7f0f0082;
        public static final int theme_accent_2=0x7f0f008a;
        public static final int title=0x7f0f009d;
        public static final int toolbar_icon=0x7f0f009f;
        public static final int toolbar_text=0x7f0f00a0;
        public static final int white=0x7f0f00d3;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f0b0025;
        public static final int activity_vertical_margin=0x7f0b006e;
        public static final int body=0x7f0b0072;
        public static final int button=0x7f0b0075;
        public static final int caption=0x7f0b0078;
        public static final int display1=0x7f0b00b2;
        public static final int display2=0x7f0b00b3;
        public static final int display3=0x7f0b00b4;
        public static final int display4=0x7f0b00b5;
        public static final int headline=0x7f0b00c6;
        public static final int hr=0x7f0b00ce;
        public static final int keyline_1=0x7f0b00d5;
        public static final int keyline_1_minus_8dp=0x7f0b00d6;
        public static final int keyline_2=0x7f0b00d7;
        public static final int keyline_2_minus_16dp=0x7f0b00d8;
        public static final int keyline_2_session_detail=0x7f0b00d9;
        public static final int menu=0x7f0b00db;
        public static final int subhead=0x7f0b00f8;
        public static final int title=0x7f0b00fe;
    }
    public static final class drawable {
        public static final int bg_aqi_l1=0x7f02005d;
        public static final int bg_aqi_l2=0x7f02005e;
        public static final int bg_aqi_l3=0x7f02005f;
        public static final int bg_aqi_l4=0x7f020060;
        public static final int bg_aqi_l5=0x7f020061;
        public static final int bg_aqi_l6=0x7f020062;
        public static final int bg_btn_full_width=0x7f020063;
        public static final int bg_humidity=0x7f020067;
        public static final int bg_weather_cloudy_day=0x7f02006f;
        public static final int bg_weather_default=0x7f020070;
        public static final int bg_weather_foggy_day=0x7f020071;
        public static final int bg_weather_frost_day=0x7f020072;
        public static final int bg_weather_hail_day=0x7f020073;
        public static final int bg_weather_haze_day=0x7f020074;
        public static final int bg_weather_overcast_day=0x7f020075;
        public static final int bg_weather_rainny_day=0x7f020076;
        public static final int bg_weather_sleet_day=0x7f020077;
        public static final int bg_weather_snow_day=0x7f020078;
        public static final int bg_weather_storm_day=0x7f020079;
        public static final int bg_weather_sunny_day=0x7f02007a;
        public static final int bg_weather_thundershower_day=0x7f02007b;
        public static final int common_full_open_on_phone=0x7f0200b0;
        public static final int common_google_signin_btn_icon_dark=0x7f0200b1;
        public static final int common_google_signin_btn_icon_dark_disabled=0x7f0200b2;
        public static final int common_google_signin_btn_icon_dark_focused=0x7f0200b3;
        public static final int common_google_signin_btn_icon_dark_normal=0x7f0200b4;
        public static final int common_google_signin_btn_icon_dark_pressed=0x7f0200b5;
        public static final int common_google_signin_btn_icon_light=0x7f0200b6;
        public static final int common_google_signin_btn_icon_light_disabled=0x7f0200b7;
        public static final int common_google_signin_btn_icon_light_focused=0x7f0200b8;
        public static final int common_google_signin_btn_icon_light_normal=0x7f0200b9;
        public static final int common_google_signin_btn_icon_light_pressed=0x7f0200ba;
        public static final int common_google_signin_btn_text_dark=0x7f0200bb;
        public static final int common_google_signin_btn_text_dark_disabled=0x7f0200bc;
        public static final int common_google_signin_btn_text_dark_focused=0x7f0200bd;
        public static final int common_google_signin_btn_text_dark_normal=0x7f0200be;
        public static final int common_google_signin_btn_text_dark_pressed=0x7f0200bf;
        public static final int common_google_signin_btn_text_light=0x7f0200c0;
        public static final int common_google_signin_btn_text_light_disabled=0x7f0200c1;
        public static final int common_google_signin_btn_text_light_focused=0x7f0200c2;
        public static final int common_google_signin_btn_text_light_normal=0x7f0200c3;
        public static final int common_google_signin_btn_text_light_pressed=0x7f0200c4;
        public static final int ic_launcher=0x7f020118;
        public static final int ic_weather_cloudy_day=0x7f0201a8;
        public static final int ic_weather_cloudy_day_new=0x7f0201a9;
        public static final int ic_weather_foggy_day=0x7f0201ab;
        public static final int ic_weather_foggy_day_new=0x7f0201ac;
        public static final int ic_weather_freezing_rainny_day=0x7f0201ad;
        public static final int ic_weather_freezing_rainny_day_new=0x7f0201ae;
        public static final int ic_weather_hail_day=0x7f0201af;
        public static final int ic_weather_hail_day_new=0x7f0201b0;
        public static final int ic_weather_haze_day=0x7f0201b1;
        public static final int ic_weather_haze_day_new=0x7f0201b2;
        public static final int ic_weather_icon_default=0x7f0201b3;
        public static final int ic_weather_icon_default_new=0x7f0201b4;
        public static final int ic_weather_overcast_day=0x7f0201b5;
        public static final int ic_weather_overcast_day_new=0x7f0201b6;
        public static final int ic_weather_rainny_day0=0x7f0201b7;
        public static final int ic_weather_rainny_day0_new=0x7f0201b8;
        public static final int ic_weather_rainny_day1=0x7f0201b9;
        public static final int ic_weather_rainny_day1_new=0x7f0201ba;
        public static final int ic_weather_rainny_day2=0x7f0201bb;
        public static final int ic_weather_rainny_day2_new=0x7f0201bc;
        public static final int ic_weather_rainny_day3=0x7f0201bd;
        public static final int ic_weather_rainny_day3_new=0x7f0201be;
        public static final int ic_weather_rainny_day4=0x7f0201bf;
        public static final int ic_weather_rainny_day4_new=0x7f0201c0;
        public static final int ic_weather_rainny_day5=0x7f0201c1;
        public static final int ic_weather_rainny_day5_new=0x7f0201c2;
        public static final int ic_weather_rainny_day6=0x7f0201c3;
        public static final int ic_weather_rainny_day6_new=0x7f0201c4;
        public static final int ic_weather_shower_snow=0x7f0201c5;
        public static final int ic_weather_shower_snow_new=0x7f0201c6;
        public static final int ic_weather_sleet_day=0x7f0201c7;
        public static final int ic_weather_sleet_day_new=0x7f0201c8;
        public static final int ic_weather_snow_day0=0x7f0201c9;
        public static final int ic_weather_snow_day0_new=0x7f0201ca;
        public static final int ic_weather_snow_day1=0x7f0201cb;
        public static final int ic_weather_snow_day1_new=0x7f0201cc;
        public static final int ic_weather_snow_day2=0x7f0201cd;
        public static final int ic_weather_snow_day2_new=0x7f0201ce;
        public static final int ic_weather_snow_day3=0x7f0201cf;
        public static final int ic_weather_snow_day3_new=0x7f0201d0;
        public static final int ic_weather_snow_day4=0x7f0201d1;
        public static final int ic_weather_snow_day4_new=0x7f0201d2;
        public static final int ic_weather_sunny_day=0x7f0201d3;
        public static final int ic_weather_sunny_day_new=0x7f0201d4;
        public static final int ic_weather_thunder=0x7f0201d5;
        public static final int ic_weather_thunder_new=0x7f0201d6;
        public static final int ic_weather_thundershower=0x7f0201d7;
        public static final int ic_weather_thundershower_hail_day=0x7f0201d8;
        public static final int ic_weather_thundershower_hail_day_new=0x7f0201d9;
        public static final int ic_weather_thundershower_new=0x7f0201da;
        public static final int theme_badge_count_bg=0x7f02020c;
        public static final int theme_badge_phone=0x7f02020d;
        public static final int theme_badge_sms=0x7f02020e;
        public static final int theme_badge_weather_cloudy_day=0x7f02020f;
        public static final int theme_badge_weather_foggy_day=0x7f020210;
        public static final int theme_badge_weather_freezing_rainny_day=0x7f020211;
        public static final int theme_badge_weather_hail_day=0x7f020212;
        public static final int theme_badge_weather_haze_day=0x7f020213;
        public static final int theme_badge_weather_icon_default=0x7f020214;
        public static final int theme_badge_weather_overcast_day=0x7f020215;
        public static final int theme_badge_weather_rainny_day0=0x7f020216;
        public static final int theme_badge_weather_rainny_day1=0x7f020217;
        public static final int theme_badge_weather_rainny_day2=0x7f020218;
        public static final int theme_badge_weather_sleet_day=0x7f020219;
        public static final int theme_badge_weather_snow_day0=0x7f02021a;
        public static final int theme_badge_weather_snow_day1=0x7f02021b;
        public static final int theme_badge_weather_snow_day2=0x7f02021c;
        public static final int theme_badge_weather_sunny_day=0x7f02021d;
        public static final int theme_badge_weather_thundershower_day=0x7f02021e;
        public static final int theme_badge_weather_thundershower_hail_day=0x7f02021f;
        public static final int theme_base_dots_icon=0x7f020220;
        public static final int theme_battery_0=0x7f020221;
        public static final int theme_battery_1=0x7f020222;
        public static final int theme_battery_2=0x7f020223;
        public static final int theme_battery_3=0x7f020224;
        public static final int theme_battery_4=0x7f020225;
        public static final int theme_battery_5=0x7f020226;
        public static final int transparent=0x7f020232;
    }
    public static final class id {
        public static final int adjust_height=0x7f100049;
        public static final int adjust_width=0x7f10004a;
        public static final int auto=0x7f100032;
        public static final int dark=0x7f100056;
        public static final int icon_only=0x7f100053;
        public static final int imageview=0x7f1001db;
        public static final int light=0x7f100057;
        public static final int none=0x7f10001d;
        public static final int standard=0x7f100054;
        public static final int textview=0x7f1001da;
        public static final int wide=0x7f100055;
    }
    public static final class integer {
        public static final int google_play_services_version=0x7f0e000a;
        public static final int open_wearable_service_version=0x7f0e000c;
    }
    public static final class layout {
        public static final int start=0x7f04007a;
        public static final int test=0x7f04007c;
    }
    public static final class string {
        public static final int action_settings=0x7f09002c;
        public static final int app_name=0x7f09003b;
        public static final int common_google_play_services_enable_button=0x7f090013;
        public static final int common_google_play_services_enable_text=0x7f090014;
        public static final int common_google_play_services_enable_title=0x7f090015;
        public static final int common_google_play_services_install_button=0x7f090016;
        public static final int common_google_play_services_install_text=0x7f090017;
        public static final int common_google_play_services_install_title=0x7f090018;
        public static final int common_google_play_services_notification_ticker=0x7f090019;
        public static final int common_google_play_services_unknown_issue=0x7f09001a;
        public static final int common_google_play_services_unsupported_text=0x7f09001b;
        public static final int common_google_play_services_update_button=0x7f09001c;
        public static final int common_google_play_services_update_text=0x7f09001d;
        public static final int common_google_play_services_update_title=0x7f09001e;
        public static final int common_google_play_services_updating_text=0x7f09001f;
        public static final int common_google_play_services_wear_update_text=0x7f090020;
        public static final int common_open_on_phone=0x7f090021;
        public static final int common_signin_button_text=0x7f090022;
        public static final int common_signin_button_text_long=0x7f090023;
        public static final int err_data_send_fail=0x7f090063;
        public static final int err_sd_card_no_more_rom=0x7f090064;
        public static final int hello_world=0x7f0901cc;
        public static final int phone_call_err_not_authorized=0x7f0900bb;
        public static final int phone_call_err_number_invalid=0x7f0900bc;
        public static final int pm25_quality1=0x7f0900c0;
        public static final int pm25_quality2=0x7f0900c1;
        public static final int pm25_quality3=0x7f0900c2;
        public static final int pm25_quality4=0x7f0900c3;
        public static final int pm25_quality5=0x7f0900c4;
        public static final int pm25_quality6=0x7f0900c5;
        public static final int system_default=0x7f090105;
        public static final int uber_destination_init_success=0x7f09010b;
        public static final int uber_err_destination_not_found=0x7f09010d;
        public static final int uber_err_extend_address1_not_available=0x7f09010e;
        public static final int uber_err_extend_address2_not_available=0x7f09010f;
        public static final int uber_err_location_not_found=0x7f090110;
        public static final int uber_err_products_not_found=0x7f090111;
        public static final int un_index1=0x7f090124;
        public static final int un_index2=0x7f090125;
        public static final int un_index3=0x7f090126;
        public static final int un_index4=0x7f090127;
        public static final int un_index5=0x7f090128;
        public static final int wear_connect_fail=0x7f090186;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f0c00ac;
        public static final int AppTheme=0x7f0c00ad;
        public static final int Material=0x7f0c00f7;
        public static final int Material_Button=0x7f0c00f8;
        public static final int Material_Hr=0x7f0c00f9;
        public static final int Material_Hr_Lite=0x7f0c00fa;
        public static final int Material_Hr_Vertical=0x7f0c00fb;
    }
    public static final class styleable {
        public static final int[] CircleImageView = {
            0x7f0100bc, 0x7f0100bd, 0x7f0100be, 0x7f0100bf
        };
        public static final int CircleImageView_civ_border_color = 1;
        public static final int CircleImageView_civ_border_overlay = 2;
        public static final int CircleImageView_civ_border_width = 0;
        public static final int CircleImageView_civ_fill_color = 3;
        public static final int[] LoadingImageView = {
            0x7f010110, 0x7f010111, 0x7f010112
        };
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int[] SignInButton = {
            0x7f010166, 0x7f010167, 0x7f010168
        };
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
    }
}
