/*
 * Builds a dialog that shows one term, looked up by the "arg_term_id" argument, with a flag for
 * the current language, and lets the user either close it or report the term. Reporting merges a
 * flag for that language and term id into the user's record under users/<userKey> in the shared
 * database, then thanks the user and closes the dialog.
 */
package app.vocab.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlenix.vocab.R;

import java.util.HashMap;

public class ReportDialog extends DialogFragment {
    public static final String TAG = ReportDialog.class.getSimpleName();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final View v = View.inflate(getActivity(), R.layout.df_report_term, null);
        // The caller must supply an arguments bundle holding the term id before the dialog is
        // shown.
        final String termId = getArguments().getString("arg_term_id");
        Word word = WordRepository.getInstance().getWord(termId);

        // When no term is found, the three text views keep whatever text the layout gives them.
        if (word != null) {
            ((TextView) v.findViewById(R.id.tvTermEn)).setText(word.getDisplayText());
            ((TextView) v.findViewById(R.id.tvPos)).setText(word.getPosLabel());
            ((TextView) v.findViewById(R.id.tvTermTr)).setText(word.getFormattedDefinition());
        }

        ImageView ivFlag = (ImageView) v.findViewById(R.id.ivFlag);
        // The flag is found by resource name, "flag_" followed by the current language, in mipmap;
        // getIdentifier returns 0 when no such resource exists.
        int flagRes = getActivity().getResources().getIdentifier("flag_" + WordRepository.getLanguage(), "mipmap", getActivity().getPackageName());
        if (flagRes != 0) {
            ivFlag.setImageResource(flagRes);
        } else {
            // Clearing the image keeps a language without a flag from showing the layout's default
            // drawable.
            ivFlag.setImageDrawable(null);
        }

        Button button  = (Button) v.findViewById(R.id.bNoItsOk);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissAllowingStateLoss();
            }
        });

        button = (Button) v.findViewById(R.id.bYesItsWrong);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserData ud = UserData.getInstance();
                HashMap<String, Object> uprops = new HashMap<>();
                uprops.put("dkey", ud.userKey);
                // updateChildren writes only the listed paths, so this adds
                // reported/<language>/<termId> = true without replacing other fields of the user
                // record.
                uprops.put("reported/" + WordRepository.getLanguage() + "/" + termId, true);
                ud.database.child("users").child(ud.userKey).updateChildren(uprops);
                Toast.makeText(getActivity(), "Thank you", Toast.LENGTH_SHORT).show();
                dismissAllowingStateLoss();
            }
        });

        return new AlertDialog.Builder(getActivity())
                .setView(v)
                .create();
    }
}
