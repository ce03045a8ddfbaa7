package com.github.mikephil.charting;

public final class R {
    public static final class color {
        public static final int colorful_1 = 2131296345;
        public static final int colorful_2 = 2131296346;
        public static final int colorful_3 = 2131296347;
        public static final int colorful_4 = 2131296348;
        public static final int colorful_5 = 2131296349;
        public static final int fresh_1 = 2131296330;
        public static final int fresh_2 = 2131296331;
        public static final int fresh_3 = 2131296332;
        public static final int fresh_4 = 2131296333;
        public static final int fresh_5 = 2131296334;
        public static final int greens_1 = 2131296350;
        public static final int greens_2 = 2131296351;
        public static final int greens_3 = 2131296352;
        public static final int greens_4 = 2131296353;
        public static final int greens_5 = 2131296354;
        public static final int joyful_1 = 2131296355;
        public static final int joyful_2 = 2131296356;
        public static final int joyful_3 = 2131296357;
        public static final int joyful_4 = 2131296358;
        public static final int joyful_5 = 2131296359;
        public static final int liberty_1 = 2131296340;
        public static final int liberty_2 = 2131296341;
        public static final int liberty_3 = 2131296342;
        public static final int liberty_4 = 2131296343;
        public static final int liberty_5 = 2131296344;
        public static final int mono_1 = 2131296335;
        public static final int mono_2 = 2131296336;
        public static final int mono_3 = 2131296337;
        public static final int mono_4 = 2131296338;
        public static final int mono_5 = 2131296339;
        public static final int pastel_1 = 2131296360;
        public static final int pastel_2 = 2131296361;
        public static final int pastel_3 = 2131296362;
        public static final int pastel_4 = 2131296363;
        public static final int pastel_5 = 2131296364;
        public static final int vordiplom_1 = 2131296365;
        public static final int vordiplom_2 = 2131296366;
        public static final int vordiplom_3 = 2131296367;
        public static final int vordiplom_4 = 2131296368;
        public static final int vordiplom_5 = 2131296369;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131492907;
        public static final int activity_vertical_margin = 2131492908;
    }

    public static final class drawable {
        public static final int ic_launcher = 2130837828;
    }

    public static final class string {
        public static final int app_name = 2131165235;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131099896;
        public static final int AppTheme = 2131099897;
    }
}
