/*
 * Holds one vocabulary entry and its spaced-repetition progress. A word is built from a key (text,
 * one separator character, a two-letter part-of-speech code) and a definition. Definitions and
 * relations marked with '#' are decoded on first use, and the formatted texts are cached.
 * ReviewState packs timestamp, level and score into seven Base64-encoded bytes. These are stored
 * in WordRepository.progressPrefs under the key and, when sync is on, in the database under
 * "usync". Static initializers read VocabApplication.appContext, so it must be set before the
 * class is first used.
 */
package app.vocab.ui;

import android.text.Html;
import android.text.SpannedString;
import android.util.Base64;

import com.fenlenix.vocab.R;

import app.vocab.util.StringUtils;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ServerValue;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Word {
  /**
   * Read once when the class loads, so later changes to the preference don't reach it.
   */
  public static boolean prefixesEnabled =  // Set by the setting in preference manager.
      VocabApplication.getBooleanPref(
          VocabApplication.appContext.getString(R.string.pref_key_english_prefixes), true);

  public static Map<String, String> posLabels;

  /**
   * Maps each code to itself, except the mixed codes ax, dx and xx, which all map to "∴".
   */
  public static final Map<String, String> posCodes; static {
    Map<String, String> tempCodes = new HashMap<>();
    tempCodes.put("aj", "aj");
    tempCodes.put("av", "av");
    tempCodes.put("cj", "cj");
    tempCodes.put("de", "de");
    tempCodes.put("xp", "xp");
    tempCodes.put("ij", "ij");
    tempCodes.put("nn", "nn");
    tempCodes.put("nr", "nr");
    tempCodes.put("pe", "pe");
    tempCodes.put("po", "po");
    tempCodes.put("pv", "pv");
    tempCodes.put("vb", "vb");

    // Multiple parts of speech match this tag.
    tempCodes.put("ax", "∴");
    tempCodes.put("dx", "∴");
    tempCodes.put("xx", "∴");
    posCodes = Collections.unmodifiableMap(tempCodes);
  }

  // Means of connecting words - general descriptions of their relationships.
  public static TreeMap<String, String> relationDescriptions = new TreeMap<>();
  /**
   * Only an:, kof:, mof:, pof:, sim: and ufo: have labels. kor:, mor:, por: and ufr: have
   * descriptions and colors but no label.
   */
  public static TreeMap<String, String> relationLabels = new TreeMap<>();
  public static HashMap<String, Integer> relationColors = new HashMap<>();

  static {
    // These keys also serve as the markers getRelatedWords looks for in relation data.
    relationDescriptions.put("an:", "is <b>antonym</b> of");
    relationDescriptions.put("kof:", "is <b>kind</b> of");
    relationDescriptions.put("kor:", "is <b>kind</b> of");
    relationDescriptions.put("mof:", "is <b>made</b> of");
    relationDescriptions.put("mor:", "is <b>made</b> of");
    relationDescriptions.put("pof:", "is <b>part</b> of");
    relationDescriptions.put("por:", "is <b>part</b> of");
    relationDescriptions.put("sim:", "is <b>synonym</b> of, <b>similar</b> to");
    relationDescriptions.put("ufo:", "is <b>used</b> for");
    relationDescriptions.put("ufr:", "is <b>used</b> for");

    relationLabels.put("an:", "antonym");
    relationLabels.put("kof:", "kind of");
    relationLabels.put("mof:", "made of");
    relationLabels.put("pof:", "part of");
    relationLabels.put("sim:", "similar to");
    relationLabels.put("ufo:", "used for");

    relationColors.put("an:", R.color.red_6);
    relationColors.put("kof:", R.color.purple_6);
    relationColors.put("kor:", R.color.purple_6);
    relationColors.put("mof:", R.color.blue_6);
    relationColors.put("mor:", R.color.blue_6);
    relationColors.put("pof:", R.color.blue_6);
    relationColors.put("por:", R.color.blue_6);
    relationColors.put("sim:", R.color.green_6);
    relationColors.put("ufo:", R.color.yellow_6);
    relationColors.put("ufr:", R.color.yellow_6);
  }

  public static class ReviewState {
    public int score;
    public int level;
    // Time at which the word level was last changed (in seconds).
    public int timestamp;
    public String encoded;

    // Wait intervals relative to the last time the word was reviewed in seconds.
    public static int[] intervalSeconds = {
        0, 0, -3600, 3600 * 6, 3600 * 24, 3600 * 24 * 3, 3600 * 24 * 9, 3600 * 24 * 21,
        3600 * 24 * 51, 180 * 86400 };

    public static int colorForLevel(int level) {
      // Levels 10 and up give 0 here. getLevelColor has no such check and needs a level from 0 to
      // 9.
      return level < 10 ? levelColors[level] : 0;
    }

    /**
     * Levels 0 to 2 take their colors from resources, and levels 3 to 9 use fixed ARGB values.
     */
    public static int[] levelColors = { // Color for each level.
        VocabApplication.appContext.getResources().getColor(R.color.gray),
        VocabApplication.appContext.getResources().getColor(R.color.gray_6),
        VocabApplication.appContext.getResources().getColor(R.color.blue_6),
        0xFFFF4444,
        0xFFFF7C34,
        0xFFFFB125,
        0xFFEBC01A,
        0xFFCFC412,
        0xFFBCC809,
        0xFF99CC00
    };

    public static Comparator<Word> wordOrder = new Comparator<Word>() {
      @Override
      public int compare(Word w1, Word w2) {
        return w1.text.compareToIgnoreCase(w2.text);
      }
    };

    public int getLevelColor() {
      return levelColors[level];
    }

    public int getNextReviewTime() {
      if (VocabApplication.reviewPrompted) {
        // Level 0 or 1 is due at once. With reviewPrompted the interval is divided by 3600, so
        // level 4 adds 86400 / 3600 = 24. Otherwise it is divided by learningIntensity, so level 4
        // at intensity 2 adds 43200. Level 2's negative interval places its due time before the
        // timestamp.
        return level <= 1 ? 0 : timestamp + intervalSeconds[level] / 3600;
      } else {
        return level <= 1 ? 0 : timestamp + (int)(intervalSeconds[level] /
            VocabApplication.learningIntensity);
      }
    }

    /**
     * Encodes the state, stores it locally and syncs it when sync is enabled.
     */
    public void save(String text) {
      // Layout is 4 bytes of timestamp, 1 of level and 2 of score, big-endian. Only the low 8 and
      // 16 bits of level and score are kept. Seven bytes give ten characters without padding.
      ByteBuffer buffer = ByteBuffer.allocate(7);
      buffer.putInt(timestamp);
      buffer.put((byte)(level&0xFF));
      buffer.putShort((short)(score&0xFFFF));
      encoded = Base64.encodeToString(buffer.array(), Base64.NO_WRAP | Base64.NO_PADDING);
      // The argument is the preference key, so callers pass the word key for the constructor to
      // find the state again.
      WordRepository.progressPrefs.edit().putString(text, encoded).apply();
      if (UserData.getInstance().isSyncEnabled() && !VocabApplication.debugLogging) {
        DatabaseReference query = DatabaseProvider.createQuery().child("usync");
        String uid = UserData.getInstance().getUid();
        query.child(uid).child(text).setValue(encoded);
        query.child("_timestamps").child(uid).setValue(ServerValue.TIMESTAMP);
      }
    }

    public ReviewState(String encoded) {
      this.encoded = encoded;
      // Random states for debugging.
      if (VocabApplication.debugLogging) {
        level = 1;
        float p[] = {0.37f, 0.11f, 0.003f, 0, 0.02f, 0.025f, 0.011f, 0.007f, 0.003f, 0.02f};
        for (int i = 1; i < 10; i++) p[i] += p[i - 1];
        float r = StringUtils.random.nextFloat() * p[9];
        // Each pass where the cumulative weight is below r sets the timestamp to (i / 2) days
        // before server time. If the first weight already covers r, the timestamp stays 0.
        for (int i = 0; p[i] < r && i < 9; i++)
          timestamp = UserData.getInstance().getServerTime() - Math.max(0, (i / 2) * 24 * 3600);
        p = new float[]{0.07f, 0.55f, 0.008f, 0.013f, 0.022f, 0.022f, 0.017f, 0.017f, 0.014f, 0.013f};
        for (int i = 1; i < 10; i++) p[i] += p[i - 1];
        r = StringUtils.random.nextFloat() * p[9];
        // Takes the first level whose cumulative weight reaches r, capped at 9.
        for (level = 0; p[level] < r && level < 9; level++) ;
        score = StringUtils.random.nextInt(10);
      } else {
        // An empty string means no saved progress: level 1, with score and timestamp 0.
        if (!encoded.isEmpty()) {
          ByteBuffer buffer = ByteBuffer.wrap(
              Base64.decode(encoded, Base64.NO_WRAP | Base64.NO_PADDING));
          timestamp = buffer.getInt();
          // Level and score are read back as signed values, so only levels up to 127 and scores up
          // to 32767 come back unchanged.
          level = buffer.get();
          score = buffer.getShort();
        } else {
          level = 1;
        }
      }
    }
  }

  public double weight = 0.5;  // Used for word selection.
  public ReviewState review;  // Backed by an encoded representation for storage.
  public String text;
  public String posCode;
  public String relationsRaw;
  public String key;
  public String definition;
  public SpannedString formattedDefinition;
  public SpannedString displayText;

  public Word(String key, String definition) { // Key contains the word and its part of speech code.
    this.key = key;
    // E.g. key "look_up_pv" gives text "look up" and posCode "pv". The key needs at least three
    // characters.
    this.text = key.substring(0, key.length() - 3).replace('_', ' ');
    this.definition = definition;
    this.posCode = key.substring(key.length() - 2);
    String savedState = WordRepository.progressPrefs.getString(this.key, "");
    review = new ReviewState(savedState);
  }

  public final String getDefinition() { // Definitions starting with '#' are encoded.
    // The decoded text replaces the field, so decoding runs only once. An empty definition throws
    // here.
    if (this.definition.charAt(0) == '#') {
      this.definition = StringUtils.decode(this.definition.substring(1));
    }
    return this.definition;
  }

  public final String getRelations() {
    // Decodes once, like getDefinition, but returns null or empty relations as they are.
    if (relationsRaw != null && !relationsRaw.isEmpty() && relationsRaw.charAt(0) == '#') {
      relationsRaw = StringUtils.decode(relationsRaw.substring(1));
    }
    return relationsRaw;
  }

  public boolean sameWordAs(Word word) {
    // Compares text only, so the same text under two part-of-speech codes counts as one word.
    return text.equals(word.text);
  }

  public CharSequence getFormattedDefinition() {
    if (WordRepository.isRomanceLanguage) {
      // Built on the first call and cached, so later changes to the language or to
      // isRomanceLanguage don't rebuild it.
      if (formattedDefinition == null) {
        String d = getDefinition();
        if (d.contains("[")) {
          // Bracketed articles are dropped for German, other bracketed parts shown in silver.
          if (WordRepository.getLanguage().equals("de")) {
            // In this branch, bracketed text other than the three articles stays as written.
            d = getDefinition().
                replace("[das] ", "").replace("[die] ", "").replace("[der] ", "");
            formattedDefinition = new SpannedString(Html.fromHtml("<i>" + d + "</i>"));
          } else {
            d = getDefinition().replace("[", "<font color='silver'>").replace("]", "</font>");
            formattedDefinition = new SpannedString(Html.fromHtml("<i>" + d + "</i>"));
          }
        } else {
          formattedDefinition = new SpannedString(Html.fromHtml("<i>" + d + "</i>"));
        }
      }
      return formattedDefinition;
    } else {
      if (formattedDefinition == null) {
        formattedDefinition = new SpannedString(
            Html.fromHtml("<i>" + getDefinition() + "</i>"));
      }
      return formattedDefinition;
    }
  }

  public CharSequence getDisplayText() {
    // Verbs (vb) and phrasal verbs (pv) get a cached silver "to " before the text, and other words
    // return plain text.
    if (prefixesEnabled && (posCode.charAt(0) == 'v' && posCode.charAt(1) == 'b' ||
        posCode.charAt(0) == 'p' && posCode.charAt(1) == 'v')) {
      if (displayText == null) {
        displayText = new SpannedString(
            Html.fromHtml("<font color='silver'>to </font>" + text));
      }
      return displayText;
    } else {
      return text;
    }
  }

  public boolean isInReview() {return review.level >= 2 && review.level <= 9;}

  public String getPosLabel() {
    // Part of speech labels, built once.
    if (posLabels == null) {
      Map<String, String> tempLabels = new HashMap<>();
      tempLabels.put("aj", "Adjective • " + VocabApplication.appContext.getString(R.string.pos_adjective));
      tempLabels.put("av", "Adverb • " + VocabApplication.appContext.getString(R.string.pos_adverb));
      tempLabels.put("cj", "Conjunction • " + VocabApplication.appContext.getString(R.string.pos_conjunction));
      tempLabels.put("de", "Determiner • " + VocabApplication.appContext.getString(R.string.pos_determiner));
      tempLabels.put("xp", "Expression • " + VocabApplication.appContext.getString(R.string.pos_expression));
      tempLabels.put("ij", "Interjection • " + VocabApplication.appContext.getString(R.string.pos_interjection));
      tempLabels.put("nn", "Noun • " + VocabApplication.appContext.getString(R.string.pos_noun));
      tempLabels.put("nr", "Number • " + VocabApplication.appContext.getString(R.string.pos_number));
      tempLabels.put("pe", "Preposition • " + VocabApplication.appContext.getString(R.string.pos_preposition));
      tempLabels.put("po", "Pronoun • " + VocabApplication.appContext.getString(R.string.pos_pronoun));
      tempLabels.put("pv", "Phrasal verb • " + VocabApplication.appContext.getString(R.string.pos_phrasal_verb));
      tempLabels.put("vb", "Verb • " + VocabApplication.appContext.getString(R.string.pos_verb));
      tempLabels.put("ax", "(mixed) • ∴");
      tempLabels.put("dx", "(mixed) • ∴");
      posLabels = Collections.unmodifiableMap(tempLabels);
    }
    // Codes with no label, such as "xx", give null.
    return posLabels.get(posCode);
  }

  public TreeMap<String, List<Word>> getRelatedWords() {
    String data;
    String sep = "\\s+";
    String key = "";
    if (((data = getRelations()) == null || data.isEmpty()))
      return null;
    TreeMap<String, List<Word>> relatedMap = new TreeMap<>();
    // Splits on whitespace. A relation marker sets the group for the word keys after it, so "kof:
    // cat_nn dog_nn sim: pet_nn" puts cat and dog under "kof:" and pet under "sim:". Keys before
    // any marker go under "", and keys the repository doesn't know are dropped. The local key
    // shadows the field.
    for (String s : data.split(sep)) {
      if (relationDescriptions.keySet().contains(s)) {
        key = s;
        continue;
      }
      Word word = WordRepository.getInstance().getWord(s);
      if (word != null) {
        if (relatedMap.containsKey(key))
          relatedMap.get(key).add(word);
        else {
          ArrayList<Word> list = new ArrayList<>();
          list.add(word);
          relatedMap.put(key, list);
        }
      }
    }
    return relatedMap;
  }

  public int getLevelColor() { return review.getLevelColor(); }
  /**
   * Levels 4 to 9 give 1 to 6 (level 5 gives 2), and lower levels give 0.
   */
  public int getIntervalLevel() { return review.level > 3 ? review.level - 3 : 0; };
  public boolean isDueAt(int timestamp) { return isInReview() && timestamp > review.getNextReviewTime(); }

  /**
   * Applies remote state to the word if it is more recent than the local one.
   * @return true if the remote state has been applied.
   */
  public boolean applyRemoteState(String remoteState) {
    ReviewState local = this.review;
    int comparison = 0;
    // An identical encoding leaves nothing to merge. Otherwise the higher score wins, and on equal
    // scores the later timestamp wins: local score 3 at 100 against remote score 3 at 120 takes
    // the remote state. Equal score and timestamp give 0, so neither side changes even if the
    // levels differ.
    if (!local.encoded.equals(remoteState)) {
      // Base64.DEFAULT also reads the unpadded strings that save writes.
      ByteBuffer buffer = ByteBuffer.wrap(Base64.decode(remoteState, Base64.DEFAULT));
      int timestamp = buffer.getInt();
      int level = buffer.get();
      int score = buffer.getShort();
      int localScore = local.score;
      if (score > localScore || (score == localScore && timestamp > local.timestamp)) {
        local.score = score;
        local.timestamp = timestamp;
        local.level = level;
        comparison = 1;
      } else if (localScore > score || (score == localScore && local.timestamp > timestamp)) {
        comparison = -1;
      }
    }
    if (comparison == 1) { // Remote state is newer; store it.
      // save stores the merged state locally and uploads it again when sync is on.
      local.save(key);
      return true;
    }
    else if (comparison == -1) {
      // Local state is newer; push it to the server.
      if (!VocabApplication.debugLogging) {
        // Only the state is pushed here; the _timestamps entry that save writes is left as it is.
        DatabaseProvider.createQuery().child("usync").child(UserData.getInstance().getUid()).child(key)
            .setValue(local.encoded);
      }
    }
  return false;
  }

  public void setLevel(int level) {
    ReviewState local = this.review;
    String wordKey = this.key;
    local.level = level;
    // Stamped with server time, which getNextReviewTime counts from.
    local.timestamp = UserData.getInstance().getServerTime();
    local.save(wordKey);
    WordRepository repository = WordRepository.getInstance();
    int levelColor = local.getLevelColor();
    // The repository's sorted index, when present, is kept in step with the new level color.
    if(repository.sortedIndex != null) {
      repository.sortedIndex.put(wordKey, levelColor);
    }
  }
}
