/*
 * Holds named integer identifiers for drawable images, one public static final int per image, so
 * other code can refer to a drawable by name rather than by a raw number.
 */
package com.google.android.gms;

/**
 * Every field is a compile-time constant, so code that reads one has the value inlined at compile
 * time; changing a value here has no effect on already-compiled callers until they are recompiled.
 */
public final class R$drawable {
    /**
     * The twelve icon entries take consecutive values, 2130837638 to 2130837649, in the same
     * alphabetical order as their names; every state has a dark and a light variant.
     */
    public static final int common_signin_btn_icon_dark = 2130837638;
    public static final int common_signin_btn_icon_disabled_dark = 2130837639;
    public static final int common_signin_btn_icon_disabled_focus_dark = 2130837640;
    public static final int common_signin_btn_icon_disabled_focus_light = 2130837641;
    public static final int common_signin_btn_icon_disabled_light = 2130837642;
    public static final int common_signin_btn_icon_focus_dark = 2130837643;
    public static final int common_signin_btn_icon_focus_light = 2130837644;
    public static final int common_signin_btn_icon_light = 2130837645;
    public static final int common_signin_btn_icon_normal_dark = 2130837646;
    public static final int common_signin_btn_icon_normal_light = 2130837647;
    public static final int common_signin_btn_icon_pressed_dark = 2130837648;
    public static final int common_signin_btn_icon_pressed_light = 2130837649;
    /**
     * The twelve text entries mirror the icon names and continue the run directly, 2130837650 to
     * 2130837661.
     */
    public static final int common_signin_btn_text_dark = 2130837650;
    public static final int common_signin_btn_text_disabled_dark = 2130837651;
    public static final int common_signin_btn_text_disabled_focus_dark = 2130837652;
    public static final int common_signin_btn_text_disabled_focus_light = 2130837653;
    public static final int common_signin_btn_text_disabled_light = 2130837654;
    public static final int common_signin_btn_text_focus_dark = 2130837655;
    public static final int common_signin_btn_text_focus_light = 2130837656;
    public static final int common_signin_btn_text_light = 2130837657;
    public static final int common_signin_btn_text_normal_dark = 2130837658;
    public static final int common_signin_btn_text_normal_light = 2130837659;
    public static final int common_signin_btn_text_pressed_dark = 2130837660;
    public static final int common_signin_btn_text_pressed_light = 2130837661;
    /**
     * After a gap, the four size variants take consecutive values, 2130837726 to 2130837729.
     */
    public static final int ic_plusone_medium_off_client = 2130837726;
    public static final int ic_plusone_small_off_client = 2130837727;
    public static final int ic_plusone_standard_off_client = 2130837728;
    public static final int ic_plusone_tall_off_client = 2130837729;
    /**
     * The final dark and light pair, 2130837760 and 2130837761, is distinct from every other value
     * in the class.
     */
    public static final int powered_by_google_dark = 2130837760;
    public static final int powered_by_google_light = 2130837761;
}
