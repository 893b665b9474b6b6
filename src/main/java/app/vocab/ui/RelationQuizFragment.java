/*
 * Builds a four-option quiz whose prompt shows up to three words tied to the answer by one
 * relation. newInstance picks the relation for a word and records its use in shared preferences;
 * the fragment must then be shown so onCreateView has built the views before setupQuestion fills
 * the prompt, relation label and options. setupQuestion draws distractors from session words, then
 * extra words, then the whole repository, and fails unless exactly four options remain.
 * revealOption shows an option's definition on the line under it.
 */
package app.vocab.ui;

import android.animation.LayoutTransition;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.vocab.util.StringUtils;

import com.fenlenix.vocab.MainActivity;
import com.fenlenix.vocab.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

/**
 * Quiz variant whose prompt lists words related to the answer through one relation type.
 */
public class RelationQuizFragment extends QuizFragment {
    public static final String TAG = RelationQuizFragment.class.getSimpleName();
    /**
     * Words shown in the prompt; addDistractor never adds one of them as an option.
     */
    public ArrayList<Word> options2 = new ArrayList<>();
    /**
     * Sub-line ids in option order; revealOption indexes it by selection, so the order must match
     * optionViews.
     */
    public int[] optionIds = {R.id.tvOpt1sub, R.id.tvOpt2sub, R.id.tvOpt3sub, R.id.tvOpt4sub};

    public static RelationQuizFragment newInstance(String currentWordKey, TreeMap<String, List<Word>> difrelsMap) {
        // The key must be in allWords, since word.key is read below.
        Word word = WordRepository.getInstance().allWords.get(currentWordKey);
        String relS;
        // Returns null when there is no relation to ask about, so callers must handle a missing
        // fragment.
        if (difrelsMap != null && !difrelsMap.isEmpty()) {
            SharedPreferences relPrefs = VocabApplication.appContext.
                    getSharedPreferences("prefs_rel_tstamps", Context.MODE_PRIVATE);
            // A missing entry counts as zero uses.
            int times = relPrefs.getInt(word.key, 0);
            // Keeps only the low byte, the use count stored last time.
            times &= 0xFF;
            int keyByteSum = 0;
            // Each byte of the key, in the default charset, is added as a signed value.
            byte[] wk = currentWordKey.getBytes();
            for (int b : wk) {
                keyByteSum += b;
            }
            // The choice is deterministic per word and rotates with use. Example: key "ab" has
            // bytes 97+98=195; with 2 uses and 3 relations, 197 % 3 = 2, so the third key in
            // descending order is chosen.
            int relIndex = (keyByteSum + times) % difrelsMap.size();

            // descendingKeySet lists the keys from greatest to least, so index 0 is the greatest
            // key.
            relS = (String) difrelsMap.descendingKeySet().toArray()[relIndex];

            // the low byte counts the uses, the rest holds the server time
            int currTimestamp = UserData.getInstance().getServerTime();
            // Clears the low byte so the use counter can be added below it.
            currTimestamp &= ~0xFF;

            // Stores the time with its low byte cleared plus the raised count, so the next call
            // moves to the next relation; after 255 uses the masked count reads back as 0.
            relPrefs.edit().putInt(word.key, currTimestamp + ++times).apply();
        } else {
            VocabApplication.logError(TAG, "difrels empty", new RuntimeException());
            return null;
        }

        // The key and chosen relation travel in the arguments, which onCreateView and
        // setupQuestion read back.
        final RelationQuizFragment fragment = new RelationQuizFragment();
        Bundle b = new Bundle();
        b.putString("arg_term_id", currentWordKey);
        b.putString("arg_rel_sel", relS);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Relies on the parent having inflated rootView, promptView and the option views; this
        // method only repositions views within that layout.
        super.onCreateView(inflater, container, savedInstanceState);
        // Returns null when the parent class built no views.
        if (this.rootView == null || this.optionViews == null) return null;

        final String relS = getArguments().getString("arg_rel_sel");
        // For these four relations, the relation label moves above the prompt. BELOW with anchor 0
        // removes the first option's rule, the label goes below vBottomMargin, and the prompt goes
        // below the label.
        if (Arrays.asList("kof:", "mof:", "pof:", "ufo:")
                .contains(relS)) {
            RelativeLayout.LayoutParams oneB = (RelativeLayout.LayoutParams) optionViews.get(0).getLayoutParams();
            oneB.addRule(RelativeLayout.BELOW, 0);
            optionViews.get(0).setLayoutParams(oneB);

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rootView.findViewById(R.id.tvRelation).getLayoutParams();
            lp.addRule(RelativeLayout.BELOW, R.id.vBottomMargin);
            rootView.findViewById(R.id.tvRelation).setLayoutParams(lp);
            rootView.findViewById(R.id.tvRelation).setVisibility(View.VISIBLE);

            RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) promptView.getLayoutParams();
            lp2.addRule(RelativeLayout.BELOW, R.id.tvRelation);
            promptView.setLayoutParams(lp2);
        }

        return rootView;
    }

    @Override
    public boolean revealOption(int selection) {
        options[selection].getFormattedDefinition();
        try {
            // Any exception in this block is caught, and the method still returns true.
            LinearLayout container = (LinearLayout) host.container;
            // A zero delay makes the reveal animate at once.
            container.getLayoutTransition().setStartDelay(LayoutTransition.CHANGING, 0);
            // The sub-line is found by the same index as the option, through optionIds.
            TextView tvOpt = (TextView) rootView.findViewById(optionIds[selection]);
            tvOpt.setText(options[selection].getFormattedDefinition());
            tvOpt.setVisibility(View.VISIBLE);
        } catch (Exception e) {
        }
        return true;
    }

    public boolean setupQuestion(Word promptWord, TreeMap<String, List<Word>> difrelsMap) {
        // Fails when the views are not built yet, which is why the fragment is shown before setup.
        if (this.promptView == null) return false;
        promptView.setBackgroundColor(VocabApplication.colorOf(R.color.transparent_light_gray));
        currentWord = promptWord;
        Bundle args = getArguments();
        // Only a fragment made by newInstance carries these arguments.
        if (args == null) {
            return false;
        }
        final String relS = args.getString("arg_rel_sel");
        if (relS == null || relS.isEmpty()) {
            return false;
        }

        // The key was chosen from this same map by newInstance, so a list is expected for it.
        List<Word> relList = difrelsMap.get(relS);

        // Shuffles and trims the map's own list, so the map keeps at most three words for later
        // calls.
        Collections.shuffle(relList);

        if (relList.size() > 3) relList.subList(3, relList.size()).clear();
        // Remembered so that addDistractor never offers a related word as an answer.
        options2.addAll(relList);

        SpannableStringBuilder ssb = new SpannableStringBuilder();
        for (Word relWord : relList) {
            // Only the first related word uses display text; the rest are appended as plain text.
            if (ssb.length() == 0) {
                ssb.append(relWord.getDisplayText());
            } else {
                ssb.append(", ").append(relWord.text);
            }
        }

        // Every pool below is filtered to this part-of-speech code, except the last resort.
        final String wordPos = this.currentWord.posCode;

        List<Word> options = new ArrayList<>();
        options.add(this.currentWord);

        // At most one distractor comes from session words, since addDistractor runs once here.
        ArrayList<Word> filteredBag = filterByPosCode(host.termBag.words, wordPos);
        // Chance grows with pool size: 10 words give 0.7, and 15 or more always add one.
        if (Math.random() < 0.07 * filteredBag.size()) {
            addDistractor(options, filteredBag, this.currentWord.weight);
        }

        ArrayList<Word> filteredExtra = filterByPosCode(host.extraWords, wordPos);
        ArrayList<Word> filteredAll = filterByPosCode(WordRepository.getInstance().getWords().values(), wordPos);
        // With no same-POS words the division is 0/0, giving NaN, and the loop below never runs.
        double chance = (double) filteredExtra.size() / (double) filteredAll.size();

        // Example: if one eighth of the same-POS words are extra words, 0.125^0.33 ≈ 0.5. The
        // chance drops by 0.9 per attempt, even when nothing is added.
        chance = Math.pow(chance, 0.33);
        while (Math.random() < chance && options.size() < 4) {
            addDistractor(options, filteredExtra, this.currentWord.weight);
            chance *= 0.9f;
        }

            int fallTries = 0;
            // Falls back to same-POS words from the whole repository, with at most 6 attempts.
            while (fallTries < 6 && options.size() < 4) {
                addDistractor(options, filteredAll, this.currentWord.weight);
                fallTries++;
            }

        if (options.size() < 4) {
            // Last resort ignores part of speech and allows up to 99 attempts.
            ArrayList<Word> allWords = new ArrayList<>(Collections.unmodifiableMap(WordRepository.getInstance().allWords).values());
            int falls = 0;
            while (falls < 99 && options.size() < 4) {
                addDistractor(options, allWords, this.currentWord.weight);
                falls++;
            }
        }

        // A question needs exactly four options, or setup fails.
        if (options.size() != 4) {
            return false;
        }
        // Prompt text and options are written only after four options are found, so a failed setup
        // leaves them as they were.
        promptView.setText(ssb);
        TextView tvRel = (TextView) rootView.findViewById(R.id.tvRelation);
        try {
            // A NullPointerException here is caught, leaving the label's text or color as it was;
            // the label is still shown.
            tvRel.setText(Html.fromHtml(Word.relationDescriptions.get(relS)));
            int selColor = Word.relationColors.get(relS);

            StringUtils.applyTextColor(tvRel, selColor);
        } catch (NullPointerException e) {
        }
        tvRel.setVisibility(View.VISIBLE);

        // The answer was added first, so shuffling moves it off the first slot.
        Collections.shuffle(options);
        int i = 0;
        while (i < 4) {
            this.options[i] = options.get(i);
            // A question that is already answered shows definitions instead of display texts.
            this.optionViews.get(i).setText(this.answered
                    ? this.options[i].getFormattedDefinition() : this.options[i].getDisplayText());
            i++;
        }
        return true;
    }

    /**
     * Makes one attempt and returns whether it added a word; callers loop, so false only spends an
     * attempt.
     */
    private boolean addDistractor(List<Word> options, ArrayList<Word> candidates, double weightThreshold) {
        // The candidate count grows with the cube root of the pool: 1,000 words give floor(9.77)+1
        // = 10.
        Word distractor = WordRepository.pickWord(candidates, (int) (Math.floor(
                Math.pow(candidates.size(), 0.33)) + 1), weightThreshold);

        // A null pick counts as a failed attempt.
        if (distractor != null) {
            boolean badOption = false;
            try {
                for (Word option : options) {
                    // Rejects a repeat of an option and any word whose definition matches an
                    // existing option.
                    if (distractor.sameWordAs(option) || distractor.getDefinition().equals(option.getDefinition())) {
                        badOption = true;
                        break;
                    }
                }
            } catch (NullPointerException npe) {
                // A NullPointerException during the comparison calls WordRepository.getLanguage
                // and restarts the activity.
                WordRepository.getLanguage();
                ((MainActivity) getActivity()).restart();
            }
            // Prompt words are refused even when they pass the checks above.
            if (!badOption && !options2.contains(distractor)) {

                options.add(distractor);

                return true;
            }
        }
        return false;
    }

    /**
     * Matches on posCode, not on language.
     */
    private ArrayList<Word> filterByPosCode(Collection<Word> wordList, String targetPos) {
        final ArrayList<Word> filtered = new ArrayList<>();
        for (Word w : wordList) {
            // equals is called on each word's posCode, so every word in the list needs one.
            if (w.posCode.equals(targetPos)) {
                filtered.add(w);
            }
        }
        return filtered;
    }
}
