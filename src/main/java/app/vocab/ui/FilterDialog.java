/*
 * Lets the user pick which words to show by editing filterText, a string of excluded keys kept
 * under the preference dsp_trm_flt. An unchecked box puts its key into the string and a checked
 * box removes it. Lesson and part-of-speech boxes each sit under a parent box; while a parent is
 * checked, its children are disabled and their keys removed. The in-training box acts as its own
 * parent. OK saves the string, asks WordRepository to apply the filters and marks the filter
 * dialog as shown.
 */
package app.vocab.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import app.common.text.util.TextBuilder;

import com.fenlenix.vocab.R;

import java.util.HashMap;
import java.util.Map;

public final class FilterDialog extends DialogFragment {
	public static final String TAG = FilterDialog.class.getSimpleName();

	public String filterText;
	/**
	 * Maps checkbox ids to their filter keys; every part-of-speech key contains Pos, which the
	 * parent box test relies on.
	 */
	public static final HashMap<Integer, String> posFilters = new HashMap<>();
	public static final HashMap<Integer, String> lessonFilters;
	static {
		posFilters.put(R.id.cbPosNn, "PosNn");
		posFilters.put(R.id.cbPosVb, "PosVb");
		posFilters.put(R.id.cbPosAj, "PosAj");
		posFilters.put(R.id.cbPosAv, "PosAv");
		posFilters.put(R.id.cbPosOt, "PosOt");

		lessonFilters = new HashMap<>();
		lessonFilters.put(R.id.cbL1, "L1");
		lessonFilters.put(R.id.cbL2, "L2");
		lessonFilters.put(R.id.cbL3, "L3");
	}

	public final void bindCheckBox(final View layout, final CheckBox parent,
							  final int id, final String key) {
		final CheckBox myCb = (CheckBox)layout.findViewById(id);
		// The state is set before the listener is attached, so the initial setChecked does not
		// feed back into filterText.
		refreshCheckBox(layout, parent, id, key);
		myCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				updateFilter(FilterDialog.this, key, isChecked);
				boolean isPos = posFilters.containsKey(id);
				HashMap<Integer, String> refFilter = isPos ? posFilters : lessonFilters;
				boolean someChecked = false;
				// when no box of the group is checked any more, the parent box is toggled
				for (Map.Entry<Integer, String> filterEntry : refFilter.entrySet()) {
					if (((CheckBox)layout.findViewById(filterEntry.getKey())).isChecked()) {
						someChecked = true;
					}
				}
				// Example: with the lesson parent unchecked, unchecking L1, L2 and L3 leaves no
				// child checked, so the parent is clicked; its listener then removes all three
				// keys and checks every child again.
				if (!someChecked) {
					parent.performClick();
				}
			}
		});
	}

	public final void refreshCheckBox(final View layout, final CheckBox parent,
								 final int id, final String key) {
		final CheckBox myCb = (CheckBox)layout.findViewById(id);
		// Checked means the key is absent from filterText; a checked parent disables its children,
		// and a box that is its own parent stays enabled.
		myCb.setChecked(!filterText.contains(key));
		myCb.setEnabled(!parent.isChecked() || myCb == parent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AppThemeDialog);
		// Requires arguments to be set; cancellation comes from arg_cancelable and defaults to
		// false.
		setCancelable(getArguments().getBoolean("arg_cancelable", false));
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder	(getActivity())
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					VocabApplication.putStringPref("dsp_trm_flt", filterText);
					WordRepository.getInstance().applyFilters();
					PreferenceManager.getDefaultSharedPreferences(VocabApplication.appContext).edit()
						.putBoolean("dsp_news_filter_shown", true).commit();
					dialog.dismiss();
				}
			});
		// Cancel only closes the dialog, so edits to filterText are lost; only OK saves them.
		if (isCancelable()) {
			builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		}
		final View layout = View.inflate(getActivity(), R.layout.df_filter, null);
		// filterText must be loaded before any box is bound, since refreshCheckBox reads it.
		filterText = VocabApplication.getStringPref("dsp_trm_flt", "");
		final CheckBox lessonParent = (CheckBox)layout.findViewById(R.id.cbL);
		// The lesson parent starts checked only when no lesson key is excluded.
		lessonParent.setChecked(!(filterText.contains("L1") ||
								  filterText.contains("L2") ||
								  filterText.contains("L3")));
		for (Map.Entry<Integer, String> pairs : lessonFilters.entrySet()) {
			bindCheckBox(layout, lessonParent, pairs.getKey(), pairs.getValue());
		}
		lessonParent.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				for (Map.Entry<Integer, String> filterEntry : lessonFilters.entrySet()) {
					// Checking the parent removes every child key; unchecking it keeps the keys
					// and only re-enables the children.
					if (isChecked) {
						updateFilter(FilterDialog.this, filterEntry.getValue(), true);
					}
					refreshCheckBox(layout, lessonParent, filterEntry.getKey(), filterEntry.getValue());
				}
			}
		});
		CheckBox partsOfSpeechParent = (CheckBox)layout.findViewById(R.id.cbPos);
		partsOfSpeechParent.setChecked(!filterText.contains("Pos"));
		for (Map.Entry<Integer, String> pairs : posFilters.entrySet()) {
			bindCheckBox(layout, partsOfSpeechParent, pairs.getKey(), pairs.getValue());
		}
		partsOfSpeechParent.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				for (Map.Entry<Integer, String> filterEntry : posFilters.entrySet()) {
					if (isChecked) {
						updateFilter(FilterDialog.this, filterEntry.getValue(), true);
					}
					refreshCheckBox(layout, partsOfSpeechParent, filterEntry.getKey(), filterEntry.getValue());
				}
			}
		});
		CheckBox inTrainingCb = (CheckBox)layout.findViewById(R.id.cbInTraining);
		bindCheckBox(layout, inTrainingCb, R.id.cbInTraining, "InTr");
		builder.setView(layout);
		return builder.create();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * State true removes key from the string and state false adds it once; either call does
	 * nothing when the string already matches.
	 */
	public static void updateFilter(FilterDialog obj, String key, boolean state) {
		if (state && obj.filterText.contains(key)) {
			obj.filterText = obj.filterText.replace(key, "");
		} else if (!state && !obj.filterText.contains(key)) {
			obj.filterText = TextBuilder.append(new StringBuilder(), obj.filterText, key);
		}
	}
}
