package com.obrinex.standardbannerbase;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
  private R() {}

  public static final class attr {
    /**
     * <p>May be a color value, in the form of "<code>#<i>rgb</i></code>", "<code>#<i>argb</i></code>",
     * "<code>#<i>rrggbb</i></code>", or "<code>#<i>aarrggbb</i></code>".
     */
    public static final int backgroundColor=0x7f040040;
    public static final int circleProgressBarStyle=0x7f0400ac;
    public static final int progressColor=0x7f04029c;
    public static final int progressStartDegree=0x7f04029d;
    public static final int progressStrokeWidth=0x7f04029e;
    public static final int progressTimerStyle=0x7f04029f;
    /**
     * <p>May be a color value, in the form of "<code>#<i>rgb</i></code>", "<code>#<i>argb</i></code>",
     * "<code>#<i>rrggbb</i></code>", or "<code>#<i>aarrggbb</i></code>".
     */
    public static final int textColor=0x7f040330;
    public static final int widthOfTimerLine=0x7f040382;

    private attr() {}
  }
  public static final class drawable {
    public static final int close_btn=0x7f080070;
         public static final int close_btn2=0x7f080071;
    public static final int progress_bar=0x7f0800e0;
    public static final int round=0x7f0800ec;
    public static final int rounded_button=0x7f0800ed;

    private drawable() {}
  }
  public static final class font {
    public static final int sf_pro_display_regular=0x7f090005;

    private font() {}
  }
  public static final class id {
    public static final int activity_player=0x7f0a0047;
    public static final int background_layout=0x7f0a005b;
    public static final int circularProgressbar=0x7f0a0082;
    public static final int close=0x7f0a0087;
    public static final int cr=0x7f0a0092;
    public static final int mywebview=0x7f0a014b;
    public static final int textView=0x7f0a01ff;

    private id() {}
  }
  public static final class layout {
    public static final int progress_timer=0x7f0d0084;
    public static final int second_ssd_activity=0x7f0d0085;

    private layout() {}
  }
  public static final class string {
    public static final int app_name=0x7f12001c;
    public static final int progress_timer_description=0x7f12008e;

    private string() {}
  }
  public static final class style {
    public static final int Widget_CircularProgressBar=0x7f130261;
    public static final int Widget_ProgressTimer=0x7f1302e1;

    private style() {}
  }
  public static final class styleable {
    public static final int[] CircularProgressBar = {
      0x7f04029c, 0x7f04029d, 0x7f04029e
    };
    public static final int CircularProgressBar_progressColor = 0;
    public static final int CircularProgressBar_progressStartDegree = 1;
    public static final int CircularProgressBar_progressStrokeWidth = 2;
    public static final int[] ProgressTimer = {
      0x01010095, 0x01010136, 0x01010137, 0x0101014f,
      0x7f040040, 0x7f04029c, 0x7f040330, 0x7f040382
    };
    public static final int ProgressTimer_android_max = 1;
    public static final int ProgressTimer_android_progress = 2;
    public static final int ProgressTimer_android_text = 3;
    public static final int ProgressTimer_android_textSize = 0;
    public static final int ProgressTimer_backgroundColor = 4;
    public static final int ProgressTimer_progressColor = 5;
    public static final int ProgressTimer_textColor = 6;
    public static final int ProgressTimer_widthOfTimerLine = 7;

    private styleable() {}
  }
}
