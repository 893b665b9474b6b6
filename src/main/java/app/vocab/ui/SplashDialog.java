/*
 * Shows a full-screen, non-cancelable loading screen and decides which language to load. On start
 * it uses the saved language if it is supported; otherwise it uses a supported non-English system
 * language and saves it; otherwise it opens a non-cancelable LanguageDialog with this fragment as
 * target. onLanguageSelected calls WordRepository.loadLanguage with the host activity as callback.
 * A task posted to the view rewrites the loading text after 60 seconds.
 */
package app.vocab.ui;

import android.animation.ObjectAnimator;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlenix.vocab.MainActivity;
import com.fenlenix.vocab.R;

import java.util.Locale;

// splash screen shown while the word list loads
public class SplashDialog extends DialogFragment implements
    LanguageDialog.LanguageListener {

    public View loadingView;
    public static final String TAG = SplashDialog.class.getSimpleName();

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.AppTheme);
        // Back and outside touches cannot dismiss the splash, so it stays until code removes it.
        setCancelable(false);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                       Bundle savedInstanceState) {
        loadingView = inflater.inflate(R.layout.df_splash, container, false);

        Window window = getDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        // spin the logo
        ImageView iv = (ImageView)loadingView.findViewById(R.id.ivLogo);
        // 2 * 3600 is 7200 degrees, twenty full turns; over the 120000 ms set below that is one
        // turn every 6 seconds.
        ObjectAnimator anim = ObjectAnimator.ofFloat(iv, "rotation", 2 * 3600);
        anim.setDuration(120000);
        anim.start();

        return loadingView;
    }

    @Override public void onStart() {
        super.onStart();

        // skip language selection on successive runs
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The saved choice is checked first, so later runs skip both the system-language check and
        // the dialog.
        String savedLang = prefs.getString(getResources().getString(R.string.pref_key_language), "");

        // system built in language
        String systemLang = Locale.getDefault().getLanguage();

        if (VocabApplication.supportedLanguages.contains(savedLang)) {
            onLanguageSelected(savedLang);
        } else if (VocabApplication.supportedLanguages.contains(systemLang) &&
            !systemLang.equals("en")) {

            // save this language for next time
            prefs.edit().putString(getResources().getString(R.string.pref_key_language),
                    systemLang).commit();

            // proceed to download this language
            onLanguageSelected(systemLang);

        } else {
            // let the user choose a language
            LanguageDialog langDialog = new LanguageDialog();

            // don't allow canceling the language choice this early
            Bundle args = new Bundle();
            args.putBoolean("arg_cancelable", false);
            langDialog.setArguments(args);
            FragmentTransaction trans = getActivity().getFragmentManager().beginTransaction();
            // This fragment implements LanguageDialog.LanguageListener and is set as the dialog's
            // target, with 9100 as the request code.
            langDialog.setTargetFragment(this, 9100);
            trans.add(langDialog, LanguageDialog.tag);
            trans.commitAllowingStateLoss();
        }

        // show product version on load screen
        ((TextView) loadingView.findViewById(R.id.tvTitle)).setText(
                getString(R.string.app_name).toUpperCase() + " " +
                VocabApplication.getVersionName());

        // show loading message on load screen
        ((TextView) loadingView.findViewById(R.id.tvLoading)).setText(
            getString(R.string.loading_words));

        // timeout
        loadingView.postDelayed(timeoutTask, 60000);
    }

    @Override
    public void onLanguageSelected(String lang) {
        ((TextView) loadingView.findViewById(R.id.tvLoading)).setText(
            getString(R.string.downloading_words));
        // The host activity must implement WordRepository.WordCallback or this cast throws; it
        // receives onLoaded, onLoadError and onWordCount.
        WordRepository.loadLanguage((WordRepository.WordCallback)getActivity(), lang);
    }

    /**
     * Posted to the loading view 60 s after onStart; the null checks cover a missing view or text
     * view.
     */
    public Runnable timeoutTask = new Runnable() {
        @Override public void run() {
            if (loadingView != null) {
                TextView tv = (TextView)loadingView.findViewById(R.id.tvLoading);
                if (tv != null) {
                    tv.setText("Not yet?...\nPlease check your internet connection");
                }
            }
        }
    };
    /**
     * Restarts through the host activity, which must be a MainActivity or the cast throws.
     */
    public View.OnClickListener retryClick = new View.OnClickListener() {
        @Override public void onClick(View view) {
            ((MainActivity)getActivity()).restart();
        }
    };
}
