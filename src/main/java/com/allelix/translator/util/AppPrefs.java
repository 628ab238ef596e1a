/*
 * Static accessors over one private preferences file. Each key's default is kept in its getter, so
 * a key never written reads as that default. Setters go through the three put helpers, which write
 * with apply: the next read sees the value at once, and it reaches disk in the background. Nothing
 * here checks ranges, and two setters are two separate edits.
 */
package com.allelix.translator.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.allelix.translator.R;

/**
 * The app's preferences in the SharedPreferences file "app_prefs", one key each, except that isVip
 * also reads the subscription's "purchased" key and isAdsRemoved is also true for a VIP user.
 */
public class AppPrefs {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
    }

    private static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    private static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    private static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static int getGems(Context context) {
        return prefs(context).getInt("gems", 0);
    }

    /**
     * Stored as given with no range check, so callers compute the new balance themselves.
     */
    public static void setGems(Context context, int value) {
        putInt(context, "gems", value);
    }

    public static int getCredits(Context context) {
        return prefs(context).getInt("credits", 0);
    }

    public static void setCredits(Context context, int value) {
        putInt(context, "credits", value);
    }

    /** Percentage (0..100) of interstitial chances that go to the Google network. */
    public static int getAdxRatio(Context context) {
        // Default 50, an even split while nothing has been stored.
        return prefs(context).getInt("adx_ratio", 50);
    }

    public static void setAdxRatio(Context context, int value) {
        putInt(context, "adx_ratio", value);
    }

    /** The more-games JSON array text, or "false" when there is none. */
    public static String getMoreGame(Context context) {
        // The default is the text "false", not a boolean, so callers compare strings; storing
        // "false" also hides the list again.
        return prefs(context).getString("more_game", "false");
    }

    public static void setMoreGame(Context context, String value) {
        putString(context, "more_game", value);
    }

    public static int getRateState(Context context) {
        // 0 for a new install. RateAppActivity adds one per decline and stores 4 on rating.
        return prefs(context).getInt("rate_state", 0);
    }

    public static void setRateState(Context context, int value) {
        putInt(context, "rate_state", value);
    }

    public static String getSourceLanguage(Context context) {
        // The defaults en and es are also the codes DatabaseSetup marks as current when it first
        // fills the language table.
        return prefs(context).getString("source_language", "en");
    }

    public static void setSourceLanguage(Context context, String code) {
        putString(context, "source_language", code);
    }

    public static String getTargetLanguage(Context context) {
        return prefs(context).getString("target_language", "es");
    }

    public static void setTargetLanguage(Context context, String code) {
        putString(context, "target_language", code);
    }

    /** 0 slow, 1 normal, 2 fast. */
    public static int getSpeakSpeed(Context context) {
        // Default 1, normal speed. Nothing keeps stored values within 0 to 2.
        return prefs(context).getInt("speak_speed", 1);
    }

    public static void setSpeakSpeed(Context context, int value) {
        putInt(context, "speak_speed", value);
    }

    /** The language read aloud: the target language. */
    public static String getTtsLanguage(Context context) {
        // Not stored separately, so changing the target language also changes the speech language.
        return getTargetLanguage(context);
    }

    /** True when ads were bought away or the user is VIP. */
    public static boolean isAdsRemoved(Context context) {
        // True if either ads_removed or isVip is true, so clearing ads_removed alone does not
        // bring ads back for a VIP user.
        return prefs(context).getBoolean("ads_removed", false) || isVip(context);
    }

    public static void setAdsRemoved(Context context, boolean value) {
        putBoolean(context, "ads_removed", value);
    }

    public static boolean isAutoSpeak(Context context) {
        return prefs(context).getBoolean("auto_speak", false);
    }

    public static void setAutoSpeak(Context context, boolean value) {
        putBoolean(context, "auto_speak", value);
    }

    public static boolean isBugReportEnabled(Context context) {
        return prefs(context).getBoolean("bug_report", false);
    }

    public static void setBugReportEnabled(Context context, boolean value) {
        putBoolean(context, "bug_report", value);
    }

    public static boolean isLiveTranslate(Context context) {
        return prefs(context).getBoolean("live_translate", false);
    }

    public static void setLiveTranslate(Context context, boolean value) {
        putBoolean(context, "live_translate", value);
    }

    public static boolean isShowTutorial(Context context) {
        // Defaults to true, so the tutorial shows until false is stored.
        return prefs(context).getBoolean("show_tutorial", true);
    }

    public static void setShowTutorial(Context context, boolean value) {
        putBoolean(context, "show_tutorial", value);
    }

    /** True for a subscriber (purchased) or a user who upgraded with gems (vip). */
    public static boolean isVip(Context context) {
        // setVip and setPurchased write the two keys read here, and either key alone makes the
        // user VIP.
        return prefs(context).getBoolean("vip", false) || prefs(context).getBoolean("purchased", false);
    }

    public static void setVip(Context context, boolean value) {
        putBoolean(context, "vip", value);
    }

    public static void setUpgraded(Context context, boolean value) {
        putBoolean(context, "upgraded", value);
    }

    public static void setPurchased(Context context, boolean value) {
        putBoolean(context, "purchased", value);
    }

    public static void setPremium(Context context, boolean value) {
        putBoolean(context, "premium", value);
    }

    /** The translate service address; the stored "translate_url" overrides the built-in one. */
    public static String getTranslateUrl(Context context) {
        // With the resource as default, the built-in address is returned while nothing is stored,
        // and a stored address takes effect on the next call.
        return prefs(context).getString("translate_url", context.getString(R.string.translate_url));
    }

    /** The remote settings address; the stored "settings_url" overrides the built-in one. */
    public static String getSettingsUrl(Context context) {
        return prefs(context).getString("settings_url", context.getString(R.string.settings_url));
    }
}
