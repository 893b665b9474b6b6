/*
 * Runs a spelling exercise: the current word's definition is shown, and the user must tap letter
 * buttons in the word's order. The buttons hold the word's letters plus four random letters from a
 * weighted pool, shuffled together. pendingLetters holds the letters still to type, and spellView
 * shows the typed prefix followed by "_". A first wrong tap marks the button yellow, plays a hint
 * and blocks taps for 700 ms; a wrong tap on a different button while one is marked fails the
 * word. Either outcome records the answer with UserData and the host ExerciseFragment, then speaks
 * the word and advances through the host's handler.
 */
package app.vocab.ui;

import android.animation.LayoutTransition;
import android.app.Fragment;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.UtteranceProgressListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.vocab.util.StringUtils;

import com.fenlenix.aux.FlowLayoutSpaced;
import com.fenlenix.vocab.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

// fragment for type-in exercise
public final class TypeInFragment extends Fragment {

    /**
     * letters holds the word as single-character strings in order; pendingLetters starts as a copy
     * and loses its head on each correct tap.
     */
    public String[] letters;
    public ArrayList<String> pendingLetters;
    public View rootView;
    public TextView termView;
    public TextView spellView;
    public FlowLayoutSpaced letterLayout;
    public Word currentWord;
    public Handler handler;
    /**
     * The button marked yellow by the last wrong tap, or null; a correct tap restores its normal
     * background and clears it.
     */
    public View selectedView;
    public String spelling;
    // letter pool, each letter repeated by weight
    public String alphabet =
        "aaaaaaaaaaaaaaaaabbbbcccccccddddddddddeeeeeeeeeeeeeeeeeeeeeeeeeefffffggggghhhhhhhhhhhhhiiiiiiiiiiiiiiijkkklllllllllmmmmmmnnnnnnnnnnnnnnoooooooooooooooopppppqrrrrrrrrrrrrrsssssssssssssstttttttttttttttttttuuuuuuuvvvwwwwwwxyyyyyz";

    public static final String TAG = TypeInFragment.class.getSimpleName();
    public ExerciseFragment hostFragment;
    /**
     * True during the 700 ms block after a first wrong tap; ThrottleReset and onResume clear it.
     */
    public boolean busy;

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                       Bundle savedInstanceState) {
        hostFragment = (ExerciseFragment)getActivity().getFragmentManager().findFragmentByTag(
            ExerciseFragment.TAG);
        // Without the ExerciseFragment there is no word bag or handler, so the fragment pops the
        // back stack and returns no view.
        if (hostFragment == null) {
            getActivity().getFragmentManager().popBackStack();
            return null;
        }

        // All delayed advances and throttle resets below are posted to the host's handler, not one
        // owned by this fragment.
        handler = hostFragment.handler;

        rootView = inflater.inflate(R.layout.fu_typein, container, false);

        termView = (TextView)rootView.findViewById(R.id.tvTerm);
        spellView = (TextView)rootView.findViewById(R.id.tvSpell);
        letterLayout = (FlowLayoutSpaced)rootView.findViewById(R.id.flLetters);

        LayoutTransition layoutTransition = new LayoutTransition();
        layoutTransition.enableTransitionType(LayoutTransition.CHANGING);
        letterLayout.setLayoutTransition(layoutTransition);

        pendingLetters = new ArrayList<>();

        // The word is spelled from its definition: its letters plus a few from the pool, shuffled.
        currentWord = hostFragment.termBag.getCurrentWord();
        termView.setText(currentWord.getFormattedDefinition());
        spelling = currentWord.text;
        letters = spelling.split("");
        pendingLetters.addAll(Arrays.asList(letters));
        spellView.setText("_");
        ArrayList<String> buttonLetters = new ArrayList<>(pendingLetters);
        // Each of the four extras is drawn uniformly from pool positions, so letters repeated more
        // in the pool appear more often; an extra may equal a letter of the word.
        for (int i = 0; i < 4; i++) {
            buttonLetters.add(String.valueOf(alphabet.charAt(StringUtils.random.nextInt(alphabet.length()))));
        }
        // Shuffling mixes the extras in with the word's letters, so the buttons are not laid out
        // in spelling order.
        Collections.shuffle(buttonLetters);
        for (String letter : buttonLetters) {
            Button button = new Button(getActivity());
            button.setText(letter);
            StringUtils.applyBackground(button, R.drawable.action_input_transition);
            button.setOnClickListener(new LetterClickListener());
            letterLayout.addView(button);
        }

        return rootView;
    }

    @Override public void onPause() {
            super.onPause();
    }

    @Override public void onResume() {
        super.onResume();

        // allow clicking the letters
        busy = false;
        
    }

    public class LetterClickListener implements View.OnClickListener {
        @Override public void onClick(View view) {
            // After success or failure pendingLetters is empty, so every later tap is ignored;
            // busy ignores taps during the throttle.
            if (busy || pendingLetters.isEmpty()) return;
            String letterClicked = ((TextView)view).getText().toString();
            // Only the next letter in order counts, compared by button text, so for a repeated
            // letter either matching button is accepted.
            if (pendingLetters.get(0).equals(letterClicked)) {
                pendingLetters.remove(0);

                if (selectedView != null) {
                    StringUtils.applyBackground(selectedView, R.drawable.action_input_transition);
                    selectedView = null;
                }

                StringBuilder sb = new StringBuilder();

                // ix stops at the number of letters typed so far; for "cat" after tapping c and a,
                // one letter is pending, 3 - 1 = 2, and the text becomes "ca_".
                int ix = 0;
                while (ix < letters.length - pendingLetters.size()) sb.append(letters[ix++]);
                try {
                    TransitionDrawable transition = (TransitionDrawable) view.getBackground();
                    // startTransition(0) jumps straight to the drawable's second layer and
                    // reverseTransition(500) fades back over 500 ms, flashing the tapped button; a
                    // background that is not a TransitionDrawable is caught and printed.
                    transition.startTransition(0);
                    transition.reverseTransition(500);
                } catch (ClassCastException e) {
                    e.printStackTrace();
                }
                if (pendingLetters.isEmpty()) {
                    UserData.getInstance().recordAnswer(currentWord, "fut", true);
                    hostFragment.recordAnswer(currentWord, true);
                    spellView.setText(currentWord.getDisplayText());
                    // correct spelling achieved
                    SoundPlayer.instance.playCorrect();
                    // A success waits 1000 ms before the spelled word is spoken or the exercise
                    // advances.
                    scheduleAdvance(1000);
                } else {
                    spellView.setText(sb + "_");
                }
            } else {
                // A wrong tap fails the word only when a different button is already marked; a
                // first wrong tap, or another tap on the marked button, marks it instead.
                if (selectedView != null && selectedView != view) {
                    if (!pendingLetters.isEmpty()) {
                        // Emptying the pending letters ends input for this word.
                        pendingLetters.clear();
                    }
                    SoundPlayer.instance.playFail();
                    StringUtils.applyBackground(view, R.drawable.button_red_on);
                    UserData.getInstance().recordAnswer(currentWord, "fut", false);
                    hostFragment.recordAnswer(currentWord, false);
                    spellView.setText(currentWord.getDisplayText());
                    // A failure waits 2000 ms, twice the success delay, so the correct word shown
                    // above stays visible longer.
                    scheduleAdvance(2000);
                } else {
                    selectedView = view;
                    StringUtils.applyBackground(view, R.drawable.button_yellow_on);
                    // play one of the hint sounds at random
                    SoundPlayer player = SoundPlayer.instance;
                    // With no hint sounds loaded nextInt would get a zero bound, so the check
                    // skips playback.
                    if (!player.hintSounds.isEmpty()) {
                        List<Integer> sounds = player.hintSounds;
                        player.playSound(sounds.get(StringUtils.random.nextInt(sounds.size())));
                    }
                    busy = true;
                    // Taps are ignored for 700 ms, until ThrottleReset clears busy.
                    handler.postDelayed(new ThrottleReset(), 700);
                }
            }
        }
    }

    private class ThrottleReset implements Runnable {
        public void run() {
            busy = false;
        }
    }

    /**
     * Advances the exercise once the word has been spoken. Text-to-speech calls these methods off
     * the main thread, so each advance is posted to the host's handler. failed makes the two error
     * overloads together queue at most one advance until the next onStart resets it.
     */
    public class SpeechCallback extends UtteranceProgressListener {
        public boolean failed;

        @Override public void onStart(String s) {
            failed = false;
        }

        /**
         * If TTS is still ready the advance is posted at once; otherwise it waits 1000 ms.
         */
        @Override public void onDone(String utteranceId) {
            if (TextToSpeechHelper.isReady()) {
                handler.post(new Runnable() {
                    @Override public void run() {
                        hostFragment.advance();
                    }
                });
            } else {
                // no TTS available; advance after a pause
                handler.postDelayed(new Runnable() {
                    @Override public void run() {
                        hostFragment.advance();
                    }
                }, 1000);
            }
        }

        @Override public void onError(String utteranceId) {
            // advance only once per utterance
            if (!failed) {
                failed = true;
                handler.postDelayed(new Runnable() {
                    @Override public void run() {
                        hostFragment.advance();
                    }
                }, 1000);
            }
        }

        @Override public void onError(String s, int i) {
            // advance only once per utterance
            if (!failed) {
                failed = true;
                handler.postDelayed(new Runnable() {
                    @Override public void run() {
                        hostFragment.advance();
                    }
                }, 1000);
            }
        }
    }

    /**
     * After delay ms, speaks spellView's text with speechListener, whose onDone or onError then
     * advances. Without TTS it advances after delay + 1000 ms: 2000 ms after a success and 3000 ms
     * after a failure.
     */
    public void scheduleAdvance(int delay) {
        if (TextToSpeechHelper.isReady()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    TextToSpeechHelper.speakWithCallback(spellView.getText().toString(), false, speechListener);
                }
            }, delay);
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hostFragment.advance();
                }
            }, delay + 1000);
        }
    }

    /**
     * One listener instance serves every utterance of this fragment, so its failed flag carries
     * over until the next onStart.
     */
    public SpeechCallback speechListener = new SpeechCallback();
}
