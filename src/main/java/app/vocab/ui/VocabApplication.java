/*
 * Application object that holds app-wide state in static fields, plus helpers built on that state.
 * onCreate fills appContext, the screen size, the density scale and several settings from the
 * default shared preferences; it also applies a saved language and counts launches. The preference
 * helpers read or write through appContext, so they need onCreate to have run first.
 * onConfigurationChanged re-applies the saved language and re-reads the screen size.
 */
package app.vocab.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.animation.AccelerateDecelerateInterpolator;

import app.vocab.util.StringUtils;

import com.fenlenix.vocab.R;
import com.fenlenix.vocab.StatStages;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class VocabApplication extends Application {
    public static final String TAG = VocabApplication.class.getSimpleName();

    /** Screen size, refreshed on configuration changes. */
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Pixels per dp, 1.0 until onCreate reads the display metrics; for example, 2.0 on a density-2
     * screen.
     */
    public static float dpToPxScale = 1.0f;


    public static boolean wasAppCrashed = false;
    public static boolean debugLogging = false;
    public static boolean reviewPrompted = false;
    public static boolean adsEnabled = false;
    /**
     * Set in onCreate; every preference helper here goes through it.
     */
    public static Context appContext;
    public static boolean offlineMode = false;
    public static boolean darkTheme = false;
    public static boolean vibrateOnAnswer = false;
    public static boolean crashHandlerEnabled = false;
    public static boolean tutorialShown = false;
    public static boolean firstRunDone = false;
    /**
     * Loaded from the learning-intensity preference in onCreate.
     */
    public static float learningIntensity = 1.0f;

    public static boolean syncPending = false;
    public static boolean analyticsEnabled = true;
    public static List<String> supportedLanguages = Arrays.asList("en", "pl");
    /**
     * Loaded from the sync preference in onCreate and cleared by SignOutDialog.
     */
    public static boolean syncEnabled = false;
    public static boolean appExiting = false;
    public static long lastEventTime = 0L;
    public static void logNoOp(String eventName, String method, String message) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        {
            // Any non-empty saved code is applied here, without the supported-language check that
            // onCreate makes.
            String savedLanguage = VocabApplication.getSavedLanguage();
            if (savedLanguage != null && !savedLanguage.isEmpty()) {
                VocabApplication.applyLanguage(savedLanguage);
            }
        }
        VocabApplication.screenWidth = StringUtils.getScreenWidth(appContext);
        VocabApplication.screenHeight = StringUtils.getScreenHeight(appContext);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The handler is installed only when the flag is already true at this point. It ends the
        // process with status 2 on any uncaught exception.
        if (VocabApplication.crashHandlerEnabled) {
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(final Thread t, final Throwable e) {
                    System.exit(2);
                }
            });
        }
        // appContext must be set before the lines below, which all go through it.
        appContext = getApplicationContext();

        screenWidth = StringUtils.getScreenWidth(appContext);
        screenHeight = StringUtils.getScreenHeight(appContext);

        DisplayMetrics displayMetrics = appContext.getResources().getDisplayMetrics();
        dpToPxScale = displayMetrics.density;
        // applyDimension for 1 dip yields the pixel size of one dp, which overwrites the density
        // read just before.
        dpToPxScale = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, appContext.getResources().getDisplayMetrics());
        String savedLanguage = getSavedLanguage();
        // At startup only codes in supportedLanguages, "en" or "pl", are applied.
        if (!savedLanguage.isEmpty() && supportedLanguages.contains(savedLanguage)) {
            applyLanguage(savedLanguage);
        }
        SharedPreferences dsp = PreferenceManager.getDefaultSharedPreferences(appContext);
        // Launch counter: it reads the stored count (0 if absent) and stores that count plus one,
        // so 4 becomes 5.
        PreferenceManager.getDefaultSharedPreferences(appContext).edit()
                .putInt("dsp_time_run", VocabApplication.getIntPref("dsp_time_run", 0) + 1)
                .apply();
        VocabApplication.syncEnabled = dsp.getBoolean(appContext.getString(R.string.pref_key_sync), false);
        // The default "1.0f" parses to 1.0 because Float.valueOf accepts a trailing f. A stored
        // value that is not a number throws NumberFormatException.
        String value = dsp.getString(getString(R.string.pref_key_learning_intensity), "1.0f");
        VocabApplication.learningIntensity = Float.valueOf(value);
        MobileAds.initialize(getApplicationContext(), getString(R.string.admob_app_id));
    }

    /** getIntPref reads a pref from the default shared preferences. */
    public static int getIntPref(String prefKey, int defaultValue) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(VocabApplication.appContext);
        return sharedPref.getInt(prefKey, defaultValue);
    }

    /**
     * Writes asynchronously with apply; putIntPrefNow is the synchronous variant.
     */
    public static void putIntPref(String prefKey, int value) {
        PreferenceManager
                .getDefaultSharedPreferences(VocabApplication.appContext)
                .edit()
                .putInt(prefKey, value)
                .apply();
    }

    public static void putStringPref(String prefKey, String value) {
        PreferenceManager
                .getDefaultSharedPreferences(VocabApplication.appContext)
                .edit()
                .putString(prefKey, value)
                .apply();
    }

    public static String getStringPref(String prefKey, String defaultValue) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(VocabApplication.appContext);
        return sharedPref.getString(prefKey, defaultValue);
    }

    /**
     * Forward slides in from the right edge (translationX from screenWidth to 0) while
     * translationZ falls from 32 to 0.01. Backward slides out to the right with translationZ held
     * at 0. Both last 200 ms, and the animators have no target, leaving it to the fragment
     * framework to set the view.
     */
    public static Animator createFragmentAnimator(boolean forward) {
        if (forward) {
            AnimatorSet in = new AnimatorSet();
            in.playTogether(
                    ObjectAnimator.ofFloat(null, "translationX", screenWidth, 0),
                    ObjectAnimator.ofFloat(null, "translationZ", 32, 0.01f)
            );
            in.setDuration(200);
            in.setInterpolator(new AccelerateDecelerateInterpolator());
            return in;
        } else {
            AnimatorSet out = new AnimatorSet();
            out.playTogether(
                    ObjectAnimator.ofFloat(null, "translationX", 0, screenWidth),
                    ObjectAnimator.ofFloat(null, "translationZ", 0, 0)
            );
            out.setDuration(200);
            out.setInterpolator(new AccelerateDecelerateInterpolator());
            return out;
        }
    }

    public static int colorOf(int colorId) {
        return appContext.getResources().getColor(colorId);
    }

    /**
     * Reads the stored crash flag, which is false when it was never set.
     */
    public static boolean appCrashed() {
        return PreferenceManager.getDefaultSharedPreferences(VocabApplication.appContext)
                .getBoolean("dsp_app_crashed", false);
    }

    /** True when the review dialog was last shown more than 31 days ago. */
    public static boolean isReviewDue() {
        // The time is stored as seconds in an int. 31 days is 2,678,400 seconds, so with the
        // default 0 the review counts as due for any current clock.
        int timestamp = VocabApplication.getIntPref("dsp_dialog_review_shown", 0);
        return (System.currentTimeMillis() / 1000) - timestamp > (31 * 60 * 60 * 24);
    }

    public static Uri getMarketUri() {
        return Uri.parse("market://details?id=" + appContext.getPackageName());
    }
    public static Uri getStoreUri() {
        return Uri.parse("https://play.google.com/store/apps/details?id=" + appContext.getPackageName());
    }
    public static String getVersionName() {
        // Stays empty when the package lookup fails.
        String version = "";
        PackageManager pm = appContext.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(appContext.getPackageName(), 0);
            if (pi != null) {
                version = pi.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    public static boolean getBooleanPref(String prefKey, boolean defaultValue) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(VocabApplication.appContext);
        return sharedPref.getBoolean(prefKey, defaultValue);
    }

    /**
     * commit writes synchronously, so the value is on disk when this returns.
     */
    public static void putIntPrefNow(String prefKey, int value) {
        PreferenceManager
                .getDefaultSharedPreferences(VocabApplication.appContext)
                .edit()
                .putInt(prefKey, value)
                .commit();
    }

    public static void logAnalyticsEvent(String key, String param, long value) {
        // Event parameters go under the keys "act" and "val".
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(appContext);
        Bundle bundle = new Bundle();
        bundle.putString("act", param);
        bundle.putLong("val", value);
        analytics.logEvent(key, bundle);
    }

    public static void applyLanguage(String languageCode) {
        if (languageCode.equals("id")) { // Java's legacy code for Indonesian
            languageCode = "in";
        }
        Locale locale = new Locale(languageCode);
        // The locale is set both as the JVM default and on the app's Resources, so later string
        // lookups use it.
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        appContext.getResources().updateConfiguration(config, appContext.getResources().getDisplayMetrics());
        // Clearing these label tables drops labels built in the old language.
        Word.posLabels = null;
        StatStages.stageLabels = null;
    }

    public static String getSavedLanguage() {
        return PreferenceManager.getDefaultSharedPreferences(appContext)
                .getString(
                        appContext.getResources().getString(R.string.pref_key_language),
                        ""); // Empty when no language was chosen
    }

    public static HashMap<String, String> languageNamesMap;

    /**
     * Built on the first call by pairing the two resource arrays index by index, so the arrays
     * must be parallel. The map is kept afterwards, and an unknown code yields null.
     */
    public static String getLanguageName(String languageCode) {
        if (languageNamesMap == null) {
            String[] languages = appContext.getResources().getStringArray(R.array.pref_values_language);
            String[] languageNames = appContext.getResources().getStringArray(R.array.pref_entries_language);
            languageNamesMap = new HashMap<>();
            for (int i = 0; i < languages.length; i++) {
                languageNamesMap.put(languages[i], languageNames[i]);
            }
        }
        return languageNamesMap.get(languageCode);
    }

    public static void logError(String prefix, String eventName, Throwable t) {
    }
}
