/*
 * Manages the realtime-database listeners for one user's word data. The constructor points the
 * static progress preferences at the "progress" file, obtains the database root and starts a
 * DbSyncListener on the info node. dataListener applies remote word states and underscore-prefixed
 * metadata (nickname, rank, relation score), debouncing a repository refresh. removeListeners
 * detaches whichever listeners are set. lastSyncTime throttles the bulk sync started from the
 * settings screen.
 */
package app.vocab.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

public class WordLoader {
    /**
     * Static, so each new WordLoader reassigns it; UsyncDataListener reads it directly to upload
     * local progress.
     */
    public static SharedPreferences progressPrefs;
    public ValueEventListener listener;
    public ValueEventListener wordsListener;
    public ValueEventListener ranksListener;
    public ValueEventListener relationsListener;
    public Handler handler = new Handler();
    public DatabaseReference dbRoot;
    public DatabaseReference registration;

    public WordLoader(SyncOwner owner, String uid) {
        progressPrefs = VocabApplication.appContext.getSharedPreferences("progress", Context.MODE_PRIVATE);
        dbRoot = DatabaseProvider.createQuery();
        this.uid = uid;
        listener = new DbSyncListener(this, owner, uid);
        dbRoot.child("info").addValueEventListener(listener);
    }

    public ChildEventListener dataListener = new ChildEventListener() {
        public void a(DataSnapshot dataSnapshot) {
            String key = dataSnapshot.getKey();
            WordRepository allWords = WordRepository.getInstance();
            Word word = allWords.getWord(key);
            boolean remerge = false;

            if (word != null) {
                // The repository refresh is scheduled only when applyRemoteState returns true.
                remerge = word.applyRemoteState(c.c.b.m.y.z0.p.a_2.a(dataSnapshot.a.c_4.getValue(), String.class));
                if (remerge) {
                    // Each accepted remote state cancels the pending refresh and restarts a
                    // 3-second timer, so a burst of changes produces one refresh, 3 s after the
                    // last change.
                    handler.removeCallbacks(updateRunnable);
                    handler.postDelayed(updateRunnable, 3000L);
                }
            } else {
                // Keys that match no word and lack an underscore prefix are ignored.
                if (key.startsWith("_")){
                    if (key.equals("_nickname")){
                        String nickname = c.c.b.m.y.z0.p.a_2.a(dataSnapshot.a.c_4.getValue(), String.class);
                        if (nickname != null) {
                            UserData.getInstance().setNickname(nickname);
                        }
                    } else if (key.equals("_rank")){
                        double rank = c.c.b.m.y.z0.p.a_2.a(dataSnapshot.a.c_4.getValue(), Double.class).doubleValue();
                        // The rank is narrowed to float and kept both in UserData and in the
                        // default preferences under "user_rank".
                        float userRank = UserData.getInstance().rank = (float) rank;
                        PreferenceManager.getDefaultSharedPreferences(VocabApplication.appContext).edit().putFloat("user_rank", userRank).apply();
                    } else if (key.equals("_rel_score")){
                        int remoteRelScore = c.c.b.m.y.z0.p.a_2.a(dataSnapshot.a.c_4.getValue(), Integer.class).intValue();
                        int localRelScore = UserData.loadRelRank();
                        // Only the difference is added to the repository count; for example, local
                        // 10 and remote 14 add 4, and equal values change nothing.
                        if (remoteRelScore != localRelScore) {
                            UserData.saveRelRank(remoteRelScore);
                            WordRepository.getInstance().addCount(remoteRelScore - localRelScore);
                        }
                    }
                }
            }
        }

        // Clears the repository's cached sort index and total so they are recomputed, uploads the
        // score, then posts a TermsRefresher 2 s later on the repository's handler.
        public Runnable updateRunnable = new Runnable() {
            @Override public void run() {
                WordRepository allWords = WordRepository.getInstance();
                allWords.sortedIndex = null;
                allWords.cachedTotal = null;
                UserData.getInstance().uploadScore();
                allWords.handler.postDelayed(new TermsRefresher(allWords), 2000L);
            }
        };

    };

    /**
     * Set by the settings screen just before it starts a bulk sync; it stays 0 until then, so the
     * age check passes for the first sync.
     */
    public long lastSyncTime;

    public interface SyncOwner {
    }

    /**
     * Each of the four value listeners is removed from the path it belongs to and its field is
     * nulled, so a repeated call skips them.
     */
    public void removeListeners() {
        if (listener != null) {
            dbRoot.child("info").removeEventListener(listener);
            listener = null;
        }
        if (wordsListener != null) {
            dbRoot.child("words").child(uid).removeEventListener(wordsListener);
            wordsListener = null;
        }
        if (ranksListener != null) {
            dbRoot.child("ranks").child(uid).removeEventListener(ranksListener);
            ranksListener = null;
        }
        if (relationsListener != null) {
            dbRoot.child("relations").removeEventListener(relationsListener);
            relationsListener = null;
        }
        // dataListener is detached only when a registration query is set.
        Query query = registration;
        if (query != null) {
            query.removeEventListener(dataListener);
            dataListener = null;
        }
    }

    public String uid;

}
