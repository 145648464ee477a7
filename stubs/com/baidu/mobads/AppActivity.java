package com.baidu.mobads;

/** Stand-in for the Baidu mobile ads SDK's landing page activity: no ad is ever opened here. */
public class AppActivity {

    public enum ActionBarColorTheme {
        ACTION_BAR_BLUE_THEME
    }

    public static void setActionBarColorTheme(ActionBarColorTheme theme) {
    }
}
