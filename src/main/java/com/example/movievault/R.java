package com.example.movievault;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int black = 2130837506;

    public static int purple_200 = 2130837511;

    public static int purple_500 = 2130837512;

    public static int purple_700 = 2130837513;

    public static int teal_200 = 2130837514;

    public static int teal_700 = 2130837515;

    public static int vault_navigation_bar = 2130837516;

    public static int vault_status_bar = 2130837517;

    public static int white = 2130837520;
  }

  public static final class drawable {
    private drawable() {}

    public static int ic_launcher_art = 2130968584;

    public static int ic_launcher_background = 2130968585;

    public static int ic_launcher_foreground = 2130968586;

    public static int ic_launcher_monochrome = 2130968587;

    public static int ic_play = 2130968588;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 2131230720;

    public static int ic_launcher_round = 2131230721;
  }

  public static final class string {
    private string() {}

    public static int app_name = 2131296257;

    public static int home_genre_all = 2131296258;
  }

  public static final class style {
    private style() {}

    public static int Theme_MyApplication = 2131361801;
  }

  public static final class xml {
    private xml() {}

    public static int backup_rules = 2131492864;

    public static int data_extraction_rules = 2131492865;

    public static int network_security_config = 2131492866;
  }
}
