/*
 * Shows the supported languages as a list with flags and radio buttons, and saves the tapped one
 * when OK is pressed. savedLanguage and selectedLanguage start equal, both read from
 * VocabApplication when the fragment is constructed. A row tap replaces selectedLanguage, redraws
 * the list so LanguageAdapter moves the radio check, and enables OK, which onStart disables. On OK
 * a changed choice is written to the default shared preferences and applied through
 * VocabApplication.applyLanguage. The target fragment is then told, and for a settings target the
 * activity is told as well.
 */
package app.vocab.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fenlenix.vocab.R;

import java.util.Arrays;
import java.util.List;

public final class LanguageDialog extends DialogFragment {
  public static final String tag = LanguageDialog.class.getSimpleName();

  /**
   * Language codes whose rows get the English flag icon and the "UI" marker in the list.
   */
  public static  List<String> uiTranslatedLanguages = Arrays.asList("ar", "de", "id", "it", "ko",
      "pt", "sv", "th", "tr", "zh");
  public String savedLanguage;
  /**
   * Both fields get the same value here, and OK compares them to decide whether anything needs
   * saving.
   */
  public String selectedLanguage = savedLanguage = VocabApplication.getSavedLanguage();

  // Accepts an argument indicating whether this dialog is cancellable.
  // Cancellable dialogs have a "Cancel" button and non-cancellable ones don't.
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setStyle( DialogFragment.STYLE_NO_TITLE, R.style.AppThemeDialog);
    // getArguments() must be non-null here. A missing "arg_cancelable" means false, so the dialog
    // can't be dismissed by back or an outside touch, and the isCancelable() check below leaves
    // out the Cancel button.
    setCancelable(getArguments().getBoolean("arg_cancelable", false));
  }

  public interface LanguageListener {
    void onLanguageSelected(String language);
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
        .setTitle(getString(R.string.pref_title_language))
        .setPositiveButton(getString(R.string.ok),
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // Save only when the selection changed.
            if (!savedLanguage.equals(selectedLanguage)) {
              try {
                // commit() writes synchronously, so the preference is stored before the language
                // is applied and listeners are told.
                PreferenceManager.getDefaultSharedPreferences(VocabApplication.appContext).edit().
                    putString(getResources().getString(R.string.pref_key_language),
                        selectedLanguage).commit();
                VocabApplication.applyLanguage(selectedLanguage);
                Fragment target = getTargetFragment();
                // A target that implements LanguageListener is notified itself. A SettingsFragment
                // that doesn't gets its preference row refreshed, and then the activity is cast to
                // LanguageListener. If that cast fails, the ClassCastException below is printed
                // after the preference was already saved and applied. Any other target, or none,
                // gets no notice.
                if (target != null) {
                  if (target instanceof LanguageListener) {
                    ((LanguageListener) target).onLanguageSelected(selectedLanguage);
                  } else if (target instanceof SettingsFragment) {
                    ((SettingsFragment) target).updateLanguagePreference();
                    ((LanguageListener) getActivity()).onLanguageSelected(selectedLanguage);
                  }
                }
              } catch (ClassCastException exception) {
                exception.printStackTrace();
              }
            }
          }
        });
    if (isCancelable()) {
      builder.setNegativeButton(getString(R.string.cancel),
          new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
              dialog.dismiss();
            }
          });
    }

    LayoutInflater inflater = getActivity().getLayoutInflater();
    View dialogView = inflater.inflate(R.layout.df_language, null);
    final ListView languagesList = (ListView) dialogView.findViewById(R.id.lvLanguages);

    final LanguageAdapter adapter =
        new LanguageAdapter(getActivity(), VocabApplication.supportedLanguages);
    languagesList.setAdapter(adapter);
    builder.setView(dialogView);
    // The dialog is built before the row listener is set so that the listener can reach its
    // positive button.
    final AlertDialog dialog = builder.create();
    languagesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        TextView tvLang = (TextView) view.findViewById(R.id.tvLang);
        // The code comes from the tag getView put on the row's text view, not from the shown name.
        // Tapping the saved language also enables OK, but the save step then skips because the
        // codes match.
        selectedLanguage = tvLang.getTag().toString();
        adapter.notifyDataSetChanged();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
      }
    });
    return dialog;
  }

  @Override
  public void onStart() {
    super.onStart();
    AlertDialog alertDialog = (AlertDialog) getDialog();
    if (alertDialog != null) {
      Button positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
      // Runs after the dialog is shown, when its buttons exist. It runs on every start, so
      // returning to the dialog disables OK again even after a row was tapped.
      positiveButton.setEnabled(false);
    }
  }

  /**
   * Binds each language code to a row with a flag, a name, a UI marker and a radio button that is
   * checked for the dialog's selectedLanguage.
   */
  public class LanguageAdapter extends ArrayAdapter<String> {
    public final Context context;
    public final List<String> languages;

    public LanguageAdapter(Context context, List<String> values) {
      super(context, R.layout.el_language_entry, values);
      this.context = context;
      this.languages = values;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      LayoutInflater inflater = (LayoutInflater) context
          .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      View rowView = convertView;
      if (rowView == null) {
        rowView = inflater.inflate(R.layout.el_language_entry, parent, false);
      }

      ImageView ivFlag = (ImageView) rowView.findViewById(R.id.ivFlag);
      // A recycled row must not keep the previous language's flag.
      ivFlag.setImageDrawable(null);
      // getActivity() is null once the fragment is detached, so the flag lookup is skipped then
      // and the row shows no flag.
      if (isAdded()) {
        // Flags are looked up by name, e.g. code "de" looks for mipmap "flag_de". getIdentifier
        // returns 0 when no such resource exists.
        int resourceId = getActivity().getResources().getIdentifier(
            "flag_" + languages.get(position),
            "mipmap", getActivity().getPackageName());

        // If resource was found.
        if (resourceId != 0) {
          Drawable image = getResources().getDrawable(resourceId);
          ivFlag.setImageDrawable(image);
          ivFlag.setMinimumHeight(image != null ? image.getIntrinsicWidth() : 0);
        }
      }

      TextView tvLang = (TextView) rowView.findViewById(R.id.tvLang);
      String lang = languages.get(position);
      tvLang.setTag(lang);
      String name = VocabApplication.getLanguageName(lang);
      // Codes that VocabApplication cannot name are shown as "?".
      if(name == null) { name = "?"; }
      TextView tvUiFlag = (TextView) rowView.findViewById(R.id.tvUiFlag);
      if (uiTranslatedLanguages.contains(lang)) {
        tvUiFlag.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.flag_en,
            0, 0, 0);
        tvUiFlag.setText("UI");
      } else {
        // Cleared explicitly so that a recycled row from a translated language doesn't keep its
        // marker.
        tvUiFlag.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        tvUiFlag.setText("");
      }
      tvLang.setText(name);
      RadioButton rbSelected = (RadioButton) rowView.findViewById(R.id.rbSelected);
      rbSelected.setChecked(languages.get(position).equals(selectedLanguage));

      return rowView;
    }
  }
}
