package com.obrinex.crosspromobanner;

public final class R {
    private R() {}

    public static final class attr {
        public static final int backgroundColor = 2130968640;
        public static final int circleProgressBarStyle = 2130968748;
        public static final int progressColor = 2130969244;
        public static final int progressStartDegree = 2130969245;
        public static final int progressStrokeWidth = 2130969246;
        public static final int progressTimerStyle = 2130969247;
        public static final int textColor = 2130969392;
        public static final int widthOfTimerLine = 2130969474;

        private attr() {}
    }

    public static final class drawable {
        public static final int close_btn = 2131230832;
        public static final int close_btn2 = 2131230833;
        public static final int progress_bar = 2131230944;
        public static final int round = 2131230956;
        public static final int rounded_button = 2131230957;

        private drawable() {}
    }

    public static final class font {
        public static final int sf_pro_display_regular = 2131296261;

        private font() {}
    }

    public static final class id {
        public static final int activity_player = 2131361863;
        public static final int background_layout = 2131361883;
        public static final int circularProgressbar = 2131361922;
        public static final int close = 2131361927;
        public static final int cr = 2131361938;
        public static final int mywebview = 2131362123;
        public static final int textView = 2131362303;

        private id() {}
    }

    public static final class layout {
        public static final int progress_timer = 2131558532;
        public static final int second_ssd_activity = 2131558533;

        private layout() {}
    }

    public static final class string {
        public static final int app_name = 2131886108;
        public static final int progress_timer_description = 2131886222;

        private string() {}
    }

    public static final class style {
        public static final int Widget_CircularProgressBar = 2131952225;
        public static final int Widget_ProgressTimer = 2131952353;

        private style() {}
    }

    public static final class styleable {
        public static final int CircularProgressBar_progressColor = 0;
        public static final int CircularProgressBar_progressStartDegree = 1;
        public static final int CircularProgressBar_progressStrokeWidth = 2;
        public static final int ProgressTimer_android_max = 1;
        public static final int ProgressTimer_android_progress = 2;
        public static final int ProgressTimer_android_text = 3;
        public static final int ProgressTimer_android_textSize = 0;
        public static final int ProgressTimer_backgroundColor = 4;
        public static final int ProgressTimer_progressColor = 5;
        public static final int ProgressTimer_textColor = 6;
        public static final int ProgressTimer_widthOfTimerLine = 7;
        public static final int[] CircularProgressBar = new int[]{2130969244, 2130969245, 2130969246};
        public static final int[] ProgressTimer = new int[]{16842901, 16843062, 16843063, 16843087, 2130968640, 2130969244, 2130969392, 2130969474};

        private styleable() {}
    }
}
