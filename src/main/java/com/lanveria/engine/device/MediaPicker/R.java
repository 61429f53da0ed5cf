package com.lanveria.engine.device.MediaPicker;

public final class R {

    public static final class anim {
        public static final int translate_down = 2131034112;
        public static final int translate_up_current = 2131034113;
    }

    public static final class color {
        public static final int color1_orange_normal = 2131165184;
        public static final int color6_black_normal = 2131165185;
        public static final int color7_gold_normal = 2131165186;
        public static final int color8_white_normal = 2131165187;
        public static final int color9_white_normal = 2131165188;
    }

    public static final class dimen {
        public static final int album_item_cover_height = 2131230720;
        public static final int album_item_height = 2131230721;
        public static final int media_item_horizontal_spacing = 2131230722;
        public static final int media_item_vertical_spacing = 2131230723;
        public static final int media_tool_bar_height = 2131230724;
    }

    public static final class drawable {
        public static final int action_bar_bg = 2130837504;
        public static final int btn_media_play_bg = 2130837505;
        public static final int btn_spinner_bg = 2130837506;
        public static final int media_tool_bar_bg = 2130837509;
        public static final int selector_check_bg = 2130837511;
    }

    public static final class id {
        public static final int ablum_list_view = 2131296290;
        public static final int album_fragment = 2131296280;
        public static final int album_layout = 2131296279;
        public static final int album_tv = 2131296281;
        public static final int camera_iv = 2131296344;
        public static final int camera_tv = 2131296345;
        public static final int cover_iv = 2131296287;
        public static final int cover_layout = 2131296286;
        public static final int index_cb = 2131296285;
        public static final int index_iv = 2131296289;
        public static final int index_tv = 2131296347;
        public static final int media_fragment = 2131296278;
        public static final int media_grid_view = 2131296291;
        public static final int name_tv = 2131296288;
        public static final int photo_iv = 2131296346;
        public static final int play_iv = 2131296349;
        public static final int preview_tv = 2131296282;
        public static final int size_tv = 2131296284;
        public static final int video_layout = 2131296348;
        public static final int view_pager = 2131296283;
        public static final int yes_item = 2131296351;
    }

    public static final class layout {
        public static final int activity_media_picker = 2130968577;
        public static final int activity_media_preview = 2130968578;
        public static final int album_item = 2130968579;
        public static final int fragment_album = 2130968580;
        public static final int fragment_media = 2130968581;
        public static final int media_camera_item = 2130968584;
        public static final int media_item = 2130968585;
        public static final int media_pager_item = 2130968586;
    }

    public static final class menu {
        public static final int menu_media_picker = 2131427328;
    }

    public static final class mipmap {
        public static final int btn_media_play_normal = 2130903040;
        public static final int btn_media_play_pressed = 2130903041;
        public static final int ic_album_choice = 2130903042;
        public static final int ic_checkbox_normal = 2130903043;
        public static final int ic_checkbox_pressed = 2130903044;
        public static final int ic_home_up_black = 2130903045;
        public static final int ic_image_load_failed = 2130903046;
        public static final int ic_launcher = 2130903047;
        public static final int ic_media_camera = 2130903048;
        public static final int ic_media_video = 2130903049;
    }

    public static final class string {
        public static final int app_name = 2131361792;
        public static final int picker_album_no_file = 2131361794;
        public static final int picker_album_piece = 2131361795;
        public static final int picker_all_text = 2131361796;
        public static final int picker_all_title = 2131361797;
        public static final int picker_button_color1 = 2131361798;
        public static final int picker_button_color2 = 2131361799;
        public static final int picker_button_select1 = 2131361800;
        public static final int picker_button_select2 = 2131361801;
        public static final int picker_image_text = 2131361802;
        public static final int picker_image_title = 2131361803;
        public static final int picker_media_number_tips = 2131361804;
        public static final int picker_media_size_tips = 2131361805;
        public static final int picker_preview_text1 = 2131361806;
        public static final int picker_preview_text2 = 2131361807;
        public static final int picker_video_text = 2131361808;
        public static final int picker_video_title = 2131361809;
        public static final int preview_select_limits = 2131361810;
        public static final int preview_select_title = 2131361811;
        public static final int preview_title = 2131361812;
        public static final int preview_video_limits = 2131361813;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131099648;
        public static final int AppTheme = 2131099649;
        public static final int AppTheme_ActionBar = 2131099650;
        public static final int MyActionBarStyle = 2131099652;
        public static final int MyDropDownNav = 2131099653;
        public static final int MyTitleTextStyle = 2131099654;
        public static final int OctopusMenuTittleStyle = 2131099655;
    }
}
