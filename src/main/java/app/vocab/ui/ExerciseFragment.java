/*
 * Builds a session when its view is created: due words, shuffled and cut to SESSION_SIZE, then
 * stage-1 words picked by rank to fill up, all held in a TermBag. onStart shows the first
 * exercise, advance moves through the bag, and showWord puts one exercise fragment for the current
 * word in the container. Exercises report through recordAnswer, which sums stage changes in
 * levelsUp. When the bag is empty or runs out, endSession updates the cached total, notifies the
 * target fragment, pops this fragment and, with ads on, posts a DialogShower.
 */
package app.vocab.ui;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.vocab.util.TermBag;

import com.fenlenix.vocab.MainActivity;
import com.fenlenix.vocab.R;
import com.fenlenix.vocab.StatMatchProgress;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

/** One review session: each word of the term bag gets one exercise in the container. */
public class ExerciseFragment extends Fragment {
    public static final String TAG = ExerciseFragment.class.getSimpleName();
    /**
     * Due words are cut to this size and new words only fill up to it.
     */
    public static final int SESSION_SIZE = 10;

    /** The fragment a session reports its end to. */
    public interface ExerciseHost {
        void finishSession();
    }

    /**
     * Tied to the creating thread; onDestroy drops everything still posted on it.
     */
    public Handler handler = new Handler();
    public TermBag<Word> termBag;
    /**
     * Words up to stage 9, used by relation quizzes as a pool of distractors.
     */
    public ArrayList<Word> extraWords;
    public long timestamp;
    /**
     * Sum of interval-level changes over the session; wrong answers can make it negative.
     */
    public int levelsUp;
    public Word lastTerm;
    public StatMatchProgress progress;
    public ViewGroup container;
    public View resetButton;
    public InterstitialAd interstitialAd;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        WordRepository repository = WordRepository.getInstance();
        int now = UserData.getInstance().getServerTime();
        // The words due now, then new words near the learner's rank up to the session size.
        ArrayList<Word> words = new ArrayList<>();
        ArrayList<Word> newWords = new ArrayList<>();
        // The else branch means a due word is never also taken as new; words that are neither are
        // left out.
        for (Word word : repository.getWords().values()) {
            if (word.isDueAt(now)) {
                words.add(word);
            } else if (word.review.level == 1) {
                newWords.add(word);
            }
        }
        Collections.shuffle(words);
        // subList(...).clear() trims in place: with 14 due words, the last 4 after shuffling are
        // dropped.
        if (words.size() > SESSION_SIZE) words.subList(SESSION_SIZE, words.size()).clear();
        while (words.size() < SESSION_SIZE && !newWords.isEmpty()) {
            // Candidate count is floor(n^0.33)+1 of the remaining new words: 27 of them give
            // floor(2.97)+1 = 3.
            Word word = WordRepository.pickWord(newWords,
                    (int) Math.floor(Math.pow(newWords.size(), 0.33)) + 1, UserData.getInstance().rank);
            // Removing the pick keeps the same word from being chosen again.
            newWords.remove(word);
            words.add(word);
        }
        termBag = new TermBag<>(words);
        extraWords = repository.wordsUpToLevel(9);
        if (VocabApplication.adsEnabled) {
            interstitialAd = new InterstitialAd(getActivity());
        }

        View rootView = inflater.inflate(R.layout.f_exercise, parent, false);
        container = (ViewGroup) rootView.findViewById(R.id.llExerciseContainer);
        progress = (StatMatchProgress) rootView.findViewById(R.id.vMatchProgress);
        // The progress view reads answers from the same bag that drives the session.
        progress.setAnswerSource(termBag);
        resetButton = rootView.findViewById(R.id.bResetTerm);
        resetButton.setOnClickListener(new ResetProgressClickListener(this));
        rootView.findViewById(R.id.bTermInfo).setOnClickListener(new TermInfoClickListener(this));
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The first word is shown once the container can take child fragments.
        if (getChildFragmentManager().findFragmentById(R.id.llExerciseContainer) == null) {
            // The null check keeps a restarted fragment from replacing an exercise already shown;
            // an empty bag ends the session at once.
            if (termBag.size() > 0) showWord(); else endSession();
        }
    }

    @Override
    public void onDestroy() {
        // Passing null removes every pending callback and message, so nothing posted here runs
        // after destruction.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    public void advance() {
        progress.startScroll();
        // next() returning false means the bag is used up.
        if (termBag.next()) showWord(); else endSession();
    }

    /**
     * Spelling from stage 5 for a word of plain letters, the relation quiz from stage 3 for a word
     * with relations, otherwise the four-option quiz.
     */
    public void showWord() {
        Word word = termBag.getCurrentWord();
        // Each new word turns the reset button back on.
        setDisableEnabled(true);
        int level = word.review.level;
        // matches needs the whole text to be lowercase a to z, so a word with a space, capital or
        // accent goes to the quizzes.
        if (level >= 5 && word.text.matches("[a-z]+")) {
            show(new TypeInFragment(), TypeInFragment.TAG);
            return;
        }
        TreeMap<String, List<Word>> relations = word.getRelatedWords();
        if (level >= 3 && relations != null) {
            RelationQuizFragment quiz = RelationQuizFragment.newInstance(word.key, relations);
            // newInstance returns null for an empty relation map, and the plain quiz is used.
            if (quiz != null) {
                show(quiz, RelationQuizFragment.TAG);
                // The quiz is shown before setup so its views exist; if setup fails, the plain
                // quiz below replaces it in the container.
                if (quiz.setupQuestion(word, relations)) return;
            }
        }
        QuizFragment quiz = new QuizFragment();
        show(quiz, QuizFragment.tag);
        quiz.setupQuestion(word);
    }

    private void show(Fragment exercise, String tag) {
        // commitNowAllowingStateLoss runs the replace at once, so the fragment's views exist when
        // the caller sets up the question, and it does not throw after state is saved.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.llExerciseContainer, exercise, tag)
                .commitNowAllowingStateLoss();
    }

    /** A right answer moves the word one stage up (to 9 at most), a wrong one to stage 2. */
    public void recordAnswer(Word word, boolean correct) {
        // levelsUp changes by the difference of getIntervalLevel before and after, not by the
        // stage change; a wrong answer at stage 6 sets stage 2.
        int oldStage = word.getIntervalLevel();
        word.setLevel(correct ? Math.min(word.review.level + 1, 9) : 2);
        levelsUp += word.getIntervalLevel() - oldStage;
        progress.recordAnswer(correct);
        lastTerm = word;
    }

    public void setDisableEnabled(boolean enabled) {
        resetButton.setEnabled(enabled);
    }

    public void endSession() {
        WordRepository repository = WordRepository.getInstance();
        // A cached score takes the session's change; an uncached one is computed afresh.
        if (repository.cachedTotal != null) repository.addCount(levelsUp);
        Fragment target = getTargetFragment();
        ((ExerciseHost) target).finishSession();
        // The target also gets RESULT_OK with no data, using the request code it was set with.
        target.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
        // The pop itself runs after this method returns.
        getFragmentManager().popBackStack();
        // Posting to the activity's handler shows the dialog after the current work, not during
        // endSession.
        if (VocabApplication.adsEnabled) {
            ((MainActivity) getActivity()).handler.post(new DialogShower(this));
        }
    }
}
