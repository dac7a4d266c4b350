package com.jalrizo.waydit;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int colorPrimary = 2131099702;
    public static int colorPrimaryDark = 2131099703;
    public static int iconBackground = 2131099804;
    public static int notification_icon_color = 2131100704;
    public static int shortcut_add_background_color = 2131100758;
    public static int shortcut_next_background_color = 2131100759;
    public static int shortcut_start_background_color = 2131100760;
    public static int shortcut_way_background_color = 2131100761;
    public static int shortcut_who_background_color = 2131100762;
    public static int splashscreen_background = 2131100763;
  }

  public static final class drawable {
    private drawable() {}

    public static int assets_brand_patternbanddark = 2131230845;
    public static int assets_brand_patternbandlight = 2131230846;
    public static int assets_brand_patterndark = 2131230847;
    public static int assets_brand_patternlight = 2131230848;
    public static int assets_brand_patternspotdark = 2131230849;
    public static int assets_brand_patternspotlight = 2131230850;
    public static int assets_brand_sized_waybendcolorh128 = 2131230851;
    public static int assets_brand_sized_waybendcolorh192 = 2131230852;
    public static int assets_brand_sized_waybendcolorh32 = 2131230853;
    public static int assets_brand_sized_waybendcolorh48 = 2131230854;
    public static int assets_brand_sized_waybendcolorh64 = 2131230855;
    public static int assets_brand_sized_waybendcolorh96 = 2131230856;
    public static int assets_brand_sized_waybendtealh128 = 2131230857;
    public static int assets_brand_sized_waybendtealh192 = 2131230858;
    public static int assets_brand_sized_waybendtealh32 = 2131230859;
    public static int assets_brand_sized_waybendtealh48 = 2131230860;
    public static int assets_brand_sized_waybendtealh64 = 2131230861;
    public static int assets_brand_sized_waybendtealh96 = 2131230862;
    public static int assets_brand_sized_waybendwhiteh128 = 2131230863;
    public static int assets_brand_sized_waybendwhiteh192 = 2131230864;
    public static int assets_brand_sized_waybendwhiteh32 = 2131230865;
    public static int assets_brand_sized_waybendwhiteh48 = 2131230866;
    public static int assets_brand_sized_waybendwhiteh64 = 2131230867;
    public static int assets_brand_sized_waybendwhiteh96 = 2131230868;
    public static int assets_brand_sized_wayditlockuph128 = 2131230869;
    public static int assets_brand_sized_wayditlockuph192 = 2131230870;
    public static int assets_brand_sized_wayditlockuph256 = 2131230871;
    public static int assets_brand_sized_wayditlockuph32 = 2131230872;
    public static int assets_brand_sized_wayditlockuph48 = 2131230873;
    public static int assets_brand_sized_wayditlockuph64 = 2131230874;
    public static int assets_brand_sized_wayditlockuph96 = 2131230875;
    public static int assets_brand_sized_wayditlockuphorizontalh128 = 2131230876;
    public static int assets_brand_sized_wayditlockuphorizontalh192 = 2131230877;
    public static int assets_brand_sized_wayditlockuphorizontalh256 = 2131230878;
    public static int assets_brand_sized_wayditlockuphorizontalh32 = 2131230879;
    public static int assets_brand_sized_wayditlockuphorizontalh48 = 2131230880;
    public static int assets_brand_sized_wayditlockuphorizontalh64 = 2131230881;
    public static int assets_brand_sized_wayditlockuphorizontalh96 = 2131230882;
    public static int assets_brand_sized_wayditlockuphorizontallighth128 = 2131230883;
    public static int assets_brand_sized_wayditlockuphorizontallighth192 = 2131230884;
    public static int assets_brand_sized_wayditlockuphorizontallighth256 = 2131230885;
    public static int assets_brand_sized_wayditlockuphorizontallighth32 = 2131230886;
    public static int assets_brand_sized_wayditlockuphorizontallighth48 = 2131230887;
    public static int assets_brand_sized_wayditlockuphorizontallighth64 = 2131230888;
    public static int assets_brand_sized_wayditlockuphorizontallighth96 = 2131230889;
    public static int assets_brand_sized_wayditlockuplighth128 = 2131230890;
    public static int assets_brand_sized_wayditlockuplighth192 = 2131230891;
    public static int assets_brand_sized_wayditlockuplighth256 = 2131230892;
    public static int assets_brand_sized_wayditlockuplighth32 = 2131230893;
    public static int assets_brand_sized_wayditlockuplighth48 = 2131230894;
    public static int assets_brand_sized_wayditlockuplighth64 = 2131230895;
    public static int assets_brand_sized_wayditlockuplighth96 = 2131230896;
    public static int assets_brand_sized_wayditlockupwhiteh128 = 2131230897;
    public static int assets_brand_sized_wayditlockupwhiteh192 = 2131230898;
    public static int assets_brand_sized_wayditlockupwhiteh256 = 2131230899;
    public static int assets_brand_sized_wayditlockupwhiteh32 = 2131230900;
    public static int assets_brand_sized_wayditlockupwhiteh48 = 2131230901;
    public static int assets_brand_sized_wayditlockupwhiteh64 = 2131230902;
    public static int assets_brand_sized_wayditlockupwhiteh96 = 2131230903;
    public static int assets_brand_sized_wayditmarkwhiteh128 = 2131230904;
    public static int assets_brand_sized_wayditmarkwhiteh192 = 2131230905;
    public static int assets_brand_sized_wayditmarkwhiteh256 = 2131230906;
    public static int assets_brand_sized_wayditmarkwhiteh32 = 2131230907;
    public static int assets_brand_sized_wayditmarkwhiteh48 = 2131230908;
    public static int assets_brand_sized_wayditmarkwhiteh64 = 2131230909;
    public static int assets_brand_sized_wayditmarkwhiteh96 = 2131230910;
    public static int assets_brand_sized_wayditwordmarkh128 = 2131230911;
    public static int assets_brand_sized_wayditwordmarkh192 = 2131230912;
    public static int assets_brand_sized_wayditwordmarkh256 = 2131230913;
    public static int assets_brand_sized_wayditwordmarkh32 = 2131230914;
    public static int assets_brand_sized_wayditwordmarkh48 = 2131230915;
    public static int assets_brand_sized_wayditwordmarkh64 = 2131230916;
    public static int assets_brand_sized_wayditwordmarkh96 = 2131230917;
    public static int assets_brand_sized_wayditwordmarklighth128 = 2131230918;
    public static int assets_brand_sized_wayditwordmarklighth192 = 2131230919;
    public static int assets_brand_sized_wayditwordmarklighth256 = 2131230920;
    public static int assets_brand_sized_wayditwordmarklighth32 = 2131230921;
    public static int assets_brand_sized_wayditwordmarklighth48 = 2131230922;
    public static int assets_brand_sized_wayditwordmarklighth64 = 2131230923;
    public static int assets_brand_sized_wayditwordmarklighth96 = 2131230924;
    public static int assets_brand_sized_wayditwordmarkwhiteh128 = 2131230925;
    public static int assets_brand_sized_wayditwordmarkwhiteh192 = 2131230926;
    public static int assets_brand_sized_wayditwordmarkwhiteh256 = 2131230927;
    public static int assets_brand_sized_wayditwordmarkwhiteh32 = 2131230928;
    public static int assets_brand_sized_wayditwordmarkwhiteh48 = 2131230929;
    public static int assets_brand_sized_wayditwordmarkwhiteh64 = 2131230930;
    public static int assets_brand_sized_wayditwordmarkwhiteh96 = 2131230931;
    public static int assets_brand_wayditlockup = 2131230932;
    public static int assets_brand_wayditlockuphorizontal = 2131230933;
    public static int assets_brand_wayditlockuphorizontallight = 2131230934;
    public static int assets_brand_wayditlockuplight = 2131230935;
    public static int assets_brand_wayditlockupwhite = 2131230936;
    public static int assets_brand_wayditmark = 2131230937;
    public static int assets_brand_wayditmarkwhite = 2131230938;
    public static int assets_brand_wayditwordmark = 2131230939;
    public static int assets_brand_wayditwordmarklight = 2131230940;
    public static int assets_brand_wayditwordmarkwhite = 2131230941;
    public static int ic_launcher_background = 2131231107;
    public static int node_modules_exporouter_assets_arrow_down = 2131231535;
    public static int node_modules_exporouter_assets_error = 2131231536;
    public static int node_modules_exporouter_assets_file = 2131231537;
    public static int node_modules_exporouter_assets_forward = 2131231538;
    public static int node_modules_exporouter_assets_pkg = 2131231539;
    public static int node_modules_exporouter_assets_sitemap = 2131231540;
    public static int node_modules_exporouter_assets_unmatched = 2131231541;
    public static int node_modules_reactnavigation_elements_lib_module_assets_backicon = 2131231542;
    public static int node_modules_reactnavigation_elements_lib_module_assets_backiconmask = 2131231543;
    public static int node_modules_reactnavigation_elements_lib_module_assets_clearicon = 2131231544;
    public static int node_modules_reactnavigation_elements_lib_module_assets_closeicon = 2131231545;
    public static int node_modules_reactnavigation_elements_lib_module_assets_searchicon = 2131231546;
    public static int notification_icon = 2131231554;
    public static int rn_edit_text_material = 2131231596;
    public static int splashscreen_logo = 2131231602;
  }

  public static final class integer {
    private integer() {}

    public static int react_native_dev_server_port = 2131361874;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 2131689472;
    public static int ic_launcher_foreground = 2131689473;
    public static int ic_launcher_round = 2131689474;
    public static int shortcut_add = 2131689475;
    public static int shortcut_add_foreground = 2131689476;
    public static int shortcut_add_round = 2131689477;
    public static int shortcut_next = 2131689478;
    public static int shortcut_next_foreground = 2131689479;
    public static int shortcut_next_round = 2131689480;
    public static int shortcut_start = 2131689481;
    public static int shortcut_start_foreground = 2131689482;
    public static int shortcut_start_round = 2131689483;
    public static int shortcut_way = 2131689484;
    public static int shortcut_way_foreground = 2131689485;
    public static int shortcut_way_round = 2131689486;
    public static int shortcut_who = 2131689487;
    public static int shortcut_who_foreground = 2131689488;
    public static int shortcut_who_round = 2131689489;
  }

  public static final class raw {
    private raw() {}

    public static int assets_fonts_notonastaliqurdumedium = 2131820545;
    public static int assets_fonts_notosansarabicmedium = 2131820546;
    public static int assets_fonts_notosansarabicsemibold = 2131820547;
    public static int assets_fonts_nunitomedium = 2131820548;
    public static int assets_fonts_nunitosemibold = 2131820549;
    public static int assets_fonts_plusjakartasansmedium = 2131820550;
    public static int assets_fonts_plusjakartasansregular = 2131820551;
    public static int assets_fonts_plusjakartasanssemibold = 2131820552;
    public static int assets_fonts_quicksandmedium = 2131820553;
    public static int assets_fonts_quicksandsemibold = 2131820554;
    public static int keep = 2131820612;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_antdesign = 2131820632;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_entypo = 2131820633;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_evilicons = 2131820634;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_feather = 2131820635;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome = 2131820636;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome5_brands = 2131820637;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome5_regular = 2131820638;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome5_solid = 2131820639;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome6_brands = 2131820640;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome6_regular = 2131820641;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome6_solid = 2131820642;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontisto = 2131820643;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_foundation = 2131820644;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_ionicons = 2131820645;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_materialcommunityicons = 2131820646;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_materialicons = 2131820647;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_octicons = 2131820648;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_simplelineicons = 2131820649;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_zocial = 2131820650;
  }

  public static final class string {
    private string() {}

    public static int app_name = 2131886492;
    public static int expo_runtime_version = 2131886567;
    public static int expo_splash_screen_resize_mode = 2131886568;
    public static int expo_splash_screen_status_bar_translucent = 2131886569;
    public static int react_native_dev_server_ip = 2131886749;
  }

  public static final class style {
    private style() {}

    public static int AppTheme = 2131951630;
    public static int Theme_App_SplashScreen = 2131952295;
  }

  public static final class xml {
    private xml() {}

    public static int locales_config = 2132082693;
  }
}
