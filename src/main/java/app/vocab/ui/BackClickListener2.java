package app.vocab.ui;

import android.view.View;

public class BackClickListener2 implements View.OnClickListener {
        final public BrowserFragment owner;

        public BackClickListener2(BrowserFragment owner) {
            this.owner = owner;
        }

        /**
         * Goes back one fragment; nothing happens when the back stack is empty.
         */
        @Override public void onClick(View v) {
            owner.getActivity().getFragmentManager().popBackStack();
        }
}
