/*
 * Robolectric tests that drive the settings screen the way a user would and check what each
 * preference changes elsewhere in the app. Each test starts the app through the inherited start
 * and then calls openSettings, which must run before pref, tap, choose or dialog because they all
 * read the settings field it sets. tap clicks a preference's row in the fragment's list, choose
 * also picks a list entry by its value, and dialog fetches the dialog of a tagged dialog fragment.
 * Results are read back from preference summaries, static fields of the app classes, shared
 * preferences and the node tree queried through db.
 */
package com.fenlenix.vocab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.speech.tts.TextToSpeech;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Toolbar;

import app.vocab.billing.BillingHelper;
import app.vocab.ui.EraseProgressDialog;
import app.vocab.ui.LanguageDialog;
import app.vocab.ui.SettingsFragment;
import app.vocab.ui.SignInDialog;
import app.vocab.ui.SoundPlayer;
import app.vocab.ui.SplashDialog;
import app.vocab.ui.TextToSpeechHelper;
import app.vocab.ui.UserData;
import app.vocab.ui.VolumeDialog;
import app.vocab.ui.VocabApplication;
import app.vocab.ui.Word;
import app.vocab.ui.WordRepository;
import c.c.b.m.y.Tree;
import c.c.b.m.y.m;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Relies on the inherited activity, controller, start, idle and fragment; every helper here waits
 * with idle after acting, so posted work has run before the caller asserts.
 */
public class SettingsTest extends AppTest {
    /**
     * Set by openSettings and replaced on each call, so tests that leave and reopen the settings
     * read the new fragment.
     */
    SettingsFragment settings;

    /**
     * Opens the settings by performing the toolbar's settings menu action, waits a second for the
     * fragment transaction, then looks the fragment up by its tag.
     */
    void openSettings() {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.miSettings, 0);
        idle(1000);
        settings = fragment(SettingsFragment.TAG);
    }

    /**
     * Preference keys are string resources, so the key id is turned into its text before the
     * lookup; findPreference gives null if there is no such preference.
     */
    Preference pref(int key) {
        return settings.findPreference(activity.getString(key));
    }

    /**
     * Preference clicks are delivered through the fragment's list, so the row holding this exact
     * preference object is found by identity and clicked with a freshly built row view. A
     * preference that is not in the list is not clicked, and the wait still runs.
     */
    void tap(int key) {
        Preference p = pref(key);
        ListView list = settings.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) == p) list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        }
        idle(1000);
    }

    /**
     * Opens a list preference's dialog with tap, then clicks the entry whose value matches; the
     * value must be one of the preference's entry values, since findIndexOfValue gives -1
     * otherwise.
     */
    void choose(int key, String value) {
        tap(key);
        ListPreference p = (ListPreference) pref(key);
        ((AlertDialog) p.getDialog()).getListView().performItemClick(null, p.findIndexOfValue(value), 0);
        idle(1000);
    }

    /**
     * Only for tags whose fragment is a DialogFragment showing an AlertDialog; the casts fail
     * otherwise.
     */
    AlertDialog dialog(String tag) {
        return (AlertDialog) ((android.app.DialogFragment) fragment(tag)).getDialog();
    }

    /**
     * Reads a node below the 1_4 prefix of the tree's root; the tests treat a null result as the
     * node being absent.
     */
    static Object db(String path) {
        return Tree.at(Tree.get().root, new m("1_4/" + path));
    }

    /**
     * Initialization is reported by calling the init listener with SUCCESS directly. The spoken
     * text is then polled up to 50 times every 20 ms, about one second, and null is returned if
     * nothing was spoken in that time.
     */
    String spoken() throws InterruptedException {
        ShadowTextToSpeech tts = shadowOf(TextToSpeechHelper.tts);
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        for (int i = 0; i < 50 && tts.getLastSpokenText() == null; i++) Thread.sleep(20);
        return tts.getLastSpokenText();
    }

    /**
     * Builds an encoded review state in the same 7-byte layout that TrainingTest.progress writes:
     * a 4-byte time in seconds (now), one byte of level and two bytes of score. It is Base64
     * without wrapping or padding, so the 7 bytes give 10 characters.
     */
    static String state(int level, int score) {
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(7).putInt((int) (System.currentTimeMillis() / 1000));
        b.put((byte) level).putShort((short) score);
        return android.util.Base64.encodeToString(b.array(), android.util.Base64.NO_WRAP | android.util.Base64.NO_PADDING);
    }

    /**
     * Signs in by opening the sign-in dialog, pressing its button and then handing the dialog a
     * successful result directly with id u1, so synced data lands under usync/u1. Later asserts on
     * the nickname and the account summary depend on these extras.
     */
    void signIn() {
        tap(R.string.pref_key_auth);
        dialog("authenticate").findViewById(R.id.sign_in_button).performClick();
        SignInDialog signIn = fragment("authenticate");
        signIn.onActivityResult(9001, Activity.RESULT_OK, new Intent().putExtra("id", "u1")
                .putExtra("email", "ann@example.com").putExtra("name", "Ann").putExtra("token", "tok1"));
        idle(1000);
    }

    /**
     * Picks German by clicking the row at its index in supportedLanguages and confirming. The
     * three-second wait covers the reload, after which the saved language, the default locale and
     * the word repository must all switch, a German definition must replace the Polish one, and no
     * splash dialog may be left open.
     */
    @Test
    public void languageIsShownAndAnotherOneReloadsItsWords() {
        start("pl");
        openSettings();
        assertEquals("Polish", pref(R.string.pref_key_choose_language).getSummary());
        tap(R.string.pref_key_choose_language);
        AlertDialog dialog = dialog(LanguageDialog.tag);
        ListView list = dialog.findViewById(R.id.lvLanguages);
        int de = VocabApplication.supportedLanguages.indexOf("de");
        list.performItemClick(list.getAdapter().getView(de, null, list), de, de);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(3000);
        assertEquals("German", pref(R.string.pref_key_choose_language).getSummary());
        assertEquals("de", VocabApplication.getSavedLanguage());
        assertEquals("de", Locale.getDefault().getLanguage());
        assertEquals("de", WordRepository.getLanguage());
        assertEquals("[das] Tier", WordRepository.getInstance().getWord("animal_nn").definition);
        assertNull(fragment(SplashDialog.TAG));
    }

    /**
     * Each tap toggles the check box; both the example summary and the display text of a verb that
     * is already loaded must follow it.
     */
    @Test
    public void englishPrefixesToggleTheSummaryAndTheVerbs() {
        start("pl");
        openSettings();
        Word verb = WordRepository.getInstance().getWord("buy_vb");
        assertEquals("to work, to play", pref(R.string.pref_key_english_prefixes).getSummary());
        tap(R.string.pref_key_english_prefixes);
        assertEquals("work, play", pref(R.string.pref_key_english_prefixes).getSummary());
        assertEquals("buy", verb.getDisplayText().toString());
        tap(R.string.pref_key_english_prefixes);
        assertEquals("to work, to play", pref(R.string.pref_key_english_prefixes).getSummary());
        assertEquals("to buy", verb.getDisplayText().toString());
    }

    /**
     * Level 4 is set before the change so the assertion covers a word with an existing review;
     * with intensity 2.0 the next review is expected 43200 seconds, twelve hours, after the review
     * timestamp.
     */
    @Test
    public void learningIntensityScalesTheReviewIntervals() {
        start("pl");
        openSettings();
        assertEquals("Normal", pref(R.string.pref_key_learning_intensity).getSummary());
        Word word = WordRepository.getInstance().getWord("buy_vb");
        word.setLevel(4);
        choose(R.string.pref_key_learning_intensity, "2.0");
        assertEquals("Intensive", pref(R.string.pref_key_learning_intensity).getSummary());
        assertEquals(2.0f, VocabApplication.learningIntensity, 0);
        assertEquals(word.review.timestamp + 43200, word.review.getNextReviewTime());
    }

    /**
     * Moving the sliders plays the correct sound as a preview. The positive button stores both
     * volumes, giving 60 and 40 in the summary. After reopening, the neutral button leaves the
     * stored sound volume at 60 even though its slider was moved to 10.
     */
    @Test
    public void volumeDialogStoresBothVolumesOrRestoresTheSoundOne() {
        start("pl");
        openSettings();
        assertEquals("FX: 75%  Text-to-speech: 75%", pref(R.string.pref_key_sounds_volume).getSummary());
        tap(R.string.pref_key_sounds_volume);
        AlertDialog dialog = dialog(VolumeDialog.TAG);
        SeekBar fx = dialog.findViewById(R.id.sbVolume);
        assertEquals(75, fx.getProgress());
        fx.setProgress(60);
        ((SeekBar) dialog.findViewById(R.id.sbTtsVolume)).setProgress(40);
        idle(100);
        assertTrue(shadowOf(SoundPlayer.instance.soundPool).wasResourcePlayed(R.raw.correct));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertEquals("FX: 60%  Text-to-speech: 40%", pref(R.string.pref_key_sounds_volume).getSummary());
        tap(R.string.pref_key_sounds_volume);
        dialog = dialog(VolumeDialog.TAG);
        assertEquals(40, ((SeekBar) dialog.findViewById(R.id.sbTtsVolume)).getProgress());
        ((SeekBar) dialog.findViewById(R.id.sbVolume)).setProgress(10);
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle(100);
        assertEquals(60, VocabApplication.getIntPref("dsp_sound_volume", 0));
    }

    /**
     * A resolve info for the text-to-speech service intent is registered before start, so the
     * engine list has one entry to choose from. The engine preference starts disabled. Enabling
     * speech speaks a greeting, disabling it shuts the engine down and clears the static field,
     * and after enabling it again the settings are reopened before the engine is chosen.
     */
    @Test
    public void textToSpeechStartsStopsAndAppliesItsPickers() throws Exception {
        ResolveInfo engine = new ResolveInfo();
        engine.serviceInfo = new ServiceInfo();
        engine.serviceInfo.packageName = engine.serviceInfo.name = "org.example.tts";
        engine.serviceInfo.applicationInfo = new android.content.pm.ApplicationInfo();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE), engine);
        start("pl");
        openSettings();
        assertFalse(pref(R.string.pref_key_tts_engine).isEnabled());
        tap(R.string.pref_key_tts_enabled);
        assertEquals("Hello!", spoken());
        TextToSpeech first = TextToSpeechHelper.tts;
        tap(R.string.pref_key_tts_enabled);
        assertNull(TextToSpeechHelper.tts);
        assertTrue(shadowOf(first).isShutdown());
        tap(R.string.pref_key_tts_enabled);
        activity.onBackPressed();
        idle(1000);
        openSettings();
        choose(R.string.pref_key_tts_engine, "org.example.tts");
        assertEquals("org.example.tts", pref(R.string.pref_key_tts_engine).getSummary());
        assertEquals("org.example.tts", TextToSpeechHelper.engineName);
        ArrayList<String> voices = new ArrayList<>(List.of("eng-gbr", "eng-usa"));
        // Delivers the voice list as the result of request 101. The summary then shows eng-usa,
        // and picking eng-gbr sets the engine's language to the locale with language eng and
        // country gbr.
        settings.onActivityResult(101, Activity.RESULT_OK, new Intent().putStringArrayListExtra("availableVoices", voices));
        assertEquals("eng-usa", pref(R.string.pref_key_tts_voice).getSummary());
        choose(R.string.pref_key_tts_voice, "eng-gbr");
        assertEquals("eng-gbr", pref(R.string.pref_key_tts_voice).getSummary());
        assertEquals(new Locale("eng", "gbr"), shadowOf(TextToSpeechHelper.tts).getCurrentLanguage());
        choose(R.string.pref_key_tts_speed, "1.4");
        assertEquals("Fast", pref(R.string.pref_key_tts_speed).getSummary());
        tap(R.string.pref_key_tts_test);
        assertEquals("This is a test of text to speech.", shadowOf(TextToSpeechHelper.tts).getLastSpokenText());
        // The recommendation preference must start an activity whose data names the Google
        // text-to-speech package, and the system settings preference must start the TTS settings
        // action.
        tap(R.string.pref_key_tts_recommendation);
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().contains("com.google.android.tts"));
        tap(R.string.pref_key_system_settings);
        assertEquals("com.android.settings.TTS_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
    }

    /**
     * Leading and trailing spaces are dropped before the value reaches both UserData and the
     * user_nickname preference.
     */
    @Test
    public void nicknameIsStoredTrimmed() {
        start("pl");
        openSettings();
        tap(R.string.pref_key_nickname);
        EditTextPreference nick = (EditTextPreference) pref(R.string.pref_key_nickname);
        nick.getEditText().setText("  Bob ");
        ((AlertDialog) nick.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertEquals("Bob", UserData.getInstance().nickname);
        assertEquals("Bob", VocabApplication.getStringPref("user_nickname", ""));
    }

    /**
     * Shared by the erase tests: the erase button must stay disabled until the confirmation box is
     * ticked, and the last wait lets the erasure finish.
     */
    void erase() {
        tap(R.string.pref_key_erase_progress);
        AlertDialog dialog = dialog(EraseProgressDialog.TAG);
        Button erase = dialog.findViewById(R.id.bEraseProgress);
        assertFalse(erase.isEnabled());
        ((CheckBox) dialog.findViewById(R.id.cbConfirm)).performClick();
        assertTrue(erase.isEnabled());
        erase.performClick();
        idle(1000);
    }

    /**
     * First checks a local erase: a word at level 5 goes back to level 1 and the progress
     * preferences are emptied. Then the upgrade is paid, the user signs in and sync is enabled, so
     * a new level is uploaded under usync/u1. A second erase must remove that whole node and reset
     * the local level again.
     */
    @Test
    public void eraseProgressResetsEveryWordAndTheSyncNode() {
        BillingHelper.testPaid = true;
        start("pl");
        openSettings();
        Word word = WordRepository.getInstance().getWord("buy_vb");
        word.setLevel(5);
        erase();
        assertEquals(1, word.review.level);
        assertTrue(WordRepository.progressPrefs.getAll().isEmpty());
        tap(R.string.pref_key_upgrade);
        signIn();
        tap(R.string.pref_key_sync);
        word.setLevel(5);
        idle(1000);
        assertTrue(db("usync/u1/buy_vb") != null);
        erase();
        assertNull(db("usync/u1"));
        assertEquals(1, word.review.level);
    }

    /**
     * While BillingHelper.testPaid is false, the upgrade tap only shows the payment-not-received
     * toast and firstRunDone stays false. Once it is true, the same tap sets firstRunDone, and the
     * upgrade summary reads as active after the settings are reopened.
     */
    @Test
    public void upgradeStaysUnpaidUntilTheStandInAnswersPaid() {
        start("pl");
        openSettings();
        tap(R.string.pref_key_upgrade);
        assertEquals("Payment not received.", ShadowToast.getTextOfLatestToast());
        assertFalse(VocabApplication.firstRunDone);
        BillingHelper.testPaid = true;
        tap(R.string.pref_key_upgrade);
        assertTrue(VocabApplication.firstRunDone);
        activity.onBackPressed();
        idle(1000);
        openSettings();
        assertEquals("Active. Thank you for your support.", pref(R.string.pref_key_upgrade).getSummary());
    }

    /**
     * The upgrade is paid before signing in. Sign-in copies the account's name into UserData and
     * shows the e-mail as the summary. Signing out through the second dialog resets the title and
     * summary and turns sync off in three places: the static flag, the stored preference (read
     * with a default of true, so a missing key fails the check) and the check box.
     */
    @Test
    public void signInSetsTheNicknameAndSignOutTurnsSyncOff() {
        BillingHelper.testPaid = true;
        start("pl");
        openSettings();
        tap(R.string.pref_key_upgrade);
        assertEquals(activity.getString(R.string.pref_title_auth), pref(R.string.pref_key_auth).getTitle());
        signIn();
        assertEquals("Ann", UserData.getInstance().nickname);
        assertEquals(activity.getString(R.string.pref_title_authed), pref(R.string.pref_key_auth).getTitle());
        assertEquals("ann@example.com", pref(R.string.pref_key_auth).getSummary());
        tap(R.string.pref_key_sync);
        assertTrue(VocabApplication.syncEnabled);
        tap(R.string.pref_key_auth);
        dialog("authenticateOut").findViewById(R.id.bSignOut).performClick();
        idle(1000);
        assertEquals(activity.getString(R.string.pref_title_auth), pref(R.string.pref_key_auth).getTitle());
        assertEquals("", pref(R.string.pref_key_auth).getSummary());
        assertFalse(VocabApplication.syncEnabled);
        assertFalse(VocabApplication.getBooleanPref(activity.getString(R.string.pref_key_sync), true));
        assertFalse(((CheckBoxPreference) pref(R.string.pref_key_sync)).isChecked());
    }

    /**
     * Local progress for buy_vb and a remote node for apple_nn are seeded before start. Enabling
     * sync while unpaid is refused with a toast and leaves the box unchecked. After paying,
     * enabling it merges both ways: the remote level 7 reaches the local word, the local state is
     * uploaded unchanged and a _score of 3 is written. A later level change is uploaded after a
     * second.
     */
    @Test
    public void syncNeedsTheUpgradeThenMergesBothWaysAndWritesLaterAnswers() {
        RuntimeEnvironment.getApplication().getSharedPreferences("progress", 0).edit().putString("buy_vb", state(6, 2)).commit();
        Tree.get().set(new m("1_4/usync/u1/apple_nn"), state(7, 5));
        start("pl");
        openSettings();
        signIn();
        tap(R.string.pref_key_sync);
        assertEquals("Payment not received.", ShadowToast.getTextOfLatestToast());
        assertFalse(VocabApplication.syncEnabled);
        assertFalse(((CheckBoxPreference) pref(R.string.pref_key_sync)).isChecked());
        BillingHelper.testPaid = true;
        tap(R.string.pref_key_upgrade);
        WordRepository repository = WordRepository.getInstance();
        Word remote = repository.getWord("apple_nn");
        Word local = repository.getWord("buy_vb");
        tap(R.string.pref_key_sync);
        assertTrue(VocabApplication.syncEnabled);
        assertEquals(7, remote.review.level);
        assertEquals(local.review.encoded, db("usync/u1/buy_vb"));
        assertEquals(3L, db("usync/u1/_score"));
        repository.getWord("cut_vb").setLevel(3);
        idle(1000);
        assertEquals(repository.getWord("cut_vb").review.encoded, db("usync/u1/cut_vb"));
    }

    /**
     * Reminders are turned on, then seven words are raised to level 3, and stopping the activity
     * must schedule nothing. After an eighth word, stopping schedules an alarm that carries 7
     * exposures and fires 20 to 24 hours ahead, with a second of slack for elapsed time. Firing it
     * posts the practice notification and schedules the next alarm with 6 exposures, and
     * restarting the activity cancels that alarm.
     */
    @Test
    public void dailyReminderIsScheduledPostedAndCancelled() throws Exception {
        start("pl");
        openSettings();
        tap(R.string.pref_key_notifications);
        List<Word> words = new ArrayList<>(WordRepository.getInstance().allWords.values());
        for (Word w : words.subList(0, 7)) w.setLevel(3);
        controller.pause().stop();
        AlarmManager am = (AlarmManager) VocabApplication.appContext.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager alarms = shadowOf(am);
        assertNull(alarms.peekNextScheduledAlarm());
        controller.restart().resume();
        words.get(7).setLevel(3);
        controller.pause().stop();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(7, shadowOf(alarm.operation).getSavedIntent().getIntExtra(LocalNotificationReceiver.EXTRA_EXPOSURES, 0));
        long ahead = alarm.getTriggerAtMs() - System.currentTimeMillis();
        assertTrue(ahead >= 20 * 3600_000L - 1000 && ahead <= 24 * 3600_000L);
        alarm.operation.send();
        idle(1000);
        NotificationManager nm = (NotificationManager) VocabApplication.appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Time to practice!", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        ShadowAlarmManager.ScheduledAlarm next = alarms.peekNextScheduledAlarm();
        assertEquals(6, shadowOf(next.operation).getSavedIntent().getIntExtra(LocalNotificationReceiver.EXTRA_EXPOSURES, 0));
        controller.restart();
        assertNull(alarms.peekNextScheduledAlarm());
    }
}
