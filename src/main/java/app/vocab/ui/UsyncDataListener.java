/*
 * Merges one read of the user's sync node with local progress. Remote states are applied to
 * matching local words, then each local progress entry that was not just taken from remote is
 * written back. Score, rank and a user-key flag are added when the local score is higher. Finally
 * the user's server timestamp is set and keepSynced is switched off on the node.
 */
package app.vocab.ui;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * Bulk sync listener
 */
public class UsyncDataListener implements ValueEventListener {
    /**
     * Local words keyed by word key; snapshot children with the same key are applied to these
     * words.
     */
    public final Map relations;
    public final long score;
    final public WordLoader progress;
    final public DatabaseReference usyncRef;

    public UsyncDataListener(WordLoader progress, Map words, long score, DatabaseReference usyncRef) {
        this.progress = progress;
        this.relations = words;
        this.score = score;
        this.usyncRef = usyncRef;
    }

    @Override
    public void onCancelled(DatabaseError error) {
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        // Keys whose remote state applyRemoteState accepted; they are skipped when local progress
        // is uploaded.
        HashSet<String> processed = new HashSet<>();
        long remoteScore = 0;
        for (DataSnapshot item : dataSnapshot.getChildren()) {
            String key = item.getKey();
            // Keys starting with an underscore hold metadata, not words; only the _score value
            // feeds the later comparison.
            if (key.startsWith("_")) {
                if (key.equals("_score")) {
                    remoteScore = c.c.b.m.y.z0.p.a_2.a(item.a.c_4.getValue(), Long.class).longValue();
                } else if (key.equals("_rank")) {
                    c.c.b.m.y.z0.p.a_2.a(item.a.c_4.getValue(), Double.class).doubleValue();
                }
            } else {
                if (relations.containsKey(key)) {
                    if (((Word) relations.get(key)).applyRemoteState(c.c.b.m.y.z0.p.a_2.a(item.a.c_4.getValue(), String.class))) {
                        processed.add(key);
                    }
                }
            }
        }

        double userRank = UserData.getInstance().rank;

        HashMap<String, Object> merge = new HashMap<>();
        // Every key in the progress preferences is uploaded with its stored string unless remote
        // state was just applied to it.
        for (String key : WordLoader.progressPrefs.getAll().keySet()) {
            if (processed.contains(key)) {
                continue; // already processed from remote
            }
            String rs = WordLoader.progressPrefs.getString(key, "");
            merge.put(key, rs);
        }

        // A missing _score counts as 0. With a local score of 120 against a remote 100, the update
        // writes _score 120, the user's rank, and true under "_" plus the user key; an equal or
        // higher remote score leaves these untouched.
        if (remoteScore < score) {
            merge.put("_score", score);
            merge.put("_rank", userRank);
            merge.put("_" + UserData.getInstance().userKey, true);
        }

        // All collected entries go out in one updateChildren call on the user's node.
        usyncRef.updateChildren(merge);
        progress.dbRoot.child("usync").child("_timestamps").child(UserData.getInstance().getUid()).setValue(ServerValue.TIMESTAMP);
        usyncRef.keepSynced(false);
    }


}
