/*
 * Robolectric tests for the screens reached after loading. They cover the stats view with its
 * score, rank and mosaic, and the nickname entry with the two leaderboards and their sliding
 * cover. They also cover the word browser (speech, level cycling, relation sorting and fast
 * scrolling), the report dialog, the about page and its menu actions, and the word filter. The
 * helpers set word progress and preferences directly and read the in-test database through a
 * single-value listener. They also draw views to bitmaps to check pixels, and find and tap mosaic
 * cells from the view's cell geometry.
 */
package com.fenlenix.vocab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toolbar;

import androidx.recyclerview.widget.RecyclerView;

import app.vocab.ui.AboutFragment;
import app.vocab.ui.BrowserFragment;
import app.vocab.ui.DatabaseProvider;
import app.vocab.ui.FilterDialog;
import app.vocab.ui.ReportDialog;
import app.vocab.ui.SettingsFragment;
import app.vocab.ui.TextToSpeechHelper;
import app.vocab.ui.UserData;
import app.vocab.ui.VocabApplication;
import app.vocab.ui.Word;
import app.vocab.ui.WordRepository;
import c.c.b.m.y.Tree;
import com.fenlenix.aux.FastScroller;
import com.fenlenix.aux.StatRankBar;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Native graphics make draw produce real pixels, which the mosaic colour checks read with
 * getPixel.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensTest extends AppTest {

    static SharedPreferences.Editor edit() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
    }

    static void level(String key, int level) {
        // Seven bytes: the current time in seconds as a 4-byte big-endian int, the level as one
        // byte, then two zero bytes. The result is stored as Base64 without padding or line
        // breaks, under the word's key in the progress preferences.
        byte[] state = ByteBuffer.allocate(7).putInt((int) (System.currentTimeMillis() / 1000)).put((byte) level).array();
        RuntimeEnvironment.getApplication().getSharedPreferences("progress", 0).edit()
                .putString(key, Base64.encodeToString(state, Base64.NO_WRAP | Base64.NO_PADDING)).commit();
    }

    static JSONObject seed() throws Exception {
        try (InputStream in = ScreensTest.class.getResourceAsStream("/db-seed.json")) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    void touch(View v, int action, float x, float y) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    Object db(String path) {
        final Object[] value = {null};
        // The value goes into a one-element array because the anonymous listener can only capture
        // effectively final locals.
        DatabaseProvider.createQuery().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(DataSnapshot snapshot) { value[0] = snapshot.getValue(); }
            public void onCancelled(DatabaseError error) { }
        });
        // The callback runs on the main looper, so idling delivers it; if it never arrives, or is
        // cancelled, the result stays null.
        idle(100);
        return value[0];
    }

    Bitmap draw(View v) {
        // The view must already be laid out, because a width or height of zero makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The centre of the mosaic cell of the entry, which must lie in the top row. */
    float[] cell(StatMosaicSplit m, int entry) {
        // g is the entry's slot in the grid; the assertion limits it to the top row, so only the
        // column has to be computed.
        int g = m.cellMap.indexOf(entry);
        assertTrue(g >= 0 && g < m.columns);
        // The grid is centred both ways. With a width of 60, 4 columns of 10 and slot 2, x is
        // (60-40)/2 + 2.5*10 = 35.
        return new float[]{(m.measuredWidth - m.cellSize * m.columns) / 2 + (g + 0.5f) * m.cellSize,
                (m.gridHeight - m.cellSize * m.rows) / 2 + 0.5f * m.cellSize};
    }

    BrowserFragment openBrowser(int entry) {
        StatMosaicSplit m = activity.findViewById(R.id.vStatMosaic);
        // The mosaic is drawn once before its cell geometry is read.
        draw(m);
        float[] xy = cell(m, entry);
        // A down and an up at the same point make a tap; a second of looper time then lets the
        // browser fragment be added.
        touch(m, MotionEvent.ACTION_DOWN, xy[0], xy[1]);
        touch(m, MotionEvent.ACTION_UP, xy[0], xy[1]);
        idle(1000);
        return fragment(BrowserFragment.TAG);
    }

    BrowserFragment.TermViewHolder row(BrowserFragment b, int position) {
        // Only attached children are searched, so a position scrolled off screen gives null.
        for (int i = 0; i < b.recyclerView.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = b.recyclerView.getChildViewHolder(b.recyclerView.getChildAt(i));
            if (holder.getAdapterPosition() == position) return (BrowserFragment.TermViewHolder) holder;
        }
        return null;
    }

    List<String> names(int listId) {
        RecyclerView list = activity.findViewById(listId);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.tvPlayerName);
            // A bold name gets a leading star, as in "*Ola 100". The check compares by identity
            // with Typeface.DEFAULT_BOLD.
            names.add((name.getTypeface() == Typeface.DEFAULT_BOLD ? "*" : "") + name.getText() + " "
                    + text(list.getChildAt(i), R.id.tvScore));
        }
        return names;
    }

    /**
     * performIdentifierAction runs the item's action just as selecting it from the menu would.
     */
    void menu(int toolbar, int item) {
        ((Toolbar) activity.findViewById(toolbar)).getMenu().performIdentifierAction(item, 0);
        idle(1000);
    }

    @Test
    public void statsShowTotalRankAndMosaicAndACellOpensTheBrowserAtItsWord() {
        // Puts big_aj at level 9 so its mosaic cell takes the level-9 colour, and stores the score
        // and rank values the header is expected to show.
        level("big_aj", 9);
        edit().putInt("dsp_relre", 3500 ^ 0x5bcd4565).putFloat("user_rank", 0.9f).commit();
        View root = start("de").findViewById(android.R.id.content);
        assertEquals("3506", text(root, R.id.bTotalScore));
        assertEquals(6, ((StatRankBar) root.findViewById(R.id.statRankBar)).rank);
        assertEquals("Reader", text(root, R.id.tvRank));
        assertEquals(6, ((TextView) root.findViewById(R.id.tvRank)).getCompoundDrawables()[1].getLevel());
        StatMosaicSplit m = root.findViewById(R.id.vStatMosaic);
        assertEquals(WordRepository.getInstance().getSortedIndex(), m.colorMap);
        Bitmap mosaic = draw(m);
        float[] big = cell(m, 6), always = cell(m, 0);
        assertEquals(Word.ReviewState.levelColors[9], mosaic.getPixel((int) big[0], (int) big[1]));
        // Entry 0, "always", has no progress set here and is expected in the border colour.
        assertEquals(StatMosaicSplit.borderColor, mosaic.getPixel((int) always[0], (int) always[1]));

        // Tapping big's cell opens the browser with that row pressed and the row before it not
        // pressed.
        BrowserFragment b = openBrowser(6);
        assertEquals("big", row(b, 6).enView.getText().toString());
        assertTrue(row(b, 6).contentView.isPressed());
        assertFalse(row(b, 5).contentView.isPressed());
    }

    static MotionEvent at(float x, float y) {
        return MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0);
    }

    @Test
    public void mosaicTouchesHitOnlyTheCellsDrawn() {
        // 5 rows of 4 cells of 10 px from (10, 5), the top three above a 40 px gap at y 35..75
        StatMosaicSplit m = new StatMosaicSplit(RuntimeEnvironment.getApplication());
        m.rows = 5;
        m.columns = 4;
        m.cellSize = 10;
        m.measuredWidth = 60;
        m.gridHeight = 60;
        m.gap = 40;
        m.totalHeight = 100;
        // The offsets are (60-40)/2 = 10 across and (60-50)/2 = 5 down. (25, 32) is column 1, row
        // 2, so index 2*4+1 = 9. y 72 lies in the gap. y 77 minus the 40 px gap is 37, which is
        // row 3, so index 13. x 55 and x 5 fall to the right and left of the 40 px wide grid.
        assertEquals(9, m.cellIndexAt(at(25, 32)));
        assertEquals(-1, m.cellIndexAt(at(25, 72)));
        assertEquals(13, m.cellIndexAt(at(25, 77)));
        assertEquals(-1, m.cellIndexAt(at(55, 10)));
        assertEquals(-1, m.cellIndexAt(at(5, 10)));
    }

    @Test
    public void nicknameDoneStoresTheTrimmedNameAndStartsTheLeaderboard() {
        start("de");
        EditText nick = activity.findViewById(R.id.etNickname);
        // A name made only of spaces is empty after trimming, so no nickname is stored.
        nick.setText("   ");
        nick.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertFalse(UserData.getInstance().hasNickname());
        nick.setText("  Ola ");
        nick.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle(1000);
        assertEquals("Ola", VocabApplication.getStringPref("user_nickname", ""));
        assertEquals("Hello Ola", ShadowToast.getTextOfLatestToast());
        assertEquals("Ola", text(activity.findViewById(R.id.toolbar), R.id.tvNickname));
        assertEquals(View.GONE, nick.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llLeaderboards).getVisibility());
        // The leaderboard lists the seed's six scores in descending order, and the cover is moved
        // aside to the right.
        assertEquals(List.of("Marta 3120", "Tom 1250", "Ania 640", "Kuba 210", "Lena 85", "Sam 30"), names(R.id.rvTop10));
        assertTrue(activity.findViewById(R.id.rlLeaderboardCover).getTranslationX() > 0);
    }

    @Test
    public void leaderboardShowsTopAndAroundMeAndTheCoverSlides() throws Exception {
        JSONObject seed = seed();
        JSONObject scores = seed.getJSONObject("1_4").getJSONObject("scores");
        for (int i = 1; i <= 20; i++) {
            // Twenty extra players with totals from 1010 to 1200 in steps of 10, all above the
            // user's 100.
            scores.put("p" + i, new JSONObject().put("nck", "P" + i).put("tot", 1000 + 10 * i).put("rnk", 9).put("uid", "u" + i));
        }
        scores.put("mykey", new JSONObject().put("nck", "Ola").put("tot", 100).put("rnk", 3));
        Tree.reset(seed.toString());
        level("big_aj", 9);
        // The user's key and nickname match the mykey entry, so Ola's row is expected in bold.
        edit().putString("user_key", "mykey").putString("user_nickname", "Ola").putInt("dsp_score_sent", 100).commit();
        start("de");
        // The top list is expected to hold seven rows in descending order: the two highest seed
        // scores, then P20 down to P16.
        assertEquals(List.of("Marta 3120", "Tom 1250", "P20 1200", "P19 1190", "P18 1180", "P17 1170", "P16 1160"),
                names(R.id.rvTop10));
        // Around the user, only two scores lie below 100, so the seven rows take four from above
        // Ola.
        assertEquals(List.of("P2 1020", "P1 1010", "Ania 640", "Kuba 210", "*Ola 100", "Lena 85", "Sam 30"),
                names(R.id.rvTotal));
        View marta = ((RecyclerView) activity.findViewById(R.id.rvTop10)).getChildAt(0);
        assertEquals(14, ((ImageView) marta.findViewById(R.id.ivRank)).getDrawable().getLevel());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rlLeaderboardTotal).getVisibility());

        View cover = activity.findViewById(R.id.rlLeaderboardCover);
        assertEquals(0f, cover.getTranslationX(), 0f);
        // Each tap on the total score toggles the cover between 0 and its own width.
        click(activity.findViewById(R.id.bTotalScore));
        assertEquals(cover.getLayoutParams().width, cover.getTranslationX(), 0f);
        click(activity.findViewById(R.id.bTotalScore));
        assertEquals(0f, cover.getTranslationX(), 0f);
    }

    @Test
    public void browserListsSpeaksCyclesLevelsAndRelationsAndScrollsFast() throws Exception {
        JSONObject seed = seed();
        JSONObject words = seed.getJSONObject("1_4").getJSONObject("words").getJSONObject("de");
        // Three hundred extra words for de raise the count from the seed's 73 to 373, and the fast
        // scroller is expected to show.
        for (int i = 100; i < 400; i++) words.put("word" + i + "_nn", "Wort " + i);
        Tree.reset(seed.toString());
        start("de");
        // An engine is started here because prefs turns text-to-speech off at start-up.
        TextToSpeechHelper.startEngine(null);
        idle(100);
        BrowserFragment b = openBrowser(6);
        // Opening at entry 6 still lists every word from the beginning, with "always" first.
        assertEquals(373, b.adapter.getItemCount());
        assertEquals("always", b.adapter.items.get(0).text);
        BrowserFragment.TermViewHolder buy = row(b, 9);
        assertEquals("to buy", buy.enView.getText().toString());
        assertEquals("vb", buy.posView.getText().toString());
        assertEquals("kaufen", buy.trView.getText().toString());

        // Touching a row speaks its English text.
        touch(buy.itemView, MotionEvent.ACTION_DOWN, 10, 10);
        touch(buy.itemView, MotionEvent.ACTION_UP, 10, 10);
        assertEquals("to buy", shadowOf(TextToSpeechHelper.tts).getLastSpokenText());
        int[] levels = {0, 2, 1};
        // Each press of the action button moves the level on, expected as 0, then 2, then 1, and
        // the stat swatch is recoloured to match.
        for (int level : levels) {
            buy.actionButton.performClick();
            assertEquals(level, b.adapter.items.get(9).review.level);
            assertEquals(Word.ReviewState.levelColors[level], ((ColorDrawable) buy.statView.getBackground()).getColor());
        }

        TextView sort = activity.findViewById(R.id.bSort);
        List<String> labels = new ArrayList<>();
        // Seven presses cycle through the six relation sorts and back to translation; after the
        // first press, antonym, row 3's third column reads "hot".
        for (int i = 0; i < 7; i++) {
            click(sort);
            labels.add(sort.getText().toString());
            if (i == 0) assertEquals("hot", row(b, 3).trView.getText().toString());
        }
        assertEquals(List.of("antonym", "kind of", "made of", "part of", "similar to", "used for", "translation"), labels);
        assertEquals(373, b.adapter.getItemCount());

        FastScroller scroller = activity.findViewById(R.id.fastscroller);
        assertEquals(View.VISIBLE, scroller.getVisibility());
        // A tap halfway down the scroller jumps the list to position 186, half of 373 rounded
        // down. The handle then shows that item's first letter and sits below the top third.
        touch(scroller, MotionEvent.ACTION_DOWN, 5, scroller.getHeight() / 2f);
        touch(scroller, MotionEvent.ACTION_UP, 5, scroller.getHeight() / 2f);
        idle(500);
        int first = b.recyclerView.getChildViewHolder(b.recyclerView.getChildAt(0)).getAdapterPosition();
        assertEquals(186, first);
        assertEquals(b.adapter.items.get(first).text.substring(0, 1), ((TextView) scroller.handleView).getText().toString());
        assertTrue(scroller.handleView.getY() > scroller.getHeight() / 3f);
    }

    @Test
    public void reportDialogWritesTheReportOnYesOnly() {
        start("de");
        BrowserFragment b = openBrowser(6);
        BrowserFragment.TermViewHolder big = row(b, 6);
        touch(big.contentView, MotionEvent.ACTION_DOWN, 10, 10);
        click(big.reportButton);
        DialogFragment report = fragment(ReportDialog.TAG);
        assertEquals("big", text(report.getDialog().getWindow().getDecorView(), R.id.tvTermEn));
        // No closes the dialog and writes nothing, so the report path stays null; Yes writes true
        // at that path.
        click(report.getDialog().findViewById(R.id.bNoItsOk));
        assertNull(fragment(ReportDialog.TAG));
        String path = "users/" + UserData.getInstance().userKey + "/reported/de/big_aj";
        assertNull(db(path));

        click(big.reportButton);
        report = fragment(ReportDialog.TAG);
        click(report.getDialog().findViewById(R.id.bYesItsWrong));
        assertNull(fragment(ReportDialog.TAG));
        assertEquals(true, db(path));
    }

    @Test
    public void aboutShowsThePageMailsRatesAndHidesRatingAfterACrash() {
        start("de");
        menu(R.id.toolbar, R.id.miAbout);
        AboutFragment about = fragment(AboutFragment.TAG);
        // The about page's HTML is taken from the WebView shadow's last loadDataWithBaseURL call;
        // the APP_NAME placeholder must already be replaced.
        String page = shadowOf((WebView) about.view.findViewById(R.id.wvContent)).getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("<h4><b>Vocab Trainer 1.4</b>"));
        assertTrue(page.contains("Vocab Trainer helps") && !page.contains("APP_NAME"));

        menu(R.id.toolbar, R.id.miEmailUs);
        // The started intent carries the mail intent as its EXTRA_INTENT, a SENDTO with a mailto
        // address.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        // With activity checking on, an intent that no registered activity handles fails to start,
        // and the app shows a toast instead.
        shadowOf(activity.getApplication()).checkActivities(true);
        menu(R.id.toolbar, R.id.miEmailUs);
        assertEquals("No email app found.", ShadowToast.getTextOfLatestToast());
        shadowOf(activity.getApplication()).checkActivities(false);
        menu(R.id.toolbar, R.id.miRateIt);
        assertEquals(VocabApplication.getStoreUri(), shadowOf(activity).getNextStartedActivity().getData());

        // With the crash flag set, reopening About hides the Rate item.
        edit().putBoolean("dsp_app_crashed", true).commit();
        activity.onBackPressed();
        idle(1000);
        menu(R.id.toolbar, R.id.miAbout);
        assertFalse(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.miRateIt).isVisible());
    }

    @Test
    public void filterHidesWordsAfterOkKeepsAGroupAndCancelKeepsTheStoredFilter() {
        prefs("de");
        // Cleared after prefs so that the filter dialog appears on this start.
        edit().putBoolean("dsp_news_filter_shown", false).commit();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle(3000);
        DialogFragment filter = fragment(FilterDialog.TAG);
        // Clicks toggle the boxes: the first clears the cbPos group, and the second checks cbPosNn
        // alone. The filter is stored as PosNn, leaving 48 words.
        click(filter.getDialog().findViewById(R.id.cbPos));
        click(filter.getDialog().findViewById(R.id.cbPosNn));
        click(((AlertDialog) filter.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("PosNn", VocabApplication.getStringPref("dsp_trm_flt", ""));
        StatMosaicSplit m = activity.findViewById(R.id.vStatMosaic);
        assertEquals(48, m.colorMap.size());
        assertEquals(48, WordRepository.getInstance().getWords().size());
        assertEquals(48, openBrowser(0).adapter.getItemCount());
        activity.onBackPressed();
        idle(1000);

        menu(R.id.toolbar, R.id.miSettings);
        ListView list = ((SettingsFragment) fragment(SettingsFragment.TAG)).getView().findViewById(android.R.id.list);
        // Finds the filters preference row by its key and clicks it, which opens the dialog from
        // settings.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Preference && "pref_key_filters".equals(((Preference) item).getKey())) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        idle(1000);
        filter = fragment(FilterDialog.TAG);
        int[] rest = {R.id.cbPosVb, R.id.cbPosAj, R.id.cbPosAv, R.id.cbPosOt};
        // Checking the other four boxes checks the whole group again, so the filter text drops
        // Pos. Cancel then keeps the stored PosNn and its 48 words.
        for (int id : rest) click(filter.getDialog().findViewById(id));
        assertTrue(((CheckBox) filter.getDialog().findViewById(R.id.cbPos)).isChecked());
        assertTrue(((CheckBox) filter.getDialog().findViewById(R.id.cbPosNn)).isChecked());
        assertFalse(((FilterDialog) filter).filterText.contains("Pos"));
        click(((AlertDialog) filter.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE));
        assertEquals("PosNn", VocabApplication.getStringPref("dsp_trm_flt", ""));
        assertEquals(48, WordRepository.getInstance().getWords().size());
    }
}
