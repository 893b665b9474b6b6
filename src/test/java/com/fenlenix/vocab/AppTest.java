/*
 * Base class for the app's Robolectric tests. Each test starts with cleared static singletons and
 * a signed-out user, then writes its preferences and builds MainActivity through its whole
 * start-up. After that, idle drives the main looper by hand, so posted and delayed work runs only
 * when a test asks for it. The helpers click views and find fragments by tag once pending
 * transactions have run.
 */
package com.fenlenix.vocab;

import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import app.vocab.billing.BillingHelper;
import app.vocab.ui.TextToSpeechHelper;
import app.vocab.ui.UserData;
import app.vocab.ui.WordRepository;
import c.c.b.m.y.Tree;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** Starts the app as a user would, on the seeded database, with the process-wide state reset. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    public ActivityController<MainActivity> controller;
    public MainActivity activity;

    @Before
    public void resetState() {
        // Static fields outlive a single test, so every singleton is cleared here before the next
        // test builds the activity.
        Tree.reset(null);
        WordRepository.instance = null;
        UserData.instance = null;
        TextToSpeechHelper.tts = null;
        BillingHelper.testPaid = false;
        FirebaseAuth.getInstance().signOut();
    }

    /** Saves the language (null: none), skips the first-load filter dialog and text-to-speech. */
    public void prefs(String language) {
        android.content.SharedPreferences.Editor e =
                PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
        if (language != null) e.putString("pref_key_language", language);
        // commit writes synchronously, so these values are in place before the activity reads
        // them.
        e.putBoolean("dsp_news_filter_shown", true).putBoolean("pref_key_tts_enabled", false).commit();
    }

    public MainActivity start(String language) {
        prefs(language);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Three seconds of looper time let start-up work posted with delays finish before the test
        // looks.
        idle(3000);
        return activity;
    }

    public void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    public void click(View v) {
        v.performClick();
        idle(1000);
    }

    @SuppressWarnings("unchecked")
    public <T extends Fragment> T fragment(String tag) {
        // Transactions still queued would not yet be found by tag. The cast is unchecked, so a
        // wrong T fails only at the caller.
        activity.getFragmentManager().executePendingTransactions();
        return (T) activity.getFragmentManager().findFragmentByTag(tag);
    }
}
