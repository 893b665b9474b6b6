/*
 * Handles the toolbar up button by popping the hosting activity's fragment back stack; the
 * fragment must still be attached.
 */
package app.vocab.ui;

import android.view.View;

public class BackClickListener implements View.OnClickListener {
    public final AboutFragment fragment;
    public BackClickListener(AboutFragment f) {
        fragment = f;
    }

    @Override
    public void onClick(View view) {
        fragment.getActivity().getFragmentManager().popBackStack();
    }
}
