/*
 * Takes the browser's activity back one entry on its fragment back stack.
 */
package app.vocab.ui;

import android.view.View;

public class BrowserBackClickListener implements View.OnClickListener {
        final public BrowserFragment owner;

        public BrowserBackClickListener(BrowserFragment owner) {
            this.owner = owner;
        }

        /**
         * Goes back one fragment; nothing happens when the back stack is empty.
         */
        @Override public void onClick(View v) {
            // popBackStack is asynchronous, so the pop runs after this click returns.
            owner.getActivity().getFragmentManager().popBackStack();
        }
}
