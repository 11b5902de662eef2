package org.calteno.yamibo.novel;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int black = 0x7f020002;

    public static int splash_background = 0x7f020007;

    public static int white = 0x7f02000a;
  }

  public static final class drawable {
    private drawable() {}

    public static int ic_arrow_down = 0x7f040001;

    public static int ic_battery_1 = 0x7f040002;

    public static int ic_battery_2 = 0x7f040003;

    public static int ic_battery_3 = 0x7f040004;

    public static int ic_battery_4 = 0x7f040005;

    public static int ic_battery_5 = 0x7f040006;

    public static int ic_battery_full = 0x7f040007;

    public static int ic_book = 0x7f040008;

    public static int ic_cache = 0x7f040009;

    public static int ic_error = 0x7f040010;

    public static int ic_launcher = 0x7f040011;

    public static int ic_launcher_background = 0x7f040012;

    public static int ic_launcher_foreground = 0x7f040013;

    public static int ic_visibility = 0x7f040014;

    public static int ic_visibility_off = 0x7f040015;

    public static int splash_icon = 0x7f040023;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 0x7f080000;

    public static int ic_launcher_round = 0x7f080001;
  }

  public static final class string {
    private string() {}

    public static int app_name = 0x7f090001;
  }

  public static final class style {
    private style() {}

    public static int Theme__300文学 = 0x7f0a000a;
  }

  public static final class xml {
    private xml() {}

    public static int backup_rules = 0x7f0c0000;

    public static int data_extraction_rules = 0x7f0c0001;

    public static int file_paths = 0x7f0c0002;
  }
}
