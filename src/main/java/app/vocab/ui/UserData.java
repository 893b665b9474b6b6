/*
 * Holds one process-wide user profile: a persistent device key, a nickname, a learning rank kept
 * as a moving average, and the Firebase auth and database handles. The constructor loads saved
 * values and starts tracking the server clock offset, and the auth listener records the signed-in
 * user and may start a word sync. recordAnswer updates the rank and writes it and an answer log
 * under users/<userKey>. computeRank turns the rank into a level and also sets the static level
 * read by isHighLevel. Synced copies go under usync/<uid> only when isSyncEnabled() holds.
 */
package app.vocab.ui;

import android.preference.PreferenceManager;

import app.vocab.util.StringUtils;

import com.fenlenix.vocab.R;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;

public class UserData {
    public static final String TAG = "h1";

    public static UserData instance;
    public String userKey;
    public String nickname;
    public FirebaseAuth auth;
    public FirebaseUser user;
    public DatabaseReference database;
    /**
     * Static and updated only by computeRank, so isHighLevel sees 0 until computeRank has run.
     */
    public static int level = 0;
    /**
     * Counts the recordAnswer calls that reach its sync check with a word level of 3 or more.
     */
    public int syncCount = 0;
    /**
     * Server clock minus device clock, in whole seconds.
     */
    public int timeOffset = 0;
    /**
     * Moved toward 1 on correct answers and toward 0 on wrong ones by recordAnswer; saved as
     * "user_rank" with a default of 0.5.
     */
    public float rank;

    // keeps the signed-in user and checks whether it is listed among the early sync keys
    public FirebaseAuth.AuthStateListener authListener = new FirebaseAuth.AuthStateListener() {
        @Override
        public void onAuthStateChanged(FirebaseAuth firebaseAuth) {
            FirebaseUser cur;
            if ((cur = firebaseAuth.f) != null) {
                user = cur;
                c.c.b.k.j0.b0 u = (c.c.b.k.j0.b0) cur;
                String uid = u.d_3.c;
                u.isAnonymous();
                // The early-key lookup repeats until one succeeds, because after either stored
                // answer the preference is no longer null.
                if (VocabApplication.getStringPref("dsp_usr_snc_is_early", null) == null) {
                    DatabaseProvider.createQuery().child("usync").child("_early_keys").child(uid).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot snapshot) {
                            snapshot.a.c_4.isEmpty();

                            if (!snapshot.a.c_4.isEmpty()) {
                                new StringBuilder().append("user found in _early_keys: ").append(snapshot.getKey())
                                        .append(" =  ").append(snapshot.getValue()).toString();
                                VocabApplication.putStringPref("dsp_usr_snc_is_early", "dsp_usr_snc_is_early");
                            } else {
                                VocabApplication.putStringPref("dsp_usr_snc_is_early", "false");
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError error) {
                            error.toException();
                        }
                    });
                }

                // This is the same user.isAnonymous() test that isLoggedIn() negates, so sync starts only
                // for a user isLoggedIn() would accept.
                if (!u.isAnonymous() && VocabApplication.syncEnabled) {
                    WordRepository.getInstance().syncWithServer();
                }

            } else {
                // Losing the user makes isLoggedIn() and isSyncEnabled() return false.
                user = null;
            }
        }
    };

    public UserData() {
        database = DatabaseProvider.createQuery();
        rank = PreferenceManager.getDefaultSharedPreferences(VocabApplication.appContext).
                getFloat("user_rank", 0.5f);

        // The device key is created once, as 10 random characters, and kept in preferences so that
        // later runs reuse it.
        userKey = VocabApplication.getStringPref("user_key", "");
        if (userKey.isEmpty()) {
            userKey = StringUtils.randomString(10);
            VocabApplication.putStringPref("user_key", userKey);
        }
        if (VocabApplication.debugLogging) {
            userKey = "yRV9fa4CucB4FdqA";
        }

        nickname = VocabApplication.getStringPref("user_nickname", "");

        auth = FirebaseAuth.getInstance();
        // listen to the server time offset
        FirebaseDatabase dbInstance = DatabaseProvider.getDatabase();
        dbInstance.a();
        // Firebase's .info/serverTimeOffset reports the estimated server-minus-local offset in
        // milliseconds.
        String childPath = ".info/serverTimeOffset";
        c.c.b.m.y.z0.o.c(childPath);
        c.c.b.m.y.m path = new c.c.b.m.y.m(childPath);
        Query refTest = new DatabaseReference(dbInstance.c_4, path);

        ValueEventListener uToStream = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                double d = c.c.b.m.y.z0.p.a_2.a(snapshot.a.c_4.getValue(), Double.class).doubleValue();
                // Milliseconds become seconds, truncated toward zero, e.g. 2,750 ms becomes 2.
                timeOffset = (int) (d / 1000);
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        };
        c.c.b.m.y.t0 registration = new c.c.b.m.y.t0(refTest.a, uToStream, refTest.getSpec());
        refTest.a(registration);
    }

    /**
     * Created on the first call; later calls return the same instance.
     */
    public static UserData getInstance() {
        if (instance == null) {
            instance = new UserData();
        }
        return instance;
    }

    // the stored value is XOR-masked
    public static int loadRelRank() {
        // This default equals the mask 0x5bcd4565, so with nothing stored the XOR below yields 0.
        int valueToLoad = 1540179301;
        int ret = VocabApplication.getIntPref("dsp_relre", valueToLoad);
        ret ^= 0x5bcd4565;

        // Any value outside 0 to 999,999 after unmasking is returned as 0.
        if (ret < 0 || ret > 999_999) {
            ret = 0;
        }
        return ret;
    }

    public static boolean isHighLevel() {
        return level >= 13;
    }

    public static void saveRelRank(int rel) {
        // Uses the same mask as loadRelRank, so loading reverses it; the server copy is written
        // unmasked.
        int masked = rel ^ 0x5bcd4565;
        VocabApplication.putIntPref("dsp_relre", masked);

        UserData ud = getInstance();
        if (ud.isSyncEnabled()) {
            ud.database.child("usync").child(ud.getUid()).child("_rel_score").setValue(Integer.valueOf(rel));
        }
    }

    public void setNickname(String nickname) {
        // A null or unchanged name does nothing, so nothing is saved or synced.
        if (nickname != null && !nickname.equals(this.nickname)) {
            this.nickname = nickname;
            VocabApplication.putStringPref("user_nickname", nickname);
            if (isSyncEnabled()) {
                final String uid = ((c.c.b.k.j0.b0) user).d_3.c;
                DatabaseReference nickRef = database.child("usync").child(uid).child("_nickname");
                nickRef.a(nickname, c.c.b.m.x.d.a(nickRef.b, (Object) null), null);
            }
        }
    }

    public int getServerTime() {
        // Device epoch seconds plus the offset from the server-time listener; the offset stays 0
        // until that listener fires.
        return (int) (System.currentTimeMillis() / 1000 + timeOffset);
    }

    public String getUid() {
        // With sync on, the id comes from the signed-in user; otherwise it falls back to the
        // device key.
        return isSyncEnabled() ? ((c.c.b.k.j0.b0) user).d_3.c : userKey;
    }

    public boolean hasNickname() {
        return !nickname.isEmpty();
    }

    public boolean isLoggedIn() {
        return user != null && !user.isAnonymous();
    }

    public boolean isSyncEnabled() {
        return VocabApplication.syncEnabled && isLoggedIn();
    }

    public void uploadScore() {
        int score = WordRepository.getInstance().getWordCount();
        // Nothing is sent while the word count is 0 or the nickname is empty.
        if (score > 0 && !nickname.isEmpty()) {
            HashMap<String, Object> scoreMap = new HashMap<>();
            scoreMap.put("tim", ServerValue.TIMESTAMP);
            scoreMap.put("tot", score);
            scoreMap.put("nck", nickname);
            scoreMap.put("rnk", computeRank());
            scoreMap.put("dkey", userKey);
            // The entry stays keyed by userKey, and the uid is added only when sync is on.
            if (isSyncEnabled()) scoreMap.put("uid", getUid());

            DatabaseReference scoreRef = database.child("scores").child(userKey);
            scoreRef.a(scoreMap, c.c.b.m.x.d.a(scoreRef.b, (Object) null), null);

            // Remembers the count that was last sent.
            VocabApplication.putIntPref("dsp_score_sent", score);
        }
    }

    public int computeRank() {
        int rank = 0;
        if (VocabApplication.debugLogging) {
            rank = (StringUtils.random.nextInt(10) + 8) % VocabApplication.appContext.getResources().getStringArray(R.array.ranks).length;
        } else {
            final int range = 7_000;
            // The rank is scaled down until 7,000 words are known; e.g. rank 0.8 with 3,500 words
            // gives factor 0.5 and a scaled value of 0.4, which falls in the 0.38 to 0.45 band and
            // yields 5.
            final float factor = Math.min(1, WordRepository.getInstance().getWordCount() / (float) range);
            final float scaledRank = this.rank * factor;
            getUid();
            // Bands are checked from the bottom, so each value lands in the first band whose upper
            // bound exceeds it; 0.98 up to 1 gives 17, the top rank.
            if (scaledRank < 0 || scaledRank > 1) rank = 0;
            else if (scaledRank < 0.08f) rank = 0;
            else if (scaledRank < 0.15f) rank = 1;
            else if (scaledRank < 0.23f) rank = 2;
            else if (scaledRank < 0.31f) rank = 3;
            else if (scaledRank < 0.38f) rank = 4;
            else if (scaledRank < 0.45f) rank = 5;
            else if (scaledRank < 0.52f) rank = 6;
            else if (scaledRank < 0.59f) rank = 7;
            else if (scaledRank < 0.66f) rank = 8;
            else if (scaledRank < 0.73f) rank = 9;
            else if (scaledRank < 0.79f) rank = 10;
            else if (scaledRank < 0.84f) rank = 11;
            else if (scaledRank < 0.88f) rank = 12;
            else if (scaledRank < 0.91f) rank = 13;
            else if (scaledRank < 0.94f) rank = 14;
            else if (scaledRank < 0.96f) rank = 15;
            else if (scaledRank < 0.98f) rank = 16;
            else rank = 17;
        }
        // Sets the static level as a side effect, and isHighLevel compares it with 13.
        level = rank;
        return rank;
    }

    public void recordAnswer(Word word, String selType, boolean isCorrect) {
        // The method returns at once unless wasAppCrashed or syncPending is set.
        if (!VocabApplication.wasAppCrashed && !VocabApplication.syncPending) return;

        int level = word.review.level;

        if (level < 5) {
                // Blend weight k = 0.03 * min(1, sqrt(count / 200)), so users with few words move
                // the rank less. For example, 50 words give sqrt(0.25) = 0.5 and k = 0.015, and a
                // correct answer from rank 0.5 yields 0.015 + 0.985 * 0.5 = 0.5075.
                float k = (float) Math.min(1, Math.sqrt(WordRepository.getInstance().getWordCount() / 200f));
                k *= 0.03f;
                rank = k * (isCorrect ? 1 : 0) + (1 - k) * rank;

            PreferenceManager.getDefaultSharedPreferences(VocabApplication.appContext).
                    edit().putFloat("user_rank", rank).apply();
        }

        // Because of short-circuiting, syncCount grows only for levels of 3 or more, and every
        // tenth such answer uploads; answers below level 3 always upload.
        if (level < 3 || ++syncCount % 10 == 0) {
            HashMap<String, Object> uprops = new HashMap<>();
            uprops.put("ur", (double) rank);
            uprops.put("dkey", userKey);
            database.child("users").child(userKey).updateChildren(uprops);
            if (isSyncEnabled()) {
                database.child("usync").child(getUid()).child("_rank").setValue(Float.valueOf(rank));
                database.child("usync").child(getUid()).child("_score").setValue(Integer.valueOf(WordRepository.getInstance().getWordCount()));
            }
        }

        if (level < 7) {
            HashMap<String, Object> uprops = new HashMap<>();

            // Builds a path such as log/<language>/<word key>/<level>-<selType>, so each
            // combination keeps only its latest result.
            String key = "log/" + WordRepository.getLanguage() + "/"
                    + word.key + "/" + String.valueOf(level) + "-" + selType;
            uprops.put(key, isCorrect);

            uprops.put("dkey", userKey);
            database.child("users").child(userKey).updateChildren(uprops);
        }
    }
}
