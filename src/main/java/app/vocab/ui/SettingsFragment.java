/*
 * Builds the settings screen from the preferences resource and wires each entry to a listener or a
 * dialog. Dialogs opened here target this fragment with request codes 9041 to 9043.
 * onActivityResult refreshes the nickname, auth and sync entries for 9041 and rebuilds the voice
 * list for 101, the code checkTtsData uses to ask the chosen engine for its voices. authListener
 * refreshes the auth and sync entries half a second after each auth change; it is added in
 * onResume and removed in onPause. Turning sync on can start a throttled bulk sync, which
 * continues through UsyncCompletionListener and UsyncDataListener.
 */
package app.vocab.ui;

import android.animation.Animator;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.speech.tts.TextToSpeech;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.fenlenix.vocab.MainActivity;
import com.fenlenix.vocab.R;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ServerValue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Top level fragment for customising app preferences.
 * <p>
 * Preference UI events are handled here
 */
public class SettingsFragment extends PreferenceFragment {
    public static final String TAG = SettingsFragment.class.getSimpleName();

    /**
     * Bound to the looper of the thread that constructs the fragment; the auth listener posts its
     * delayed refresh through it.
     */
    public Handler handler = new Handler();
    /**
     * Created in onCreate; onPause checks it for null before removing it.
     */
    public FirebaseAuth.AuthStateListener authListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before any findPreference call below, which would otherwise return null and
        // fail on the next method call.
        addPreferencesFromResource(R.xml.preferences);
        setHasOptionsMenu(true);

        updateNicknamePreference();

        Preference filterPreference = findPreference(getString(R.string.pref_key_filters));
        filterPreference.setIcon(R.mipmap.ic_selection);
        filterPreference.setOnPreferenceClickListener(new OpenConfirmDialogListener(this));

        updateLanguagePreference();

        final CheckBoxPreference prefixPreference = (CheckBoxPreference) findPreference(getString(R.string.pref_key_english_prefixes));
        // The summary shows sample verbs in the style the current prefix setting produces.
        prefixPreference.setSummary(Word.prefixesEnabled ? "to work, to play" : "work, play");
        prefixPreference.setOnPreferenceChangeListener(new EnglishPrefixesChangeListener(this, prefixPreference));

        final ListPreference ratePreference = (ListPreference) findPreference(getString(R.string.pref_key_learning_intensity));
        // With no stored value, the second entry becomes the default, so getEntry has a label to
        // show as the summary.
        if (ratePreference.getValue() == null) ratePreference.setValueIndex(1);
        ratePreference.setSummary(ratePreference.getEntry());
        ratePreference.setOnPreferenceChangeListener(new RateChangeListener(this, ratePreference));

        updateVolumePreference();

        final Preference upgradePreference = findPreference(getString(R.string.pref_key_upgrade));
        upgradePreference.setIcon(R.mipmap.ic_premium);
        // If either flag is set, the upgrade entry reports active status and a click shows upgrade
        // info; otherwise a click goes to ShowMainMenuClickListener.
        if (VocabApplication.firstRunDone || VocabApplication.darkTheme){
            upgradePreference.setSummary("Active. Thank you for your support.");
            upgradePreference.setOnPreferenceClickListener(new UpgradeInfoClickListener(this));
        } else {
            upgradePreference.setOnPreferenceClickListener(new ShowMainMenuClickListener(this));
        }

        updateAuthPreference();
        updateSyncPreference();
        // A click opens EraseProgressDialog with request code 9041.
        final Preference erasePreference = findPreference(getString(R.string.pref_key_erase_progress));
        erasePreference.setIcon(R.mipmap.lbl_clear);
        erasePreference.setOnPreferenceClickListener(new OpenDialogClickListener(this));

        final CheckBoxPreference ttsPreference = (CheckBoxPreference) findPreference(getString(R.string.pref_key_tts_enabled));
        ttsPreference.setOnPreferenceChangeListener(new TtsEnabledChangeListener(this));

        final ListPreference enginePreference = (ListPreference) findPreference(getString(R.string.pref_key_tts_engine));
        // Read once here; when it is null the engine and voice pickers are disabled and the speed
        // picker gets no listener.
        final TextToSpeech tts = TextToSpeechHelper.tts;
        if (tts == null) {
            enginePreference.setEnabled(false);
        } else {
            List<TextToSpeech.EngineInfo> engines = tts.getEngines();
            int n_engines = engines.size();
            CharSequence[] entries = new CharSequence[n_engines];
            CharSequence[] entryValues = new CharSequence[n_engines];
            // Each engine's name is used as both label and stored value, so the selected entry can
            // later be passed to checkTtsData as a package name.
            for (int i = 0; i < n_engines; i++) {
                entries[i] = engines.get(i).name;
                entryValues[i] = engines.get(i).name;
            }
            enginePreference.setEntries(entries);
            enginePreference.setEntryValues(entryValues);
            if (enginePreference.getValue() == null) {
                // With nothing stored, the system default engine is selected.
                enginePreference.setValue(tts.getDefaultEngine());
            }
            enginePreference.setSummary(enginePreference.getEntry());
            enginePreference.setOnPreferenceChangeListener(new EntryChangeListener(this, enginePreference));
        }

        final ListPreference voicePicker = (ListPreference) findPreference(getString(R.string.pref_key_tts_voice));
        // The voice list starts empty and is filled only when the result for request 101 arrives.
        voicePicker.setEntries(new CharSequence[0]);
        voicePicker.setEntryValues(new CharSequence[0]);
        if (tts == null) {
            voicePicker.setEnabled(false);
        } else {
            if (enginePreference.getEntry() != null) {
                // Asks the selected engine which voices it has; the answer returns through
                // onActivityResult with code 101.
                checkTtsData(enginePreference.getEntry().toString());
            }
        }

        final ListPreference speedPicker = (ListPreference) findPreference(getString(R.string.pref_key_tts_speed));
        if (tts != null) {
            if (speedPicker.getValue() == null) speedPicker.setValueIndex(1);
            speedPicker.setSummary(speedPicker.getEntry());
            speedPicker.setOnPreferenceChangeListener(new SpeedChangeListener(this, speedPicker, enginePreference));
        }

        // The engine value is captured once, at creation; when nothing is selected, the literal
        // string "null" is passed.
        String engineName = enginePreference.getValue() != null ? enginePreference.getValue() : "null";
        findPreference(getString(R.string.pref_key_tts_test)).setOnPreferenceClickListener(new SpeakClickListener(this, engineName));

        final CheckBoxPreference recommendPreference = (CheckBoxPreference) findPreference(getString(R.string.pref_key_tts_recommendation));
        recommendPreference.setOnPreferenceClickListener(new TtsRecommendationClickListener(this));
        final CheckBoxPreference ttsSystemPreference = (CheckBoxPreference) findPreference(getString(R.string.pref_key_system_settings));
        ttsSystemPreference.setOnPreferenceClickListener(new TtsSettingsClickListener(this));

        authListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(FirebaseAuth firebaseAuth) {
                // The 500 ms delay means the fragment may have been detached by the time the
                // refresh runs, hence the isAdded guard before touching preferences.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded()){
                            updateAuthPreference();
                            updateSyncPreference();
                        } else {
                            VocabApplication.logNoOp(TAG, "not attached", "sf");
                        }
                    }
                }, 500L);
            }
        };

    }

    @Override
    public void  onStart(){
        super.onStart();
    }

    @Override
    public void  onStop(){
        super.onStop();
    }

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        // On Lollipop and later the app's own animator drives fragment transitions; older versions
        // get the default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return VocabApplication.createFragmentAnimator(enter);
        } else {
            return super.onCreateAnimator(transit, enter, nextAnim);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (view != null) {
            view.setBackgroundResource(R.color.background_holo_light);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // authListener is added here and, in onPause, removed from the same collection, so it is
        // registered only while the fragment is resumed. The posted task also receives the auth
        // instance and the listener.
        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
        FirebaseAuth.AuthStateListener listener = authListener;
        firebaseAuth.d_3.add(listener);
        c.c.b.k.j0.s executor = firebaseAuth.l_2;
        executor.c.post(new c.c.b.k.t0(firebaseAuth, listener));
    }

    @Override
    public void onPause() {
        super.onPause();
        if (authListener != null) FirebaseAuth.getInstance().d_3.remove(authListener);
    }

    /**
     * Only request 101 carries voices, so only its result rebuilds the voice list; any other
     * request code leaves the list as it is.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This check runs before the 101 test, so results from the sign-in, sign-out and erase
        // dialogs refresh these entries and then return at the next statement.
        if (requestCode == 9041) { // after sign-in change
            updateNicknamePreference();
            updateAuthPreference();
            updateSyncPreference();
        }
        if (requestCode != 101) return;
        ArrayList<String> available = null;
        if ((requestCode == 101) && (data != null)) {
            // Voice names come from the availableVoices extra. A null intent or a missing extra
            // leaves an empty list, which ends with the summary "no suitable voice found".
            available = data.getStringArrayListExtra("availableVoices");
        }
        if (available == null) {
            available = new ArrayList<>();
        }
        for (String v : available) {
        }
        final ListPreference voicePicker = (ListPreference) findPreference(getString(R.string.pref_key_tts_voice));
        CharSequence[] entries = available.toArray(new CharSequence[]{});
        CharSequence[] entryValues = available.toArray(new CharSequence[]{});
        voicePicker.setEntries(entries);
        voicePicker.setEntryValues(entryValues);

        String pref = null;
        // A stored voice that the engine still offers is kept unchanged.
        if (voicePicker.getValue() != null && !voicePicker.getValue().isEmpty() && available.contains(voicePicker.getValue())) {
            pref = voicePicker.getValue();
        } else if (!available.contains(voicePicker.getValue())){
            // Picks a default among names containing "eng-". A "-usa" voice wins at once;
            // otherwise the first "-gbr" voice, else the first other English voice (maxPri 2). For
            // example, [eng-aus, eng-ind, eng-gbr] takes eng-aus at priority 2, skips eng-ind,
            // then takes eng-gbr at priority 1.
            int maxPri = 3;
            for (String val : available) {
                if (val.contains("eng-")) {
                    if (val.contains("-usa")) {
                        pref = val;
                        break;
                    } else if (val.contains("-gbr") && maxPri > 1) {
                        pref = val;
                        maxPri = 1;
                    } else if (maxPri > 2) {
                        pref = val;
                        maxPri = 2;
                    }
                }
            }
        }

        if (pref != null) {
            voicePicker.setValue(pref);
            voicePicker.setSummary(voicePicker.getEntry());
        } else {
            voicePicker.setSummary("no suitable voice found");
        }
        // The change listener is attached only after the entries are rebuilt, so it works on the
        // current voice list.
        voicePicker.setOnPreferenceChangeListener(new VoiceChangeListener(this, voicePicker));
    }

    public void updateSyncPreference() {
        final CheckBoxPreference syncPreference = (CheckBoxPreference) findPreference(getString(R.string.pref_key_sync));
        // Sync can be toggled only while logged in, and shows checked only when it is enabled and
        // the app-wide flag is on.
        syncPreference.setEnabled(UserData.getInstance().isLoggedIn());
        syncPreference.setChecked(syncPreference.isEnabled() && VocabApplication.syncEnabled);
        syncPreference.setIcon(R.mipmap.lbl_sync);
        syncPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override public boolean onPreferenceChange(Preference preference, Object newValue) {
                Boolean enabled = (Boolean) newValue;

                // Without firstRunDone, the change is refused unless the preference holds its own
                // key as its value. A refusal shows a toast, starts the premium upgrade and
                // returns false, so the checkbox keeps its state.
                if ((!VocabApplication.firstRunDone) && (!"dsp_usr_snc_is_early".equals(VocabApplication.getStringPref("dsp_usr_snc_is_early", null)))){
                    Toast.makeText(getActivity(), R.string.premium_upgrade_required, Toast.LENGTH_LONG).show();
                    ((MainActivity) getActivity()).startPremiumUpgrade();
                    return false;
                }
                // Once the change is accepted, the flag and the checkbox follow the new value, and
                // syncWithServer runs whether sync was turned on or off.
                VocabApplication.syncEnabled = enabled;
                syncPreference.setChecked(VocabApplication.syncEnabled);
                WordRepository.getInstance().syncWithServer();
                if (VocabApplication.syncEnabled) {
                    WordRepository repository = WordRepository.getInstance();
                    if (repository.loader != null) {
                        // The local word count becomes the score that UsyncDataListener compares
                        // with the remote _score.
                        int score = repository.getWordCount();
                        WordLoader loader = repository.loader;
                        TreeMap<String, Word> words = repository.allWords;
                        // bulk sync at most once every ten minutes
                        if (UserData.getInstance().isSyncEnabled() && System.currentTimeMillis() - loader.lastSyncTime > 600000L) {
                            // The time is stamped before the asynchronous work starts, so another
                            // toggle during this sync is also throttled.
                            loader.lastSyncTime = System.currentTimeMillis();
                            DatabaseReference usyncRef = loader.dbRoot.child("usync").child(UserData.getInstance().getUid());
                            // The node stays synced for the duration of the bulk sync;
                            // UsyncDataListener turns this off once it has merged.
                            usyncRef.keepSynced(true);
                            UsyncDataListener usyncListener = new UsyncDataListener(loader, words, score, usyncRef);
                            DatabaseReference timestampRef = usyncRef.child("_timestamp");
                            Map<String, String> timestamp = ServerValue.TIMESTAMP;
                            UsyncCompletionListener completion = new UsyncCompletionListener(loader, usyncRef, usyncListener);
                            // When completion is called, it reads usyncRef once into
                            // usyncListener, which performs the merge.
                            timestampRef.a(timestamp, c.c.b.m.x.d.a(timestampRef.b, (Object) null), completion);
                        }
                    }
                }
                return true;
            }
        });
    }

    public void updateNicknamePreference() {
        final EditTextPreference pref = (EditTextPreference) findPreference(getString(R.string.pref_key_nickname));
        // Both the editable text and the summary start from the current UserData nickname.
        pref.setText(UserData.getInstance().nickname);
        pref.setSummary(UserData.getInstance().nickname);
        pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The trimmed value goes to UserData, but the summary shows the raw input, and
                // returning true lets the preference store the raw text as well.
                String nickname = newValue.toString().trim();
                UserData.getInstance().setNickname(nickname);
                pref.setSummary(newValue.toString());
                return true;
            }
        });
    }

    public void updateAuthPreference() {
        Preference pref = findPreference(getString(R.string.pref_key_auth));
        pref.setIcon(R.mipmap.lbl_authenticate);
        // Login state decides the title and the click target: a sign-out dialog when logged in, a
        // sign-in dialog otherwise. Both use request 9041, so their result refreshes these
        // entries.
        if (UserData.getInstance().isLoggedIn()) {
            pref.setTitle(R.string.pref_title_authed);
            FirebaseUser user = UserData.getInstance().user;
            // The summary is taken from the signed-in user, or left empty when there is no user
            // object.
            pref.setSummary(user != null ? ((c.c.b.k.j0.b0) user).d_3.h : "");
            pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override public boolean onPreferenceClick(Preference preference) {
                    DialogFragment newFragment = new SignOutDialog();
                    newFragment.setTargetFragment(SettingsFragment.this, 9041);
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.add(newFragment, "authenticateOut");
                    transaction.commitAllowingStateLoss();
                    return true;
                }
            });
        } else {
            pref.setTitle(R.string.pref_title_auth);
            pref.setSummary("");
            pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override public boolean onPreferenceClick(Preference preference) {
                    DialogFragment newFragment = new SignInDialog();
                    newFragment.setTargetFragment(SettingsFragment.this, 9041);
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.add(newFragment, "authenticate");
                    transaction.commitAllowingStateLoss();
                    return true;
                }
            });
        }
    }

    public void updateVolumePreference() {
        Preference pref = findPreference(getString(R.string.pref_key_sounds_volume));
        pref.setIcon(R.mipmap.ic_volume);
        pref.setTitle(R.string.pref_title_sounds_volume);

        String summary = "";
        try {
            // FX volume is an int preference (default 75); TTS volume is a fraction stored as a
            // string (default "0.75"). For example, "0.5" gives (int)(100f * 0.5) = 50, so the
            // summary reads "FX: 75%  Text-to-speech: 50%". If parsing fails, the error is logged
            // and the summary stays empty.
            summary = "FX: " + Integer.valueOf(VocabApplication.getIntPref("dsp_sound_volume", 75)) + "%  Text-to-speech: " + ((int)(100f * Float.parseFloat(VocabApplication.getStringPref("dsp_tts_volume", "0.75")))) + "%";
        } catch (NumberFormatException e) {
            VocabApplication.logError(TAG, "ivd", e);
        }

        pref.setSummary(summary);
        pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override public boolean onPreferenceClick(Preference preference) {
                DialogFragment newFragment = new VolumeDialog();
                newFragment.setTargetFragment(SettingsFragment.this, 9042);
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.add(newFragment, VolumeDialog.TAG);
                transaction.commitAllowingStateLoss();
                return true;
            }
        });
    }

    public void updateLanguagePreference() {
        String lang = VocabApplication.getSavedLanguage();
        Preference pref = findPreference(getString(R.string.pref_key_choose_language));
        pref.setSummary(VocabApplication.getLanguageName(lang));
        pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                DialogFragment newFragment = new LanguageDialog();
                Bundle args = new Bundle();
                args.putBoolean("arg_cancelable", true);
                newFragment.setArguments(args);
                // This dialog is added through the activity's fragment manager rather than this
                // fragment's, with its target set before the commit.
                FragmentTransaction transaction = getActivity().getFragmentManager().beginTransaction();
                transaction.add(newFragment, LanguageDialog.tag);
                newFragment.setTargetFragment(SettingsFragment.this, 9043);
                transaction.commitAllowingStateLoss();
                return true;
            }
        });
    }

    /**
     * Launches the engine's ACTION_CHECK_TTS_DATA activity, limited to package pkg, with request
     * code 101. If no activity handles it, the stack trace is printed and the voice list stays
     * empty.
     */
    public final void checkTtsData(String pkg) {
        Intent intent = new Intent(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA).setPackage(pkg);
        try {
            startActivityForResult(intent, 101);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

}
