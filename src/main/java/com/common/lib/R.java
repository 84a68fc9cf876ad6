package com.common.lib;

public final class R
{
  public static final class drawable
  {
    public static final int ic_launcher=0x7f020012;
  }
  public static final class layout
  {
    public static final int	main = 0x7f030002;
  }
  public static final class string
  {
    public static final int alert_connection_text = 0x7f040011;
    public static final int alert_connection_title = 0x7f040012;

    public static final int alert_market_amazon = 0x7f040015;
    public static final int alert_market_android = 0x7f040013;
    public static final int alert_market_nook = 0x7f040014;
    public static final int app_name = 0x7f040000;
    public static final int arrow = 0x7f040002;
    public static final int arrow_r = 0x7f040003;
    public static final int back = 0x7f04000c;
    public static final int cancel = 0x7f04000b;
    public static final int dash = 0x7f040008;
    public static final int edit = 0x7f04000a;
    public static final int min = 0x7f040005;
    public static final int newline = 0x7f040004;
    public static final int ok = 0x7f040009;
    public static final int ques = 0x7f040006;
    public static final int space = 0x7f040007;
    public static final int star = 0x7f040001;
    public static final int toast_no_amazon = 0x7f04000f;
    public static final int toast_no_android = 0x7f04000e;
    public static final int toast_no_nook = 0x7f040010;
    public static final int wait = 0x7f04000d;
  }
}
