/*
 * Robolectric tests of the practice flow: the overview's due counter, schedule and stage views,
 * the quiz, relation quiz and spelling exercises, skipping, the end of a session and the review
 * prompt. Tests seed a returning learner's progress with progress before calling the inherited
 * start. overview then opens the practice screen and startSession starts an exercise session,
 * whose child fragments exercise looks up by tag. option and letter find right or wrong answers by
 * comparing them with the current word, and the drawing tests read a rendered bitmap or intercept
 * drawText calls.
 */
package com.fenlenix.vocab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.vocab.common.FlowLayout;
import app.vocab.ui.BrowserFragment;
import app.vocab.ui.ExerciseFragment;
import app.vocab.ui.QuizFragment;
import app.vocab.ui.RelationQuizFragment;
import app.vocab.ui.ReportDialog;
import app.vocab.ui.ReviewPromptTask;
import app.vocab.ui.PracticeFragment;
import app.vocab.ui.TypeInFragment;
import app.vocab.ui.UserData;
import app.vocab.ui.VocabApplication;
import app.vocab.ui.Word;
import app.vocab.ui.WordRepository;
import c.c.b.m.y.Tree;
import com.fenlenix.aux.FlowLayoutSpaced;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.nio.ByteBuffer;
import java.util.Map;

public class TrainingTest extends AppTest {
    /**
     * Set by startSession; the exercise lookups and the checks on recorded answers read it.
     */
    ExerciseFragment session;

    /** Saves a review state (stage, set days ago) for the words before the start, as a returning learner has. */
    static void progress(int stage, double daysAgo, String... keys) {
        SharedPreferences.Editor e = RuntimeEnvironment.getApplication().getSharedPreferences("progress", 0).edit();
        // Seconds since the epoch, moved back by daysAgo days, so 0.5 gives now minus 43200. The
        // layout matches SettingsTest.state, with the score fixed at 0.
        int time = (int) (System.currentTimeMillis() / 1000 - daysAgo * 86400);
        for (String key : keys) {
            byte[] state = ByteBuffer.allocate(7).putInt(time).put((byte) stage).putShort((short) 0).array();
            e.putString(key, Base64.encodeToString(state, Base64.NO_WRAP | Base64.NO_PADDING));
        }
        e.commit();
    }

    PracticeFragment overview() {
        click(activity.findViewById(R.id.bWorkout));
        return fragment(PracticeFragment.TAG);
    }

    void startSession() {
        click(overview().rootView.findViewById(R.id.bStartReview));
        session = fragment(ExerciseFragment.TAG);
    }

    @SuppressWarnings("unchecked")
    <T extends Fragment> T exercise(String tag) {
        return (T) session.getChildFragmentManager().findFragmentByTag(tag);
    }

    static Word word(String key) {
        return WordRepository.getInstance().getWord(key);
    }

    /**
     * Scans the options with no bound until one matches right, so an options array without such an
     * entry ends in an index exception.
     */
    static TextView option(QuizFragment q, boolean right) {
        for (int i = 0; ; i++) if (q.currentWord.sameWordAs(q.options[i]) == right) return q.optionViews.get(i);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static int color(View v) {
        return ((ColorDrawable) v.getBackground()).getColor();
    }

    int res(int color) {
        return activity.getResources().getColor(color);
    }

    /** Whether the schedule shows a block in the first cell of a bucket (0: the overdue counter, 1..12: the days). */
    static boolean block(Bitmap b, int bucket, float dp) {
        // The cell geometry is computed from fractions of the bitmap size. The pixel at the middle
        // of the first cell is compared with one a cell further right, and differing colors mean a
        // block was drawn. For a 1000-pixel-wide bitmap, a gap is 740 / 12 ≈ 61.7 and a day cell
        // is ≈ 13.6, so day 1 starts near x = 130 + 30.8 − 20.4 ≈ 140.5.
        int top = (int) (b.getHeight() * 0.02f), h = (int) (b.getHeight() * 0.98f) - top;
        float w = b.getWidth(), gap = w * 0.74f / 12;
        float cell = bucket == 0 ? w * 0.09f * 0.72f / 5 : gap * 0.66f / 3;
        float x = bucket == 0 ? w * 0.065f - w * 0.0324f : w * 0.13f + gap * (bucket - 0.5f) - gap * 0.33f;
        int y = (int) (top + h * 0.8333333f - 4 * dp - cell / 2);
        return b.getPixel((int) (x + cell / 2), y) != b.getPixel((int) (x + cell * 1.5f), y);
    }

    /**
     * With the seeded words, bucket 0 holds apple_nn, bucket 4 cat_nn and bucket 7 dog_nn, which
     * gives the 13-digit string, and two words count as due. The stage counts are captured by
     * overriding drawText on a canvas and keeping only right-aligned texts: the seeded stages 3, 4
     * and 5 show one word each, and the other 70 words are counted at index 1.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void overviewShowsTheDueWordsTheScheduleAndTheStages() {
        progress(4, 10, "apple_nn"); // due 9 days ago: the overdue counter
        progress(3, 1, "cat_nn");    // due 18 h ago: the day before now
        progress(5, 0.5, "dog_nn");  // due in 2.5 days: the third day from now
        start("pl");
        PracticeFragment overview = overview();
        assertEquals("2", text(overview.rootView, R.id.tvDueCount));
        View schedule = overview.rootView.findViewById(R.id.vSchedule);
        Bitmap bitmap = Bitmap.createBitmap(schedule.getWidth(), schedule.getHeight(), Bitmap.Config.ARGB_8888);
        schedule.draw(new Canvas(bitmap));
        String buckets = "";
        for (int i = 0; i < 13; i++) buckets += block(bitmap, i, VocabApplication.dpToPxScale) ? 1 : 0;
        assertEquals("1000100100000", buckets);
        final StringBuilder counts = new StringBuilder();
        overview.rootView.findViewById(R.id.vStages).draw(new Canvas(bitmap) {
            @Override public void drawText(String text, float x, float y, Paint paint) {
                if (paint.getTextAlign() == Paint.Align.RIGHT) counts.append(text).append(' ');
            }
        });
        assertEquals("0 70 0 1 1 1 0 0 0 0 ", counts.toString());
    }

    /**
     * The wrong answer turns red, records answer 0 as -1 and lowers the level from 4 to 2, with a
     * timestamp taken from the server clock, an hour ahead, within 60 seconds. The reset button
     * stays disabled, and after 1.5 s the right option shows the correct drawable. After the right
     * click and a second's wait, the next quiz's word is at level 1, and answering it right raises
     * it to 2 and records answer 1 as 1.
     */
    @Test
    public void fourOptionQuizMarksWrongThenRightAnswers() {
        progress(4, 2, "apple_nn");
        Tree.get().set(new c.c.b.m.y.m(".info/serverTimeOffset"), 3_600_000L); // the server's clock is an hour ahead
        start("pl");
        startSession();
        QuizFragment quiz = exercise(QuizFragment.tag);
        assertSame(word("apple_nn"), quiz.currentWord);
        assertEquals(word("apple_nn").getFormattedDefinition().toString(), quiz.promptView.getText().toString());
        TextView wrong = option(quiz, false), right = option(quiz, true);
        click(wrong);
        assertEquals(res(R.color.red_4), color(wrong));
        assertEquals(2, quiz.currentWord.review.level);
        assertEquals(System.currentTimeMillis() / 1000 + 3600, quiz.currentWord.review.timestamp, 60);
        assertEquals(-1, session.progress.answers[0]);
        assertFalse(session.resetButton.isEnabled());
        idle(1500);
        assertEquals(R.drawable.action_correct, shadowOf(right.getBackground()).getCreatedFromResId());
        click(right);
        assertEquals(res(R.color.green_4), color(right));
        idle(1000);
        quiz = exercise(QuizFragment.tag);
        assertTrue(session.resetButton.isEnabled());
        assertEquals(1, quiz.currentWord.review.level);
        right = option(quiz, true);
        click(right);
        assertEquals(res(R.color.green_4), color(right));
        assertEquals(2, quiz.currentWord.review.level);
        assertEquals(1, session.progress.answers[1]);
    }

    /**
     * Answering right reveals the chosen option's definition view, found through optionIds at the
     * option's index, and raises cat_nn from stage 3 to 4.
     */
    @Test
    public void relationQuizAsksThroughTheRelation() {
        progress(3, 1, "cat_nn");
        start("pl");
        startSession();
        RelationQuizFragment quiz = exercise(RelationQuizFragment.TAG);
        assertEquals("animal", quiz.promptView.getText().toString());
        assertEquals("is kind of", text(quiz.rootView, R.id.tvRelation));
        TextView right = option(quiz, true);
        click(right);
        TextView definition = (TextView) quiz.rootView.findViewById(quiz.optionIds[quiz.optionViews.indexOf(right)]);
        assertEquals(View.VISIBLE, definition.getVisibility());
        assertEquals("kot", definition.getText().toString());
        assertEquals(4, word("cat_nn").review.level);
    }

    /**
     * With not set to null, returns the first letter button showing letter; otherwise returns a
     * button other than not whose text differs from letter. Passing the layout itself as not
     * excludes no button. The loop has no bound and ends in an exception if nothing matches.
     */
    static View letter(TypeInFragment t, String letter, View not) {
        ViewGroup letters = t.letterLayout;
        for (int i = 0; ; i++) {
            TextView b = (TextView) letters.getChildAt(i);
            if (b != not && b.getText().toString().equals(letter) == (not == null)) return b;
        }
    }

    /**
     * split("") yields single characters, so the first word is spelled letter by letter, which
     * raises its level from 5 to 6. On the next word, a wrong letter turns yellow without a level
     * change, and the same wrong letter again changes nothing. A different wrong letter turns red,
     * drops the level to 2 and records answer 1 as -1.
     */
    @Test
    public void spellingCompletesInOrderAndFailsOnASecondWrongLetter() {
        progress(5, 4, "dog_nn", "cat_nn");
        start("pl");
        startSession();
        TypeInFragment spell = exercise(TypeInFragment.TAG);
        Word first = spell.currentWord;
        assertEquals("_", spell.spellView.getText().toString());
        for (String l : first.text.split("")) click(letter(spell, l, null));
        assertEquals(first.text, spell.spellView.getText().toString());
        assertEquals(6, first.review.level);
        idle(2000);
        spell = exercise(TypeInFragment.TAG);
        View wrong = letter(spell, spell.pendingLetters.get(0), spell.letterLayout);
        click(wrong);
        assertEquals(R.drawable.button_yellow_on, shadowOf(wrong.getBackground()).getCreatedFromResId());
        assertEquals(5, spell.currentWord.review.level);
        click(wrong);
        assertEquals(5, spell.currentWord.review.level);
        View other = letter(spell, spell.pendingLetters.get(0), wrong);
        click(other);
        assertEquals(R.drawable.button_red_on, shadowOf(other.getBackground()).getCreatedFromResId());
        assertEquals(2, spell.currentWord.review.level);
        assertEquals(-1, session.progress.answers[1]);
    }

    /**
     * Widths 60, 10, 60 and 30 go into a 100-pixel row with no spacing. With the 10 gone, the
     * first 60 makes row one, the next 60 does not fit beside it, and 60 + 30 = 90 fits, so there
     * are two rows and the last two children share a y. A height spec of 0 is unspecified mode.
     */
    @Test
    public void lettersAfterAGoneOneWrapOnlyWhenTheRowIsFull() {
        FlowLayoutSpaced letters = new FlowLayoutSpaced(RuntimeEnvironment.getApplication());
        for (final int width : new int[]{60, 10, 60, 30}) {
            View letter = new View(letters.getContext()) {
                @Override protected void onMeasure(int w, int h) { setMeasuredDimension(width, 20); }
            };
            letters.addView(letter);
            ((FlowLayout.LayoutParams) letter.getLayoutParams()).horizontalSpacing = 0;
        }
        letters.getChildAt(1).setVisibility(View.GONE);
        letters.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), 0);
        assertEquals(2, letters.rows.size());
        assertEquals(((FlowLayout.LayoutParams) letters.getChildAt(2).getLayoutParams()).y,
                ((FlowLayout.LayoutParams) letters.getChildAt(3).getLayoutParams()).y);
    }

    /**
     * After one right answer, reset skips the current word: its level becomes 0, answer 1 is
     * recorded as -2 and the bag moves to position 2. The report dialog then names the word that
     * was answered, not the skipped one.
     */
    @Test
    public void resetSkipsTheWordAndInfoReportsTheLastAnswered() {
        start("pl");
        startSession();
        QuizFragment quiz = exercise(QuizFragment.tag);
        Word answered = quiz.currentWord;
        click(option(quiz, true));
        idle(2000);
        Word skipped = session.termBag.getCurrentWord();
        session.resetButton.performClick();
        click(session.resetButton);
        assertEquals(0, skipped.review.level);
        assertEquals(-2, session.progress.answers[1]);
        assertEquals(2, session.termBag.position);
        session.timestamp = 0;
        click(activity.findViewById(R.id.bTermInfo));
        ReportDialog report = fragment(ReportDialog.TAG);
        View dialog = report.getDialog().getWindow().getDecorView();
        assertEquals(answered.getDisplayText().toString(), text(dialog, R.id.tvTermEn));
    }

    /**
     * Stored state of the review prompt, or 0 when it was never set.
     */
    int reviewShown() {
        return PreferenceManager.getDefaultSharedPreferences(activity).getInt("dsp_dialog_review_shown", 0);
    }

    void answerReview(int button) {
        AlertDialog dialog = (AlertDialog) ((android.app.DialogFragment) fragment("review app")).getDialog();
        dialog.getButton(button).performClick();
        idle(100);
    }

    /**
     * After ten right answers the session closes, a total of 104 and the nickname are written
     * under scores/userKey, and the overview shows 9 due words. The review prompt appears only
     * after a further wait. Positive stores Integer.MAX_VALUE, neutral stores a time 21 days
     * before now and negative stores now, each checked within 2 seconds.
     */
    @Test
    public void sessionEndUploadsTheScoreRefreshesAndOffersTheReview() {
        // 17 words at stage 9 and one due at stage 4: a total of 17 * 6 + 1 = 103, 104 after the session
        progress(9, 0, ("always_av animal_nn beautiful_aj behind_pe between_pe big_aj book_nn bread_nn buy_vb car_nn"
                + " cat_nn chair_nn city_nn close_vb cold_aj cut_vb difficult_aj").split(" "));
        progress(4, 2, "apple_nn");
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("user_nickname", "Ola").commit();
        start("pl");
        startSession();
        for (int i = 0; i < 10; i++) {
            click(option(this.<QuizFragment>exercise(QuizFragment.tag), true));
            idle(2000);
        }
        assertNull(fragment(ExerciseFragment.TAG));
        Map<?, ?> score = (Map<?, ?>) Tree.at(Tree.get().root,
                new c.c.b.m.y.m("1_4/scores/" + UserData.getInstance().userKey));
        assertEquals(104L, ((Number) score.get("tot")).longValue());
        assertEquals("Ola", score.get("nck"));
        assertEquals("9", text(this.<PracticeFragment>fragment(PracticeFragment.TAG).rootView, R.id.tvDueCount));
        assertNull(fragment("review app"));
        idle(5000);
        answerReview(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Integer.MAX_VALUE, reviewShown());
        int now = (int) (System.currentTimeMillis() / 1000);
        new ReviewPromptTask(activity).run();
        idle(100);
        answerReview(AlertDialog.BUTTON_NEUTRAL);
        assertEquals(now - 21 * 86400, reviewShown(), 2);
        new ReviewPromptTask(activity).run();
        idle(100);
        answerReview(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(now, reviewShown(), 2);
    }

    /**
     * An up touch at x 10 and 45% of the height opens the browser on the stage holding apple_nn
     * and cat_nn. The right arrow steps to dog_nn's stage, 5, and five left presses bring the
     * filter from 5 to 0, where the left arrow is hidden.
     */
    @Test
    public void stageViewOpensTheBrowserWhoseArrowsStep() {
        progress(4, 2, "apple_nn", "cat_nn");
        progress(5, 0, "dog_nn");
        start("pl");
        View stages = overview().rootView.findViewById(R.id.vStages);
        stages.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, stages.getHeight() * 0.45f, 0));
        idle(1000);
        BrowserFragment browser = fragment(BrowserFragment.TAG);
        assertEquals("[apple_nn, cat_nn]", keys(browser));
        click(browser.rootView.findViewById(R.id.ibRight));
        assertEquals("[dog_nn]", keys(browser));
        for (int i = 0; i < 5; i++) click(browser.rootView.findViewById(R.id.ibLeft));
        assertEquals(0, (int) browser.stageFilter);
        assertEquals(View.INVISIBLE, browser.rootView.findViewById(R.id.ibLeft).getVisibility());
    }

    /**
     * The separator is added only once the builder holds more than the opening bracket, which
     * gives the same form as List.toString.
     */
    static String keys(BrowserFragment browser) {
        StringBuilder s = new StringBuilder("[");
        for (Word w : browser.adapter.items) s.append(s.length() > 1 ? ", " : "").append(w.key);
        return s + "]";
    }
}
