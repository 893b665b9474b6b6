/*
 * Tests app start-up as far as the stats screen. It covers loading with a saved or a newly chosen
 * language, the one-time filter dialog, and the messages the splash shows when the seed database
 * is altered. launch keeps a reference to the splash dialog before it is dismissed, so its texts
 * can still be checked afterwards. start is overridden so that every loadWith call goes through
 * launch.
 */
package com.fenlenix.vocab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.vocab.ui.FilterDialog;
import app.vocab.ui.LanguageDialog;
import app.vocab.ui.SplashDialog;
import app.vocab.ui.VocabApplication;
import app.vocab.ui.WordRepository;
import c.c.b.m.y.Tree;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class LoadingTest extends AppTest {

    SplashDialog splash;

    /** Creates and starts the activity, keeps the splash, then lets the database answer. */
    void launch() {
        controller = Robolectric.buildActivity(MainActivity.class).create().start();
        activity = controller.get();
        // Taken between start and resume, while the splash is still added; after loading it is
        // removed, as the tests check with isAdded.
        splash = fragment(SplashDialog.TAG);
        controller.resume().visible();
        idle(3000);
    }

    String splashText(int id) {
        return ((TextView) splash.loadingView.findViewById(id)).getText().toString();
    }

    static JSONObject seed() throws Exception {
        try (InputStream in = LoadingTest.class.getResourceAsStream("/db-seed.json")) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void savedLanguageLoadsToTheStatsScreenAndTheFilterShowsOnce() {
        prefs("pl");
        // Written after prefs, which marks the filter as shown, so this start does show the
        // dialog.
        android.preference.PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication())
                .edit().putBoolean("dsp_news_filter_shown", false).commit();
        launch();
        assertTrue(splashText(R.id.tvVerbCount).contains("73"));
        assertFalse(splash.isAdded());
        assertEquals(73, WordRepository.getInstance().allWords.size());
        TextView total = (TextView) activity.findViewById(R.id.bTotalScore);
        assertEquals(String.valueOf(WordRepository.getInstance().getWordCount()), total.getText().toString());

        DialogFragment filter = fragment(FilterDialog.TAG);
        assertNotNull(filter);
        click(((AlertDialog) filter.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(VocabApplication.getBooleanPref("dsp_news_filter_shown", false));
        controller.pause().stop().destroy();
        // Relaunches without resetState, so only the flag stored by the positive button keeps the
        // dialog away.
        launch();
        assertNull(fragment(FilterDialog.TAG));
    }

    @Test
    public void firstStartAsksForTheLanguageAndLoadsIt() {
        prefs(null);
        launch();
        LanguageDialog dialog = fragment(LanguageDialog.tag);
        AlertDialog alert = (AlertDialog) dialog.getDialog();
        ListView list = (ListView) alert.findViewById(R.id.lvLanguages);
        assertEquals(VocabApplication.supportedLanguages.size(), list.getAdapter().getCount());
        View ok = alert.getButton(DialogInterface.BUTTON_POSITIVE);
        // OK stays disabled until a language is picked.
        assertFalse(ok.isEnabled());
        int pl = VocabApplication.supportedLanguages.indexOf("pl");
        // Builds the list's child views so that getChildAt returns the row for pl.
        shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(pl), pl, pl);
        assertTrue(ok.isEnabled());
        click(ok);
        idle(3000);
        assertEquals("pl", VocabApplication.getSavedLanguage());
        assertEquals(73, WordRepository.getInstance().allWords.size());
        assertFalse(splash.isAdded());
    }

    /** Starts on the seed with one node of 1_4/parent changed (a null value removes it). */
    String loadWith(String parent, String key, Object value) throws Exception {
        // Each call starts over with cleared singletons and a freshly edited seed, so one test can
        // run several loads.
        resetState();
        JSONObject seed = seed();
        JSONObject node = seed.getJSONObject("1_4");
        for (String name : parent.split("/")) node = node.getJSONObject(name);
        node.put(key, value);
        Tree.reset(seed.toString());
        start("pl");
        return splashText(R.id.tvLoading);
    }

    @Test
    public void loadErrorsShowTheirMessage() throws Exception {
        // Removing the language's words, or giving a word an object instead of a string, both give
        // a database error, after which the repository holds no words.
        assertTrue(loadWith("words", "pl", null).startsWith("Database error"));
        assertTrue(loadWith("words/pl", "many_aj", new JSONObject().put("pl", "wiele")).startsWith("Database error"));
        assertTrue(WordRepository.getInstance().allWords.isEmpty());
        // A minimum app version above the app's own shows the update message, with Update visible
        // and Retry hidden; removing the field gives an internal error with Retry shown.
        assertTrue(loadWith("info", "min_app_version", "9.9").contains("this app needs an update"));
        assertEquals(View.VISIBLE, splash.loadingView.findViewById(R.id.bUpdate).getVisibility());
        assertEquals(View.GONE, splash.loadingView.findViewById(R.id.bRetry).getVisibility());
        assertTrue(loadWith("info", "min_app_version", null).startsWith("Internal error"));
        View retry = splash.loadingView.findViewById(R.id.bRetry);
        assertEquals(View.VISIBLE, retry.getVisibility());
        click(retry);
        // Retry finishes this activity and starts MainActivity again.
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void versionsCompareNumberByNumber() throws Exception {
        loadWith("info", "version", "0.10");
        // The database version is stored exactly as the text it arrived as.
        assertEquals("0.10", VocabApplication.getStringPref("dsp_db_version", ""));
        loadWith("info", "min_app_version", "1.4.0");
        assertFalse(splash.isAdded());
        // Versions compare as numbers, part by part. 1.10 reads as 1 then 10, which is above 1.4.0
        // even though "1.10" sorts before "1.4" as text. So 1.4.0 loads, and 1.10 asks for an
        // update.
        assertTrue(loadWith("info", "min_app_version", "1.10").contains("this app needs an update"));
    }

    @Override
    public MainActivity start(String language) {
        prefs(language);
        launch();
        return activity;
    }
}
