package com.galnevan.framework;

public final class R {
    public static final class anim {
        public static final int anim_shake=0x7f040000;
        public static final int cycle=0x7f040001;
        public static final int svfade_in_center=0x7f04000c;
        public static final int svfade_out_center=0x7f04000d;
        public static final int svslide_in_bottom=0x7f04000e;
        public static final int svslide_in_top=0x7f04000f;
        public static final int svslide_out_bottom=0x7f040010;
        public static final int svslide_out_top=0x7f040011;
    }
    public static final class attr {
        public static final int border_color=0x7f010001;
        public static final int border_width=0x7f010000;
        public static final int expanded=0x7f010002;
        public static final int gif=0x7f010004;
        public static final int gifViewStyle=0x7f010006;
        public static final int icon_array=0x7f010010;
        public static final int icon_disable_array=0x7f010011;
        public static final int icon_visble_array=0x7f010012;
        public static final int max=0x7f01000c;
        public static final int minLines=0x7f010003;
        public static final int name_array=0x7f01000f;
        public static final int num=0x7f01000e;
        public static final int padding=0x7f010008;
        public static final int paused=0x7f010005;
        public static final int ratio=0x7f010007;
        public static final int roundColor=0x7f010009;
        public static final int roundProgressColor=0x7f01000a;
        public static final int roundWidth=0x7f01000b;
        public static final int style=0x7f01000d;
    }
    public static final class bool {
        public static final int debug=0x7f090000;
    }
    public static final class color {
        public static final int bgColor_gray=0x7f080013;
        public static final int bgColor_overlay=0x7f08000d;
        public static final int bgColor_overlay_black=0x7f08000e;
        public static final int bgColor_svprogressdefaultview=0x7f08000f;
        public static final int fm_list_item_bg=0x7f080003;
        public static final int fm_list_item_bg_press=0x7f080002;
        public static final int fm_page_bg=0x7f080004;
        public static final int page_bg_color=0x7f080005;
        public static final int page_set_bg_color=0x7f080006;
        public static final int roundColor_svprogresshuddefault=0x7f080011;
        public static final int roundProgressColor_svprogresshuddefault=0x7f080012;
        public static final int row_txt_colorstatelist=0x7f080030;
        public static final int tab_bg_color=0x7f080009;
        public static final int tab_bg_select_color=0x7f08000a;
        public static final int tab_txt_disable_color=0x7f08000c;
        public static final int tab_txt_eable_color=0x7f08000b;
        public static final int textColor_svprogresshuddefault_msg=0x7f080010;
        public static final int title_next_text_color_selector=0x7f080031;
        public static final int title_next_txt_disable_color=0x7f080008;
        public static final int title_next_txt_eable_color=0x7f080007;
        public static final int transparent=0x7f080000;
        public static final int transparent1=0x7f080001;
    }
    public static final class dimen {
        public static final int margintop_svprogresshuddefault_msg=0x7f0b0008;
        public static final int padding_svprogresshuddefault=0x7f0b0002;
        public static final int radius_svprogresshuddefault=0x7f0b0006;
        public static final int size_image_bigloading=0x7f0b0004;
        public static final int size_image_smallloading=0x7f0b0005;
        public static final int size_minwidth_svprogresshuddefault=0x7f0b0003;
        public static final int tab_height=0x7f0b0001;
        public static final int textSize_svprogresshuddefault_msg=0x7f0b0007;
        public static final int title_height=0x7f0b0000;
    }
    public static final class drawable {
        public static final int ah_pageoff=0x7f020004;
        public static final int ah_pageon=0x7f020005;
        public static final int bg_overlay_gradient=0x7f020013;
        public static final int bg_svprogresshuddefault=0x7f02001a;
        public static final int circle_test=0x7f02002f;
        public static final int dialog_box_background=0x7f02003b;
        public static final int edit_input_clear=0x7f020040;
        public static final int ic_svstatus_error=0x7f020056;
        public static final int ic_svstatus_info=0x7f020057;
        public static final int ic_svstatus_loading=0x7f020058;
        public static final int ic_svstatus_success=0x7f020059;
        public static final int input_edit_delete=0x7f02005f;
        public static final int input_edit_delete_pressed=0x7f020060;
        public static final int list_focused_holo=0x7f020069;
        public static final int list_longpressed_holo=0x7f02006b;
        public static final int list_pressed_holo_light=0x7f02006c;
        public static final int list_selector_background_transition_holo_light=0x7f02006d;
        public static final int list_selector_disabled_holo_light=0x7f02006e;
        public static final int list_selector_holo_light=0x7f02006f;
        public static final int log_btn_round_click=0x7f020074;
        public static final int log_btn_round_normal=0x7f020075;
        public static final int log_btn_selector=0x7f020076;
        public static final int navigationbar_back=0x7f020092;
        public static final int navigationbar_back_btn=0x7f020093;
        public static final int navigationbar_back_btn_pressed=0x7f020094;
        public static final int navigationbar_refresh_btn=0x7f020095;
        public static final int navigationbar_refresh_btn_pressed=0x7f020096;
        public static final int refresh_selector=0x7f0200c9;
    }
    public static final class id {
        public static final int FILL=0x7f060001;
        public static final int STROKE=0x7f060000;
        public static final int circleProgressBar=0x7f0603d5;
        public static final int fm_content=0x7f060006;
        public static final int fm_root=0x7f060005;
        public static final int fm_touch_mask=0x7f060007;
        public static final int footer=0x7f060259;
        public static final int ivBigLoading=0x7f0603d3;
        public static final int ivSmallLoading=0x7f0603d4;
        public static final int loadmore=0x7f06025b;
        public static final int loadmore_progress=0x7f06025a;
        public static final int progress=0x7f06033d;
        public static final int sv_outmost_container=0x7f060258;
        public static final int tab_host=0x7f0603b6;
        public static final int tab_host_txt=0x7f0603b7;
        public static final int text=0x7f06033e;
        public static final int title_back=0x7f06000b;
        public static final int title_bar=0x7f0603ba;
        public static final int title_btn=0x7f0600dc;
        public static final int title_progress=0x7f0600f2;
        public static final int title_text=0x7f06000c;
        public static final int tvMsg=0x7f0603d6;
    }
    public static final class integer {
        public static final int config_menuAnimTime=0x7f0a0000;
        public static final int svanimation_default_duration=0x7f0a0001;
    }
    public static final class layout {
        public static final int abs_net_fragment=0x7f030000;
        public static final int dialog_progress=0x7f030038;
        public static final int layout_svprogresshud=0x7f030070;
        public static final int list_footer_view=0x7f030072;
        public static final int progress=0x7f0300a2;
        public static final int progress_overlay=0x7f0300a3;
        public static final int tab_host=0x7f0300be;
        public static final int titlebar_back_next_progress=0x7f0300c3;
        public static final int titlebar_base=0x7f0300c4;
        public static final int view_svprogressdefault=0x7f0300cd;
    }
    public static final class string {
        public static final int calendar_friday=0x7f070011;
        public static final int calendar_monday=0x7f07000d;
        public static final int calendar_saturday=0x7f070012;
        public static final int calendar_sunday=0x7f070013;
        public static final int calendar_thursday=0x7f070010;
        public static final int calendar_tuesday=0x7f07000e;
        public static final int calendar_wednesday=0x7f07000f;
        public static final int fm_action_logcout=0x7f070009;
        public static final int fm_dialog_default_btncancel=0x7f07000c;
        public static final int fm_dialog_default_btnok=0x7f07000b;
        public static final int fm_dialog_default_titile=0x7f07000a;
        public static final int fm_indeterminism_error=0x7f070001;
        public static final int fm_load_more_text=0x7f070002;
        public static final int fm_menu_cancel=0x7f070003;
        public static final int fm_net_call_error=0x7f070006;
        public static final int fm_net_call_msg_default=0x7f070004;
        public static final int fm_net_call_no_network=0x7f070005;
        public static final int fm_net_call_timeout=0x7f070007;
        public static final int fm_net_error=0x7f070008;
        public static final int fm_start_failure=0x7f070000;
    }
    public static final class style {
        public static final int Theme_Default_AlertDialog=0x7f050004;
        public static final int Theme_fm__Default_AlertDialog=0x7f050007;
        public static final int fm_AppBaseTheme=0x7f050000;
        public static final int fm_AppBaseTheme_Fullscreen=0x7f050003;
        public static final int fm_Widget_GifView=0x7f050006;
        public static final int fm_progressDialog_translucent_NoTitle=0x7f050008;
        public static final int fm_shadow_txt=0x7f050005;
        public static final int fm_small_progressbar=0x7f050002;
        public static final int fm_small_progressbar_Inverse=0x7f050001;
        public static final int tab_host=0x7f050009;
        public static final int tab_host_txt=0x7f05000a;
    }
    public static final class styleable {
        public static final int CircleImageView_border_color=1;
        public static final int CircleImageView_border_width=0;
        public static final int CustomTheme_gifViewStyle=0;
        public static final int ExpandableTextView_expanded=0;
        public static final int ExpandableTextView_minLines=1;
        public static final int GifView_gif=0;
        public static final int GifView_paused=1;
        public static final int LockView_padding=0;
        public static final int RatioImageView_ratio=0;
        public static final int SVCircleProgressBar_max=3;
        public static final int SVCircleProgressBar_roundColor=0;
        public static final int SVCircleProgressBar_roundProgressColor=1;
        public static final int SVCircleProgressBar_roundWidth=2;
        public static final int SVCircleProgressBar_style=4;
        public static final int TabHostView_icon_array=2;
        public static final int TabHostView_icon_disable_array=3;
        public static final int TabHostView_icon_visble_array=4;
        public static final int TabHostView_name_array=1;
        public static final int TabHostView_num=0;
        public static final int[] CircleImageView={
            R.attr.border_width, R.attr.border_color
        };
        public static final int[] CustomTheme={
            R.attr.gifViewStyle
        };
        public static final int[] ExpandableTextView={
            R.attr.expanded, R.attr.minLines
        };
        public static final int[] GifView={
            R.attr.gif, R.attr.paused
        };
        public static final int[] LockView={
            R.attr.padding
        };
        public static final int[] RatioImageView={
            R.attr.ratio
        };
        public static final int[] SVCircleProgressBar={
            R.attr.roundColor, R.attr.roundProgressColor, R.attr.roundWidth, R.attr.max, R.attr.style
        };
        public static final int[] TabHostView={
            R.attr.num, R.attr.name_array, R.attr.icon_array, R.attr.icon_disable_array, R.attr.icon_visble_array
        };
    }
}
