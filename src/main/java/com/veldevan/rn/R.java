package com.veldevan.rn;

public final class R {
  private R() {
  }

  public static final class drawable {

      public static final int page_loading_anim = 2131231679;
      public static final int pic_logo = 2131231692;

    public static final int icon_back = 2131231159;
    public static final int icon_back_p = 2131231161;

    public static final int rn_page_loading0 = 2131231743;
    public static final int rn_page_loading1 = 2131231744;
    public static final int rn_page_loading2 = 2131231755;
    public static final int rn_page_loading3 = 2131231766;
    public static final int rn_page_loading4 = 2131231767;
    public static final int rn_page_loading5 = 2131231768;
    public static final int rn_page_loading6 = 2131231769;
    public static final int rn_page_loading7 = 2131231770;
    public static final int rn_page_loading8 = 2131231771;
    public static final int rn_page_loading9 = 2131231772;
    public static final int rn_page_loading10 = 2131231745;
    public static final int rn_page_loading11 = 2131231746;
    public static final int rn_page_loading12 = 2131231747;
    public static final int rn_page_loading13 = 2131231748;
    public static final int rn_page_loading14 = 2131231749;
    public static final int rn_page_loading15 = 2131231750;
    public static final int rn_page_loading16 = 2131231751;
    public static final int rn_page_loading17 = 2131231752;
    public static final int rn_page_loading18 = 2131231753;
    public static final int rn_page_loading19 = 2131231754;
    public static final int rn_page_loading20 = 2131231756;
    public static final int rn_page_loading21 = 2131231757;
    public static final int rn_page_loading22 = 2131231758;
    public static final int rn_page_loading23 = 2131231759;
    public static final int rn_page_loading24 = 2131231760;
    public static final int rn_page_loading25 = 2131231761;
    public static final int rn_page_loading26 = 2131231762;
    public static final int rn_page_loading27 = 2131231763;
    public static final int rn_page_loading28 = 2131231764;
    public static final int rn_page_loading29 = 2131231765;
    // device top bar

    public static final int std_tittlebar_main_device_back = 2131231911;

    public static final int std_tittlebar_main_device_share_white = 2131231926;
    public static final int std_tittlebar_main_device_share_white_normal = 2131231927;
    public static final int std_tittlebar_main_device_share_white_press = 2131231928;

    public static final int std_tittlebar_main_device_more_normal = 2131231918;
    public static final int std_tittlebar_main_device_more_press = 2131231919;
    public static final int std_tittlebar_main_device_more_white = 2131231920;
    public static final int std_tittlebar_main_device_more_white_normal = 2131231921;
    public static final int std_tittlebar_main_device_more_white_press = 2131231922;

    public static final int std_tittlebar_main_device_massage_point = 2131231916;

    private drawable() {
    }
  }

  public static final class id {
      public static final int fl_root_view = 2131296958;
      public static final int view_animate = 2131298696;
      public static final int ll_root_loading_masker = 2131297426;
      public static final int title_bar = 2131298294;
      public static final int title_bar_return= 2131298304;
      public static final int title_bar_title = 2131298310;

      public static final int sub_title_bar_title= 2131298165;
      public static final int title_bar_more= 2131298301;
      public static final int title_bar_share= 2131298307;
      public static final int title_bar_text= 2131298308;
      public static final int title_bar_redpoint= 2131298303;

      private id() {
      }
  }

  public static final class layout {
      public static final int lib_rn_activity_preload = 2131493334;
      public static final int lib_rn_bundle_animate = 2131493335;
      public static final int lib_rn_bundle_animatev2 = 2131493336;
      public static final int lib_rn_titlebar = 2131493337;

      private layout() {
      }
  }

  public static final class anim {
      public static final int anim_loading_enter = 2130771985;
      public static final int anim_loading_exit = 2130771986;

      private anim() {
      }
  }
}
