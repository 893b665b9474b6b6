/*
 * Single activity that hosts the fragment screens and coordinates the app's session lifecycle.
 * onStart shows a splash dialog while WordRepository has no words, cancels any pending reminder
 * alarm, attaches the auth listener and may mark a new session start. onStop detaches the
 * listener, records the session end and, if there are enough due words, schedules a run of
 * reminders with LocalNotificationReceiver. As the repository's WordCallback it updates the splash
 * with word counts and errors, then dismisses it and notifies the registered update listeners once
 * loading finishes.
 */
package com.fenlenix.vocab;

import android.app.AlarmManager;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.vocab.billing.BillingHelper;
import app.vocab.billing.BillingManager;
import app.vocab.ui.SoundPlayer;
import app.vocab.ui.TextToSpeechHelper;
import app.vocab.ui.UserData;
import app.vocab.ui.SplashDialog;
import app.vocab.ui.WordRepository;
import app.vocab.ui.StoreLinkClickListener;
import app.vocab.ui.StatsFragment;
import app.vocab.ui.DatabaseProvider;
import app.vocab.ui.VocabApplication;
import app.vocab.ui.LanguageDialog;
import app.vocab.ui.FilterDialog;
import c.c.b.k.j0.s;
import c.c.b.k.t0;
import c.c.b.m.y.a0;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import java.util.Calendar;
import java.util.concurrent.CopyOnWriteArrayList;

public class MainActivity extends AppCompatActivity implements WordRepository.WordCallback, LanguageDialog.LanguageListener {

    @SuppressWarnings("unused")
    public static final String TAG = MainActivity.class.getSimpleName();


    public interface ContentListener {
        void onContentChanged();
    }


    /**
     * Main-thread handler. onPause clears every callback and message queued on it.
     */
    public Handler handler = new Handler();

    public Runnable pendingCallback = null;

    public Fragment contentFragment;
    public ContentListener contentListener;
    /**
     * Copy-on-write, so a listener can unregister itself while onLoaded is looping over the list
     * without breaking the loop.
     */
    public CopyOnWriteArrayList<WordRepository.UpdateListener> listeners;
    /**
     * Swallows the back key while true. onResume resets it to false.
     */
    public boolean backPressLocked;


    /**
     * Swaps the main container's content. From Lollipop on, the transition uses the empty
     * animators; older versions use the slide animations for both enter/exit and pop. State-loss
     * commits keep the call from throwing after onSaveInstanceState.
     */
    public void replaceFragment(Fragment fragment, boolean addToBackStack, String tag) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            transaction.setCustomAnimations(R.animator.oa_empty, R.animator.oa_empty);
        } else {
            transaction.setCustomAnimations(R.animator.oa_fade_slide_from_right, R.animator.oa_fade_slide_to_left,
                    R.animator.oa_fade_slide_from_left, R.animator.oa_fade_slide_to_right);
        }
        transaction.replace(R.id.activity_main_fragment_container, fragment, tag);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * Shows a load failure on the splash, but only while it is attached and has a view. It stops
     * the splash timeout so the timeout can't replace the error text.
     */
    @Override
    public void onLoadError(int errorCode) {
        Fragment splash = getFragmentManager().findFragmentByTag(SplashDialog.TAG);
        if (splash != null) {
            SplashDialog splashDialog = (SplashDialog) splash;
            if (splashDialog.isAdded() && splashDialog.loadingView != null) {
                TextView loadingText = (TextView) splashDialog.loadingView.findViewById(R.id.tvLoading);
                if (splashDialog.loadingView != null) {
                    splashDialog.loadingView.removeCallbacks(splashDialog.timeoutTask);
                }
                String txt = "Error";
                // Codes not listed here keep the plain "Error" text. Code 102 is the only one that
                // shows the update button instead of retry, and it returns early so the retry
                // button stays hidden.
                switch (errorCode) {
                    case 104:
                        txt = "Internal error, that's a bug!\nWe'll try to fix it ASAP.";
                        break;
                    case 103:
                        txt = "Failed... please check your\nInternet connection";
                        break;
                    case 100:
                        txt = "Database access failed.\nIt shouldn't happen...";
                        break;
                    case 101:
                        txt = "Database error.\nIt shouldn't happen...";
                        break;
                    case 102:
                        Button btn = (Button) splashDialog.loadingView.findViewById(R.id.bUpdate);
                        btn.setVisibility(View.VISIBLE);
                        btn.setOnClickListener(new StoreLinkClickListener(splashDialog));
                        loadingText.setText("Failed... database has been upgraded and\nthis app needs an update");
                        View wordCountView = splashDialog.loadingView.findViewById(R.id.tvVerbCount);
                        wordCountView.setVisibility(View.INVISIBLE);
                        return;
                }
                loadingText.setText(txt);
                View wordCountView = splashDialog.loadingView.findViewById(R.id.tvVerbCount);
                wordCountView.setVisibility(View.INVISIBLE);
                Button btn = (Button) splashDialog.loadingView.findViewById(R.id.bRetry);
                btn.setVisibility(View.VISIBLE);
                btn.setOnClickListener(splashDialog.retryClick);
            }
        }
    }

    /**
     * Finishes this instance and starts a fresh one. The clear-top flags stop a second copy from
     * stacking on the back stack.
     */
    public void restart() {
        finish();
        Intent i = new Intent(this, MainActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(i);
    }

    public BillingManager billing;

    /**
     * Does nothing when billing is null. Without a helper or before setup completes, it only shows
     * a toast. Otherwise it clears any unfinished async operation first, so launchPurchaseFlow
     * isn't refused for a previous one still marked in progress.
     */
    public void startPremiumUpgrade() {
        BillingManager manager = billing;
        if (manager != null) {
            String payload = String.valueOf(2248320017229186691L);
            BillingHelper helper = manager.helper;
            if (helper == null) {
                Toast.makeText(manager.activity, "Problem with Google Services, restart the app or try later, please.",
                        Toast.LENGTH_LONG).show();
            } else if (manager.setupDone) {
                try {
                    helper.flagEndAsync();
                    manager.helper.launchPurchaseFlow(manager.activity, "premium_upgrade", 102,
                            manager.purchaseListener, payload);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    Toast.makeText(manager.activity, "We have a problem, please report if it persists.",
                            Toast.LENGTH_LONG).show();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    Toast.makeText(manager.activity, "We have a problem, please report if it persists.",
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(manager.activity,
                        "Problem with network or Google Services, restart the app or try later, please.",
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        if (backPressLocked) {
            return;
        }

        final FragmentManager fragmentManager = getFragmentManager();
        // Pops fragment screens one at a time and leaves the activity only when the back stack is
        // empty.
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();

        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        listeners = new CopyOnWriteArrayList<>();

        setContentView(R.layout.activity_main);

        // On a fresh start the stats screen is added. After recreation the framework restores it,
        // so it is found again by tag instead of being added a second time.
        if (savedInstanceState == null) {
            contentFragment = new StatsFragment();
            getFragmentManager().beginTransaction().replace(R.id.activity_main_fragment_container,
                    contentFragment, StatsFragment.TAG).commitAllowingStateLoss();

        } else {
            contentFragment = getFragmentManager().findFragmentByTag(StatsFragment.TAG);
        }

        // The content fragment must implement ContentListener; setContentEnabled calls it without
        // a null check.
        contentListener = (ContentListener) contentFragment;

        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);

        billing = new BillingManager(this);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // firstRunDone is recomputed only when darkTheme is off. It is true only when the string
        // stored under the content key equals the other preference lookup. If the content key is
        // unset it reads as an empty string, and the other lookup falls back to a default that
        // differs from it, so a fresh install starts with firstRunDone false.
        if (!VocabApplication.darkTheme) {
            VocabApplication.firstRunDone = sp.getString(getString(R.string.pref_content_key), "").equals(sp.getString(
                    getString(R.string.pref_content_value), "can't be")
            );
        }

        boolean ttsEnabled = sp.getBoolean(getString(R.string.pref_key_tts_enabled), true);
        // Starts the speech engine once per process, and only when the user setting allows it (on
        // by default).
        if (!TextToSpeechHelper.isReady() && ttsEnabled) {
            TextToSpeechHelper.startEngine(null);
        }

        SoundPlayer.instance = new SoundPlayer(this);

    } // onCreate

    @Override
    public void onDestroy() {
        // Clearing the shared repository instance makes the next onStart find it null and show the
        // splash again so data reloads.
        TextToSpeechHelper.setActive(false);
        WordRepository model = WordRepository.instance;
        if (model != null && model.loader != null) {
            model.loader.removeListeners();
        }
        WordRepository.instance = null;
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();

        // The second call with a null token drops every remaining callback and message too, so no
        // delayed work runs while paused.
        if (pendingCallback != null) {
            handler.removeCallbacksAndMessages(pendingCallback);
            pendingCallback = null;
        }
        handler.removeCallbacksAndMessages(null);

        FirebaseDatabase database = DatabaseProvider.getDatabase();
        database.a();
        a0.a(database.c_4);
    }

    @Override
    public void onResume() {
        super.onResume();

        backPressLocked = false;

        FirebaseDatabase database = DatabaseProvider.getDatabase();
        database.a();
        a0.b(database.c_4);
    }

    @Override
    public void onStart() {
        super.onStart();

        WordRepository model = WordRepository.instance;
        // The splash appears both when there is no repository yet and when it holds no words.
        // onWordCount, onLoadError and onLoaded then drive it.
        boolean needsInit = model == null || model.allWords.isEmpty();
        if (needsInit) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            DialogFragment splash = new SplashDialog();
            transaction.add(splash, SplashDialog.TAG);
            transaction.commitAllowingStateLoss();
        }

        final Context context = VocabApplication.appContext;
        int id = LocalNotificationReceiver.ALARM_ID;
        // Cancels any pending reminder while the user is in the app. The intent differs from the
        // scheduled one only in its extras, and PendingIntent matching ignores extras, so this
        // exposures value of 0 still finds the alarm onStop set up.
        PendingIntent sender = buildAlarmIntent(context, id, 0);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(sender);

        // register the auth state listener and notify it on the auth handler
        UserData userManager = UserData.getInstance();
        FirebaseAuth auth = userManager.auth;
        FirebaseAuth.AuthStateListener authListener = userManager.authListener;
        auth.d_3.add(authListener);
        s authHandler = auth.l_2;
        t0 notifyTask = new t0(auth, authListener);
        authHandler.c.post(notifyTask);

        // session start time
        int thestamp = VocabApplication.getIntPref("dsp_time_ses_end", 0);
        int now = (int) (System.currentTimeMillis() / 1000);
        int sec = now - thestamp;
        if (sec > 15 * 60) {
            VocabApplication.putIntPrefNow("dsp_time_ses_start", now);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        final UserData userManager = UserData.getInstance();
        if (userManager.authListener != null) {
            // Mirrors the add in onStart so the listener isn't kept while the activity is stopped.
            userManager.auth.d_3.remove(userManager.authListener);
        }

        // record session end time
        int now = (int) (System.currentTimeMillis() / 1000);
        VocabApplication.putIntPrefNow("dsp_time_ses_end", now);

        // Reminders are off unless the user turned them on. They are scheduled only when more than
        // 7 words are due by one day past the server time.
        if (VocabApplication.getBooleanPref(getString(R.string.pref_key_notifications), false)) {

            WordRepository model = WordRepository.getInstance();

            UserData userManager1 = UserData.getInstance();
            int serverTime = userManager1.getServerTime();
            int nextDay = serverTime + 24 * 60 * 60;
            int unseenWords = model.countDueAt(nextDay);

            int thresholdForPush = 7;
            // skip, if we have not enough to study
            if (unseenWords > thresholdForPush) {

                int referenceTime = VocabApplication.getIntPref("dsp_time_ses_start", now);
                // The session start is never later than now, so this value is zero or negative.
                // Example: started 600 s ago gives -600 + 86400 = 85800 s, inside the 72000–86400
                // clamp. In offline mode -600 + 7 = -593 is raised to the 72000 s floor.
                int sessionLengthSeconds = referenceTime - now;
                // notify relative to the session start, between 20 and 24 hours from now
                int alarmInterval = Math.min(24 * 60 * 60, Math.max(20 * 60 * 60, sessionLengthSeconds +
                                LocalNotificationReceiver.getAlarmInterval())
                );
                // Offline mode gives 2 reminders, the second 7 s after the first. Otherwise there
                // are 7 reminders a day apart (see LocalNotificationReceiver).
                int exposures = VocabApplication.offlineMode ? 2 : 7;
                scheduleNotification(VocabApplication.appContext, LocalNotificationReceiver.ALARM_ID, alarmInterval,
                        exposures);
            }
        }

        // Removes the language and splash dialogs on stop. onStart adds a new splash if data is
        // still missing, so a stale copy isn't restored.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        Fragment frag = getFragmentManager().findFragmentByTag(LanguageDialog.tag);
        if (frag != null) {
            transaction.remove(frag);
        }
        frag = getFragmentManager().findFragmentByTag(SplashDialog.TAG);
        if (frag != null) {
            transaction.remove(frag);
        }
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onWordCount(int count) {
        Fragment splash = getFragmentManager().findFragmentByTag(SplashDialog.TAG);
        if (splash != null) {
            SplashDialog splashDialog = (SplashDialog) splash;
            TextView num = splashDialog.loadingView != null
                    ? (TextView) splashDialog.loadingView.findViewById(R.id.tvVerbCount) : null;
            if (num != null) {
                num.setText(splashDialog.getString(R.string.words_found) + " " + String.valueOf(count));
                num.setVisibility(View.VISIBLE);
            }
            if (splashDialog.loadingView != null) {
                // reset timeout
                splashDialog.loadingView.removeCallbacks(splashDialog.timeoutTask);
                splashDialog.loadingView.postDelayed(splashDialog.timeoutTask, 3 * 10 * 1000L);
            }
        }
    }

    /**
     * Persists the choice. A disabled state is stored as a string other than the content value, so
     * the comparison in onCreate yields false on the next launch. The content fragment is then
     * told to refresh.
     */
    public void setContentEnabled(boolean enabled) {
        VocabApplication.firstRunDone = enabled;

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(
                this).edit();
        editor.putString(getString(R.string.pref_content_key), enabled ?
                getString(R.string.pref_content_value) : "kk03e1ga");
        editor.apply();

        contentListener.onContentChanged();
    }

    /**
     * Sets a one-shot wakeup alarm that fires interval seconds from now on the wall clock. The
     * same request code replaces any earlier alarm, and FLAG_UPDATE_CURRENT carries the new
     * exposures value.
     */
    public static void scheduleNotification(Context context, int id, int interval, int exposures) {

        PendingIntent sender = buildAlarmIntent(context, id, exposures);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.add(Calendar.SECOND, interval);

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
    }

    /**
     * Shared by scheduling and cancelling. Request code 0 and the fixed target class give every
     * call the same PendingIntent identity, whatever its extras.
     */
    public static PendingIntent buildAlarmIntent(Context context, int id, int exposures) {

        Intent notificationIntent = new Intent(context, LocalNotificationReceiver.class);
        notificationIntent.putExtra(LocalNotificationReceiver.EXTRA_NOTIFICATION_ID, id);
        notificationIntent.putExtra(LocalNotificationReceiver.EXTRA_EXPOSURES, exposures);

        return PendingIntent.getBroadcast(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public void onLanguageSelected(String language) {
        final FragmentTransaction transaction = getFragmentManager().beginTransaction();

        final Fragment frag = getFragmentManager().findFragmentByTag(SplashDialog.TAG);
        if (frag != null) {
            transaction.remove(frag);
        }
        DialogFragment splash = new SplashDialog();
        transaction.add(splash, SplashDialog.TAG);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onLoaded() {
        final Fragment frag = getFragmentManager().findFragmentByTag(SplashDialog.TAG);
        if (frag != null) {
            DialogFragment splash = (DialogFragment) frag;
            splash.dismissAllowingStateLoss();
        }

        // The splash is dismissed before listeners are notified, so screens refresh with the
        // loaded data.
        for (WordRepository.UpdateListener listener : listeners) {
            listener.onChanged();
        }

        // Shows the filter dialog only while its "shown" preference is false and no copy is
        // attached. Running the transaction right away means a second onLoaded finds the dialog by
        // tag and doesn't add another.
        if (!VocabApplication.getBooleanPref("dsp_news_filter_shown", false)
                && getFragmentManager().findFragmentByTag(FilterDialog.TAG) == null) {
            DialogFragment filterDialog = new FilterDialog();
            Bundle options = new Bundle();
            options.putBoolean("arg_cancelable", true);
            filterDialog.setArguments(options);
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.add(filterDialog, FilterDialog.TAG);
            transaction.commitAllowingStateLoss();
            getFragmentManager().executePendingTransactions();
        }
    }
}
