/*
 * Steps the browser's relation query forward on each button click and saves the choice in the
 * dsp_last_relation preference. It then relabels the button and refills the adapter with every
 * repository word, filtered and sorted for the new query and the current stage filter.
 */
package app.vocab.ui;

import android.view.View;
import android.widget.Button;

import java.util.ArrayList;
import java.util.NavigableSet;

public class RelationCycleClickListener implements View.OnClickListener {
        public final Button button;
        final public BrowserFragment owner;

        public RelationCycleClickListener(BrowserFragment owner, Button button) {
            this.owner = owner;
            this.button = button;
        }

        @Override
        public void onClick(View view) {
            // With no current query, the saved relation is restored; if none is saved, last() of
            // the descending view gives the smallest key.
            if (owner.query == null) {
                owner.query = VocabApplication.getStringPref("dsp_last_relation", null);
                if (owner.query == null)
                    owner.query = Word.relationLabels.descendingKeySet().last();
            } else {
                NavigableSet<String> options = Word.relationLabels.descendingKeySet();
                // In the descending view, lower returns the next larger natural key. With keys a,
                // b and c the clicks run a, b, c and then null, which the button shows as
                // translation.
                owner.query = options.lower(owner.query);
            }
            VocabApplication.putStringPref("dsp_last_relation", owner.query);
            this.button.setText(owner.query != null ?  Word.relationLabels.get(owner.query) : "translation");
            BrowserFragment.TermAdapter adapter = owner.adapter;
            // filterAndSort works on this copy, so the repository's own word map is neither
            // reordered nor pruned.
            ArrayList<Word> words = new ArrayList<>(WordRepository.getInstance().getWords().values());
            BrowserFragment.filterAndSort(words, owner.stageFilter, owner.query);
            adapter.items.clear();
            adapter.items.addAll(words);
            adapter.notifyDataSetChanged();
        }
    }
