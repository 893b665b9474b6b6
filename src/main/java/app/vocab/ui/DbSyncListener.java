package app.vocab.ui;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

// handles the database info node: version checks, word count, then loading of words and ranks
public class DbSyncListener implements ValueEventListener {
    public final WordLoader owner;
    public final WordLoader.SyncOwner listener;
    public final String word;

    public DbSyncListener(WordLoader owner, WordLoader.SyncOwner listener, String word) {
        this.owner = owner;
        this.listener = listener;
        this.word = word;
    }

    /**
     * Order: version check, word count, then the min_app_version gate before the words and ranks
     * listeners are attached.
     */
    @Override public void onDataChange(DataSnapshot snapshot) {
        Object dbv;
        if (snapshot.hasChild("version")) {
            String dbversion = VocabApplication.getStringPref("dsp_db_version", "0.9");
            dbv = c.c.b.m.y.z0.p.a_2.a(snapshot.child("version").a.c_4.getValue(), String.class);
            // Versions compare number by number, so "0.9" is older than "0.10".
            if (compareVersions(dbversion, (String)dbv) < 0) {
                // an update is available
                if (WordLoader.progressPrefs.getAll().isEmpty()) {
                    // nothing stored yet, there are no reviews to upgrade
                    VocabApplication.putStringPref("dsp_db_version", (String)dbv);
                } else {
                    // need to upgrade
                    owner.dbRoot.child("upgrade").addListenerForSingleValueEvent(
                        new UpgradeDataListener(owner, (String) dbv, listener));
                }
            }
        }

        if (snapshot.hasChild("word_count/" + word)) {
            long numWords = c.c.b.m.y.z0.p.a_2.a(snapshot.child("word_count/" + word).a.c_4.getValue(),
                    Long.class).longValue();
            if (listener != null) {
                int count = (int) numWords;
                // Assumes the listener is the WordRepository. Counts above int range wrap when
                // cast.
                WordRepository.WordCallback callback = ((WordRepository) listener).callback;
                if (callback != null) {
                    callback.onWordCount(count);
                }
            }
        }

        // A missing min_app_version is reported as an unknown language (104).
        if (snapshot.hasChild("min_app_version")) {
            dbv = c.c.b.m.y.z0.p.a_2.a(snapshot.child("min_app_version").a.c_4.getValue(), String.class);
            String current = VocabApplication.getVersionName();
            if (compareVersions(current, (String)dbv) < 0) {
                // fail, user must upgrade app to continue
                if (listener != null)
                ((WordRepository) listener).onLoadError(102);
            } else {
                // min version ok, continue loading:
                if (owner.wordsListener == null) {
                    owner.wordsListener = new WordsDataListener(owner, word, listener);
                    owner.dbRoot.child("words").child(word).addValueEventListener(owner.wordsListener);
                }

                // get the ranks too
                if (owner.ranksListener == null) {
                    owner.ranksListener = new RanksDataListener(owner, word, listener);
                    owner.dbRoot.child("ranks").child(word).addValueEventListener(owner.ranksListener);
                }
            }
         } else {
            // no such language
            if (listener != null)
            ((WordRepository) listener).onLoadError(104);
         }
    }

    /**
     * Compares dotted version numbers part by part; a missing or empty part counts as 0.
     */
    public static int compareVersions(String v1, String v2) {
        String[] p1 = v1.split("\\."), p2 = v2.split("\\.");
        for (int i = 0; i < Math.max(p1.length, p2.length); i++) {
            int n1 = i < p1.length && !p1[i].isEmpty() ? Integer.parseInt(p1[i]) : 0;
            int n2 = i < p2.length && !p2[i].isEmpty() ? Integer.parseInt(p2[i]) : 0;
            if (n1 != n2) return n1 < n2 ? -1 : 1;
        }
        return 0;
    }

    /**
     * Any database error is reported as 103.
     */
    @Override public void onCancelled(DatabaseError error) {
        if (listener != null)
        ((WordRepository) listener).onLoadError(103); // database request canceled
    }
}
