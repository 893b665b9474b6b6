/*
 * Runs one four-choice question: the prompt is a word's definition, and the options are that word
 * plus up to three distractors. onCreateView finds the ExerciseFragment by tag, borrows its
 * handler and wires each option view to an AnswerClickListener with its index. It must run before
 * setupQuestion, which fills promptView and optionViews. Distractors are drawn from the host's
 * extraWords, then the repository's words, then all words, and each pick is checked for
 * duplicates. SpeechListener hands control back by posting host.advance() when speech ends or
 * fails.
 */
package app.vocab.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.UtteranceProgressListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlenix.vocab.MainActivity;
import com.fenlenix.vocab.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class QuizFragment extends Fragment {
  public static final String tag = QuizFragment.class.getSimpleName();
  /**
   * Slots indexed like optionViews and the listeners' indices; setupQuestion fills them in
   * shuffled order.
   */
  public Word[] options = new Word[4];
  public TextView promptView;
  public ArrayList<TextView> optionViews;
  public ExerciseFragment host;
  public View rootView;
  public boolean speechPending = false;
  public boolean autoSpeak = true;
  public Handler handler;

  public Word currentWord;
  public boolean answered;

  public SpeechListener speechListener = new SpeechListener();

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    host = (ExerciseFragment) getActivity().getFragmentManager().findFragmentByTag(ExerciseFragment.TAG);
    if (host == null) {
      // With no host there is nothing to draw from, so the fragment pops itself off the back stack
      // and returns no view.
      getActivity().getFragmentManager().popBackStack();
      return null;
    }
    handler = host.handler;

    rootView = inflater.inflate(R.layout.fu_4opts, container, false);
    promptView = (TextView) rootView.findViewById(R.id.tvPrompt);

    optionViews = new ArrayList<TextView>();
    optionViews.add((TextView) rootView.findViewById(R.id.tvOpt1));
    optionViews.add((TextView) rootView.findViewById(R.id.tvOpt2));
    optionViews.add((TextView) rootView.findViewById(R.id.tvOpt3));
    optionViews.add((TextView) rootView.findViewById(R.id.tvOpt4));

    for (int i = 0 ; i < options.length; i++) {
      AnswerClickListener listener = new AnswerClickListener(this, i);
      optionViews.get(i).setOnClickListener(listener);
    }
    return rootView;
  }

  public boolean revealOption(int current) { return false; }

  /** The word's definition as prompt; the word and three same-part-of-speech words as options. */
  public void setupQuestion(Word promptWord) {
    currentWord = promptWord;
    promptView.setText(currentWord.getFormattedDefinition());
    // This local list shadows the options field, which is copied from it after shuffling.
    ArrayList<Word> options = new ArrayList<>();
    options.add(currentWord);
    // Words already in review come first as distractors, then the shown words, then any word.
    ArrayList<Word> candidates = filterByPos(host.extraWords, currentWord.posCode);
    // Each loop counts attempts, not successes. A pick can yield null or a duplicate and add
    // nothing, so the stages try 2, 6 and 99 times while fewer than four options exist. The last
    // stage ignores part of speech.
    for (int i = 0; i < 2 && !candidates.isEmpty() && options.size() < 4; i++) {
      addRandomWord(options, candidates, currentWord.weight);
    }
    candidates = filterByPos(WordRepository.getInstance().getWords().values(), currentWord.posCode);
    for (int i = 0; i < 6 && options.size() < 4; i++) {
      addRandomWord(options, candidates, currentWord.weight);
    }
    candidates = new ArrayList<>(WordRepository.getInstance().allWords.values());
    for (int i = 0; i < 99 && options.size() < 4; i++) {
      addRandomWord(options, candidates, currentWord.weight);
    }
    Collections.shuffle(options);
    // Only the filled slots are written. If fewer than four options were found, the later slots
    // and their views keep their previous words.
    for (int i = 0; i < options.size(); i++) {
      this.options[i] = options.get(i);
      optionViews.get(i).setText(this.options[i].getDisplayText());
    }
  }

  public final boolean addRandomWord(List<Word> wordList, ArrayList<Word> pendingWords, double weightThreshold) {
    // Grows with the size raised to the power 0.33: 0 candidates give 1, 27 give floor(2.97)+1 =
    // 3, and 1000 give floor(9.77)+1 = 10. What it changes is up to WordRepository.pickWord.
    double strictness = Math.floor(Math.pow(pendingWords.size(), 0.33)) + 1;
    Word word = WordRepository.pickWord(pendingWords, (int) strictness, weightThreshold);
    if (word != null) {
      boolean match = false;
      try {
        for (Word existing : wordList) {
          // A pick is rejected if its text or its definition matches a listed word, so two words
          // that share a definition never appear together.
          if (word.sameWordAs(existing) || word.getDefinition().equals(existing.getDefinition())) {
            match = true;
            break;
          }
        }
      } catch (NullPointerException npe) {
        // On a NullPointerException the activity is restarted. match stays false, so the word is
        // still added and true is returned.
        WordRepository.getLanguage();
        ((MainActivity)getActivity()).restart();
      }
      if (!match) {
        wordList.add(word);
        return true;
      }
    }
    return false;
  }

  /**
   * Keeps, in input order and in a new list, the words whose posCode equals the given code
   * exactly.
   */
  public final ArrayList<Word> filterByPos(Collection<Word> words, String posCode) {
    ArrayList<Word> filtered = new ArrayList<>();
    for (Word word : words) {
      if (word.posCode.equals(posCode)) {
        filtered.add(word);
      }
    }
    return filtered;
  }

  public class SpeechListener extends UtteranceProgressListener {
    public boolean hasErrored;

    @Override
    public void onDone(String id) {
      if (TextToSpeechHelper.isReady()) {
        // The advance is posted to the host's handler rather than run here, and it waits one
        // second first when the speech helper isn't ready.
        handler.post(new Runnable() {
          @Override public void run() {
            host.advance();
          }
        });
      } else {
        handler.postDelayed(new Runnable() {
          @Override public void run() {
            host.advance();
          }
        }, 1000);
      }

    }

    @Override
    public void onError(String id) {
      // Only the first error of an utterance schedules an advance, and onStart clears the flag for
      // the next one. Both error overloads share it.
      if (!hasErrored) {
        hasErrored = true;
        handler.postDelayed(new Runnable() {
          @Override public void run() {
            host.advance();
          }
        }, 1000);
      }
    }

    @Override
    public void onStart(String id) {
      hasErrored = false;
    }

    @Override
    public void onError(String id, int code) {
      if (!hasErrored) {
        hasErrored = true;
        handler.postDelayed(new Runnable() {
          @Override public void run() {
            host.advance();
          }
        }, 1000);
      }
    }
  }

}
