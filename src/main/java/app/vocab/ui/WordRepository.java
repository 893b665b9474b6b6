/*
 * Keeps the vocabulary for the current language in a lazily created singleton Observable. load()
 * creates a WordLoader that is handed this repository, and applyRates and applyNotes copy loaded
 * rates and notes onto the words in allWords. applyFilters derives filteredWords, which getWords,
 * wordsUpToLevel, getSortedIndex and countDueAt read. sortedIndex and cachedTotal are caches that
 * applyFilters and reset clear before notifying observers with CHANGE_ID. Load errors go to the
 * stored WordCallback, and syncWithServer attaches or detaches the loader's listener on the
 * signed-in user's sync node.
 */
package app.vocab.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import app.vocab.util.StringUtils;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.TreeMap;

public class WordRepository extends Observable
        implements WordLoader.SyncOwner {

    public static final String TAG = WordRepository.class.getSimpleName();
    /**
     * Passed as the argument to every notifyObservers call here, so observers can tell these
     * updates apart.
     */
    public static final Integer CHANGE_ID = 2001;

    /**
     * Returns a read-only view of the map current at the time of the call; applyFilters replaces
     * filteredWords with a new map, so a view held across a filter change keeps showing the old
     * set.
     */
    public Map<String, Word> getWords() {
        // only the words that pass the display filters
        // mustn't be null even if the loader is still busy
        return Collections.unmodifiableMap(filteredWords);
    }

    /**
     * Computed once and reused until applyFilters or reset clears it; addCount adjusts it in
     * place.
     */
    public int getWordCount() {
        if (cachedTotal == null) {
            cachedTotal = computeTotal();
        }

        return cachedTotal;
    }

    public static WordRepository getInstance() {
        if (instance == null) {
            instance = new WordRepository();
        }

        return instance;
    }

    public static String getLanguage() {
        return getInstance().language;
    }

    /**
     * Handles three cases. With no instance yet, one is created and loads. If the instance has no
     * words yet or holds another language, it reloads. Otherwise the words are already present and
     * onLoaded is called at once, without going through load().
     */
    public static void loadLanguage(WordCallback listener, String lang) {
        if (lang.isEmpty()) VocabApplication.logNoOp(TAG, "lang empty", "v");

        WordRepository r = instance;
        if (r == null) {
            instance = new WordRepository();
            instance.load(listener, lang);
        } else if (r.allWords.isEmpty() || !lang.equals(getInstance().language)) {
            // data still loading, or language has changed
            getInstance().load(listener, lang);
        } else {
            // data preloaded
            if (listener != null) listener.onLoaded();
        }
    }

    /**
     * The callback is replaced on every call, but a new loader is made only when there is none or
     * the language changes, so a repeat call for the same language while loading only redirects
     * results.
     */
    public final void load(WordCallback listener, String lang) {
        callback = listener;
        if (loader == null || !lang.equals(language)) {
            isRomanceLanguage = Arrays.asList("de", "es", "fr", "it", "pt").contains(lang);
            language = lang;
            if (loader != null) {
                // The old loader's listeners are removed first, so it can no longer deliver data
                // for the previous language.
                loader.removeListeners();
            }

            loader = new WordLoader(this, language);
        }
    }

    public interface WordCallback {
        void onLoaded();

        void onLoadError(int msgNo);

        void onWordCount(int numWords);
    }

    // nothing much to do here but forward:
    public void onLoadError(int msgId) {
        if (callback != null) callback.onLoadError(msgId);

        // With no loader, the next load() starts again even for the same language; the dropped
        // loader's listeners are removed first.
        if (loader != null) loader.removeListeners();
        loader = null; // allow retry
    }

    public static WordRepository instance;
    /**
     * Static and shared; each constructor call reopens the "progress" preferences, which reset()
     * clears.
     */
    public static SharedPreferences progressPrefs;
    public static boolean isRomanceLanguage;

    public String language;
    public WordCallback callback;
    /**
     * Every loaded word by key; filteredWords starts as a copy of it and loses the words the
     * display filters remove.
     */
    public TreeMap<String, Word> allWords = new TreeMap<>();
    public TreeMap<String, Word> filteredWords = new TreeMap<>();
    public HashMap<String, Double> rates = new HashMap<>();
    public HashMap<String, String> notes = new HashMap<>();
    public Handler handler = new Handler();

    /**
     * Both are lazy caches; null means they are rebuilt on next use.
     */
    public TreeMap<String, Integer> sortedIndex;
    public Integer cachedTotal;

    // helper for ordering strings regardless of case
    public final Comparator<String> ignoreCaseComparator =
        new Comparator<String>() {
            @Override public int compare(String s1, String s2) {
                return s1.compareToIgnoreCase(s2);
            }
        };

    /**
     * Opening the progress preferences needs VocabApplication.appContext to be set before the
     * first instance is made.
     */
    public WordRepository() {
        progressPrefs = VocabApplication.appContext.getSharedPreferences(
                "progress", Context.MODE_PRIVATE);
        language = VocabApplication.getSavedLanguage();
    }

    // filter for displayed words
    public void applyFilters() {
        // Each code present in the preference string hides a group: L1 to L3 by rate band, and
        // PosNn, PosVb, PosAj, PosAv and PosOt by the key's two-letter suffix. InTr lets the
        // filters also hide words that are in review.
        String filters = VocabApplication.getStringPref("dsp_trm_flt", "");
        boolean l1  = filters.contains("L1");
        boolean l2  = filters.contains("L2");
        boolean l3  = filters.contains("L3");
        boolean nn  = filters.contains("PosNn");
        boolean vb  = filters.contains("PosVb");
        boolean aj  = filters.contains("PosAj");
        boolean av  = filters.contains("PosAv");
        boolean ot  = filters.contains("PosOt");
        boolean tr  = filters.contains("InTr");
        List<String> otherCodes = Arrays.asList("ax", "cj", "de", "dx", "ij", "pe", "po");

        double cut1 = 0.20, cut2 = 0.50; // placeholders in case rates aren't loaded
        // With nine rates sorted, cut1 is the element at index 3 and cut2 the one at index 6, so
        // L1 hides weights below the fourth value and L3 hides those from the seventh up.
        if (!rates.isEmpty() && (l1 || l2 || l3)) {
            // break up at 33rd, 66th percentile
            ArrayList<Double> sorted = new ArrayList<>(rates.values());
            Collections.sort(sorted);
            cut1 = sorted.get(sorted.size() / 3);
            cut2 = sorted.get(sorted.size() * 2 / 3);
        }

        filteredWords = new TreeMap<>(allWords);
        for (Word word : allWords.values()) {
            double rate = word.weight;
            // Without InTr, words in review skip every test and always stay visible.
            if (!tr && word.isInReview()) continue;

            // The chain stops at the first active filter that matches, and every branch removes
            // the word, so a word is hidden if any one active filter matches it.
            if (l1 && rate < cut1) {
                filteredWords.remove(word.key);
            } else if (l2 && rate >= cut1 && rate < cut2) {
                filteredWords.remove(word.key);
            } else if (l3 && rate >= cut2) {
                filteredWords.remove(word.key);
            } else if (nn && word.key.endsWith("nn")) {
                filteredWords.remove(word.key);
            } else if (vb && (word.key.endsWith("vb") || word.key.endsWith("pv"))) {
                filteredWords.remove(word.key);
            } else if (aj && word.key.endsWith("aj")) {
                filteredWords.remove(word.key);
            } else if (av && word.key.endsWith("av")) {
                filteredWords.remove(word.key);
            } else if (ot && otherCodes.contains(word.key.substring(word.key.length()-2))) {
                filteredWords.remove(word.key);
            }
        }

        // Both caches depend on filteredWords, so they are dropped before observers hear
        // CHANGE_ID.
        sortedIndex = null;
        cachedTotal = null;
        setChanged();
        notifyObservers(CHANGE_ID);
    }

    public ArrayList<Word> wordsUpToLevel(int maxLevel) {
        ArrayList<Word> filtered = new ArrayList<>();
        for (Word w : filteredWords.values()) {
            int level = w.review.level;
            // Levels below 2 are never included, whatever maxLevel is; maxLevel 4 gives the words
            // at levels 2, 3 and 4.
            if (level >= 2 && level <= maxLevel) {
                filtered.add(w);
            }
        }

        return filtered;
    }

    /**
     * Rates whose key is not in allWords are skipped, so this only has an effect once the words
     * are loaded; applyNotes follows the same rule for relationsRaw.
     */
    public final void applyRates() {
        // apply the loaded rates to the words
        for (HashMap.Entry<String, Double> rate : rates.entrySet()) {
            Word w = allWords.get(rate.getKey());
            if (w != null) {
                w.weight = rate.getValue();
            }
        }
    }

    public final void applyNotes() {
        for (HashMap.Entry<String, String> note : notes.entrySet()) {
            Word w = allWords.get(note.getKey());
            if (w != null) {
                w.relationsRaw = note.getValue();
            }
        }
    }

    public TreeMap<String, Integer> getSortedIndex() {
        // Rebuilt when missing or when its size no longer matches filteredWords; it maps each
        // filtered key, ordered without regard to case, to that word's level color.
        if (sortedIndex == null || sortedIndex.size() != filteredWords.size()) {
            sortedIndex = new TreeMap<>(ignoreCaseComparator);
            for (Word w : filteredWords.values()) {
                sortedIndex.put(w.key, w.getLevelColor());
            }
        }

        return sortedIndex;
    }

    /**
     * Wipes every stored review and gives each loaded word an empty ReviewState, then drops the
     * caches and notifies observers as applyFilters does.
     */
    public void reset() {
        progressPrefs.edit().clear().apply(); // remove all reviews
        // local copy too
        for (Word cleanThisUp : allWords.values()) {
            cleanThisUp.review = new Word.ReviewState("");
        }

        sortedIndex = null;
        cachedTotal = null;
        setChanged();
        notifyObservers(CHANGE_ID);
    }

    public Word getWord(String key) {
        return allWords.get(key);
    }

    // pick the word whose rate is closest to the given one among a few random samples
    public static Word pickWord(ArrayList<Word> list, int iteration, double rate) {
        // Samples iteration random positions, at most 11, and keeps the word whose weight is
        // nearest to rate: with rate 0.5 and samples 0.9 then 0.4, it picks 0.4. With iteration 0
        // the first element is returned, and the list must not be empty.
        int limit = list.size();
        int max = 11;
        int iterations = Math.min(iteration, max);
        double leastDelta = 2.0;
        int leastIx = 0;
        for (int x = 0; x < iterations; ++x) {
            int ix = StringUtils.random.nextInt(limit);
            double r = list.get(ix).weight;
            double delta = Math.abs(rate - r);
            if (delta < leastDelta) {
                leastDelta = delta;
                leastIx = ix;
            }
        }

        return list.get(leastIx);
    }

    /**
     * Adds up every word's interval level plus the stored relative rank and caps the result at
     * 999999; with debug logging on, it returns a fixed value instead.
     */
    public final int computeTotal() {
        if (VocabApplication.debugLogging) return 2389;
        if (allWords.isEmpty()) return 0;
        int total = 0;
        for (Word w : allWords.values()) {
            total += w.getIntervalLevel();
        }

        int rel = UserData.loadRelRank();

        return Math.min(999999, rel + total);
    }

    /**
     * Counts only filtered words, so words hidden by the filters are never reported as due.
     */
    public int countDueAt(int timestamp) {
        int sum = 0;
        for (Word w : filteredWords.values()) {
            if (w.isDueAt(timestamp)) ++sum;
        }

        return sum;
    }

    /**
     * Does nothing without a loader. When sync is off, it removes the listener and clears
     * registration. When signed in, it registers at most once, since a non-null registration means it is
     * already listening.
     */
    public void syncWithServer() {
        WordLoader loader = this.loader;
        if (loader != null) {
            String uid = UserData.getInstance().getUid();
            if (!VocabApplication.syncEnabled) {
                // sync turned off: stop listening
                Query query = loader.registration;
                if (query != null) {
                    query.removeEventListener(loader.dataListener);
                    loader.registration = null;
                }
            } else if (UserData.getInstance().isLoggedIn() && loader.registration == null) {
                // listen to this user's sync node
                DatabaseReference ref = loader.dbRoot.child("usync").child(uid);
                ChildEventListener syncListener = loader.dataListener;
                ref.a(new c.c.b.m.y.b_2(ref.a, syncListener, ref.getSpec()));
                // The stored reference marks the listener as attached; the sync-off branch above
                // uses it to remove loader.dataListener.
                loader.registration = ref;
            }
        }
    }

    public WordLoader loader;

    /**
     * Adds to the cached total, computing it first if needed, with the same 999999 cap as
     * computeTotal.
     */
    public void addCount(int i) {
        if (cachedTotal == null) cachedTotal = computeTotal();
        cachedTotal = Math.min(999999, cachedTotal + i);
    }

    /**
     * Lets code outside this class announce a change; setChanged must come first, because
     * Observable.notifyObservers sends nothing unless the changed flag is set.
     */
    public static void notifyChanged(WordRepository r) {
        r.setChanged();
        r.notifyObservers(CHANGE_ID);
    }

    public interface UpdateListener {
        void onChanged();
    }
}
