/*
 * Shows a score leaderboard in RecyclerViews: LeaderboardAdapter binds rows from Firebase
 * DataSnapshots, where a null entry stands for the local player, and ScoreLoader fills two such
 * adapters from three database reads. loadScores issues a read of the 20 highest totals, plus
 * reads of up to ten scores just above and just below the stored dsp_score_sent value. Each
 * callback stores its list and calls rebuildRankings, which only proceeds once all three have
 * arrived. It merges, sorts and deduplicates the entries, then fills listAdapter with the top
 * visibleCount rows. It tells observers whether the player is among them, and when not, it fills
 * rankAdapter with rows around the player.
 */
package app.vocab.ui;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenlenix.vocab.R;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Observable;

public class LeaderboardAdapter extends RecyclerView.Adapter {
    // highest total first, ties by key descending
    public static Comparator<DataSnapshot> scoreComparator = new Comparator<DataSnapshot>() {
        @Override
        public int compare(DataSnapshot o1, DataSnapshot o2) {
            // s1 is o2's total compared against o1's total, which gives descending order: with o1
            // at 50 and o2 at 30, 30.compareTo(50) is negative, so o1 sorts first.
            Long s1 = c.c.b.m.y.z0.p.a_2.a(o2.child("tot").a.c_4.getValue(), Long.class);
            int res = s1.compareTo(c.c.b.m.y.z0.p.a_2.a(o1.child("tot").a.c_4.getValue(), Long.class));
            // Equal totals fall back to getKey() compared in reverse, so the order is fixed for any
            // given set of entries.
            return res == 0 ? o2.getKey().compareTo(o1.getKey()) : res;
        }
    };
    /**
     * A null entry stands for the local player; onBindViewHolder fills that row from WordRepository and
     * UserData.
     */
    public ArrayList<DataSnapshot> entries = new ArrayList();
    /**
     * Uids already accepted by addEntry, so a second entry with the same uid is refused;
     * rebuildRankings clears it together with entries.
     */
    public ArrayList<String> seenUids = new ArrayList();

    public static class ScoreViewHolder extends RecyclerView.ViewHolder {
        public ImageView rankIcon;
        public TextView nameView;
        public TextView scoreView;

        public ScoreViewHolder(View v) {
            super(v);
            rankIcon = v.findViewById(R.id.ivRank);
            nameView = v.findViewById(R.id.tvPlayerName);
            scoreView = v.findViewById(R.id.tvScore);
        }
    }

    @Override
    public int getItemCount() {
        return this.entries.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ScoreViewHolder vh = (ScoreViewHolder) holder;
        Long score;
        DataSnapshot entry = this.entries.get(position);
        if (entry == null) {
            // The local row shows the word count as its score; a count of 0 becomes null so the
            // score text is left blank.
            score = Long.valueOf((long) WordRepository.getInstance().getWordCount());
            if (score.longValue() == 0) {
                score = null;
            }
        } else {
            score = c.c.b.m.y.z0.p.a_2.a(entry.child("tot").a.c_4.getValue(), Long.class);
        }
        String nick = entry == null ? UserData.getInstance().nickname : c.c.b.m.y.z0.p.a_2.a(entry.child("nck").a.c_4.getValue(), String.class);
        vh.nameView.setText(nick);
        // The local player's row (null, or getKey() equal to userKey) is bold; other rows are reset to
        // normal.
        if (entry == null || entry.getKey().equals(UserData.getInstance().userKey)) {
            vh.nameView.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            vh.nameView.setTypeface(Typeface.DEFAULT);
        }
        vh.scoreView.setText(score != null ? String.valueOf(score) : "");
        try {
            // Rank comes from computeRank for the local row and from the rnk child otherwise, and
            // becomes the rank icon drawable's level; only 0 to 17 are applied, so a rank of 18 or
            // -1 leaves the level unchanged.
            int rank = entry == null ? (int) UserData.getInstance().computeRank() : (int) c.c.b.m.y.z0.p.a_2.a(entry.child("rnk").a.c_4.getValue(), Long.class).longValue();
            if (rank >= 0 && rank < 18) {
                vh.rankIcon.getDrawable().setLevel(rank);
            }
        } catch (Exception e) {
            // A failure while reading or applying the rank is logged with scad, and the row still
            // shows its name and score.
            VocabApplication.logNoOp("p0", e.getMessage(), "scad");
        }
    }

    /**
     * Appends a row and returns whether it was added. Null is always added, and an entry without a
     * uid child is never refused here. An entry whose uid was seen before is refused, and the
     * false result lets the rank fill loops move on to the next index.
     */
    public boolean addEntry(DataSnapshot entry) {
        if (entry == null) {
            entries.add(null);
            return true;
        }
        if (entry.hasChild("uid")) {
            String uid = c.c.b.m.y.z0.p.a_2.a(entry.child("uid").a.c_4.getValue(), String.class);
            if (seenUids.contains(uid)) {
                return false;
            }
            seenUids.add(uid);
        }
        entries.add(entry);
        return true;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.el_leaderboard_entry, parent, false);
        return new ScoreViewHolder(v);
    }

    public static class ScoreLoader extends Observable {
        public Query topQuery;
        public ArrayList<DataSnapshot> topScores;
        public ArrayList<DataSnapshot> aboveScores;
        public ArrayList<DataSnapshot> belowScores;
        public DatabaseReference database;
        public LeaderboardAdapter listAdapter;
        public LeaderboardAdapter rankAdapter;
        public long lastLoadTime;
        /**
         * With dpToPxScale 2.0 the threshold is 1440 px, so a 1280 px tall screen shows 7 rows and
         * a 1920 px one shows 10.
         */
        public int visibleCount = VocabApplication.screenHeight < VocabApplication.dpToPxScale * 720.0F ? 7 : 10;
        public ArrayList<DataSnapshot> mergedScores = new ArrayList<>();
        /**
         * True when the player's key is among the first visibleCount deduplicated entries;
         * observers receive it after each rebuild.
         */
        public boolean isUserInTop;

        public ScoreLoader() {
            listAdapter = new LeaderboardAdapter();
            rankAdapter = new LeaderboardAdapter();
            database = DatabaseProvider.createQuery();
        }

        public void loadScores() {
            // The player's last sent score, 0 by default, anchors the above and below reads.
            final int startAt = VocabApplication.getIntPref("dsp_score_sent", 0);
            // lastLoadTime is set only once all three reads succeeded, so a failed load is tried
            // again on the next call.
            if (System.currentTimeMillis() - this.lastLoadTime >= 60000) {
                // Clearing all three lists makes rebuildRankings wait until every read of this
                // round has answered, so lists from an older round are never mixed with new ones.
                this.topScores = null;
                this.aboveScores = null;
                this.belowScores = null;
                // debugLogging switches every read to scores_demo.
                Query scoresRef = this.database.child(VocabApplication.debugLogging ? "scores_demo" : "scores");

                // order the scores by the "tot" child
                c.c.b.m.y.z0.o.b("tot");
                if (scoresRef.d_3) {
                    throw new IllegalArgumentException("You can't combine multiple orderBy calls!");
                }
                c.c.b.m.y.m totPath = new c.c.b.m.y.m("tot");
                if (totPath.size() == 0) {
                    throw new IllegalArgumentException("Can't use empty path, use orderByValue() instead!");
                }
                c.c.b.m.a0.o totIndex = new c.c.b.m.a0.o(totPath);
                c.c.b.m.y.a1.j orderParams = scoresRef.c_4.a();
                orderParams.g_2 = totIndex;
                this.topQuery = new Query(scoresRef.a, scoresRef.b, orderParams, true);
                // With tot in ascending order, limitToLast(20) yields the 20 highest totals;
                // scoreComparator fixes the final order later.
                this.topQuery.limitToLast(20).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        topScores = new ArrayList<>();
                        for (Object child : dataSnapshot.getChildren()) {
                            topScores.add((DataSnapshot) child);
                        }
                        rebuildRankings(ScoreLoader.this);
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                    }
                });

                // scores above the player's sent score, limited to 10 entries
                double skey = (double) (startAt + 1);
                Query baseQuery = this.topQuery;
                // With dsp_score_sent at 120 the start bound is 121.0, so this read returns up to
                // ten entries with tot of 121 or more, taken from the low end as the LEFT setting
                // selects.
                c.c.b.m.a0.n startNode = new c.c.b.m.a0.f(skey, c.c.b.m.a0.g.g);
                c.c.b.m.y.z0.o.a((String) null);
                if (!startNode.b() && !startNode.isEmpty()) {
                    throw new IllegalArgumentException("Can only use simple values for startAt()");
                }
                if (baseQuery.c_4.i()) {
                    throw new IllegalArgumentException("Can't call startAt() or equalTo() multiple times");
                }
                c.c.b.m.y.z0.n.a(!(startNode instanceof c.c.b.m.a0.l), "");
                c.c.b.m.y.a1.j startParams = baseQuery.c_4.a();
                startParams.c_4 = startNode;
                startParams.d = null;
                baseQuery.a(startParams);
                baseQuery.b(startParams);
                Query startQuery = new Query(baseQuery.a, baseQuery.b, startParams, baseQuery.d_3);
                if (startQuery.c_4.h()) {
                    throw new IllegalArgumentException("Can't call limitToLast on query with previously set limit!");
                }
                c.c.b.m.y.a1.j limitParams = startQuery.c_4.a();
                limitParams.a = 10;
                limitParams.b = c.c.b.m.y.a1.j.a_2.LEFT;
                new Query(startQuery.a, startQuery.b, limitParams, startQuery.d_3).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        aboveScores = new ArrayList<>();
                        for (Object child : dataSnapshot.getChildren()) {
                            aboveScores.add((DataSnapshot) child);
                        }
                        rebuildRankings(ScoreLoader.this);
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                });

                // scores up to the player's sent score, limited to 10 entries
                skey = (double) startAt;
                baseQuery = this.topQuery;
                // In the same example the end bound is 120.0, and limitToLast(10) returns the ten
                // highest totals of 120 or less.
                c.c.b.m.a0.n endNode = new c.c.b.m.a0.f(skey, c.c.b.m.a0.g.g);
                c.c.b.m.y.z0.o.a((String) null);
                if (!endNode.b() && !endNode.isEmpty()) {
                    throw new IllegalArgumentException("Can only use simple values for endAt()");
                }
                if (baseQuery.c_4.g()) {
                    throw new IllegalArgumentException("Can't call endAt() or equalTo() multiple times");
                }
                c.c.b.m.y.z0.n.a(!(endNode instanceof c.c.b.m.a0.l), "");
                c.c.b.m.y.a1.j endParams = baseQuery.c_4.a();
                endParams.e = endNode;
                endParams.f = null;
                baseQuery.a(endParams);
                baseQuery.b(endParams);
                new Query(baseQuery.a, baseQuery.b, endParams, baseQuery.d_3).limitToLast(10).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        belowScores = new ArrayList<>();
                        for (Object child : dataSnapshot.getChildren()) {
                            belowScores.add((DataSnapshot) child);
                        }
                        rebuildRankings(ScoreLoader.this);
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                });
            }
        }

        /**
         * Runs after each read, but builds only when all three lists are present, and then stamps
         * lastLoadTime.
         */
        public static void rebuildRankings(ScoreLoader loader) {
            int i;
            int end;
            if (loader.topScores == null || loader.aboveScores == null || loader.belowScores == null) {
                return;
            }
            loader.lastLoadTime = System.currentTimeMillis();
            loader.mergedScores.clear();
            loader.mergedScores.addAll(loader.topScores);
            loader.mergedScores.addAll(loader.aboveScores);
            loader.mergedScores.addAll(loader.belowScores);
            // Sorting before deduplication means that when a uid or key appears in more than one
            // read, the copy that sorts first is the one kept.
            Collections.sort(loader.mergedScores, scoreComparator);
            ArrayList<DataSnapshot> mergedScoresClean = new ArrayList<>();
            HashSet<String> seen = new HashSet();
            String ourUid = UserData.getInstance().userKey;
            String fbUid = UserData.getInstance().getUid();
            boolean skipEntries = true ^ ourUid.equals(fbUid);
            for (DataSnapshot entry : loader.mergedScores) {
                if (entry.hasChild("uid")) {
                    String uid = c.c.b.m.y.z0.p.a_2.a(entry.child("uid").a.c_4.getValue(), String.class);
                    // when the user key differs from the uid, only the entry under the user key counts
                    boolean skip = skipEntries && uid.equals(fbUid) && !ourUid.equals(entry.getKey());
                    if (seen.contains(uid) || skip) {
                        continue;
                    }
                    seen.add(uid);
                } else if (!seen.add(entry.getKey())) {
                    continue;
                }
                mergedScoresClean.add(entry);
            }
            loader.isUserInTop = false;
            Integer ourIndex = null;

            LeaderboardAdapter leaderboardAdapter = loader.listAdapter;
            leaderboardAdapter.entries.clear();
            leaderboardAdapter.seenUids.clear();
            i = 0;
            // Scanning goes on past the first visibleCount rows until the player's key is found,
            // so ourIndex is set even when the player ranks below the list; with no match it stays
            // null and isUserInTop stays false.
            for (DataSnapshot entry2 : mergedScoresClean) {
                if (entry2.getKey().equals(ourUid)) {
                    ourIndex = Integer.valueOf(i);
                    loader.isUserInTop = i < loader.visibleCount;
                }
                i++;
                if (loader.listAdapter.getItemCount() < loader.visibleCount) {
                    loader.listAdapter.addEntry(entry2);
                } else if (ourIndex != null) {
                    break;
                }
            }
            loader.listAdapter.notifyDataSetChanged();
            loader.setChanged();
            // setChanged is needed before notifyObservers, otherwise Observable sends nothing;
            // observers hear only after listAdapter is refreshed.
            loader.notifyObservers(Boolean.valueOf(loader.isUserInTop));
            if (!loader.isUserInTop) {
                leaderboardAdapter = loader.rankAdapter;
                leaderboardAdapter.entries.clear();
                leaderboardAdapter.seenUids.clear();
                if (ourIndex == null) {
                    end = mergedScoresClean.size();
                } else {
                    end = ourIndex + 1;
                }
                if (ourIndex == null) {
                    i = mergedScoresClean.size();
                } else {
                    i = ourIndex;
                }
                // maxCount is visibleCount, or one less when the player is not in the merged list;
                // in that case end and i both start at the list size, so only the bottom of the
                // list is used, read upwards.
                int maxCount = ourIndex == null ? loader.visibleCount - 1 : loader.visibleCount;
                // fill around the player's position, alternating entries above and below
                while (loader.rankAdapter.getItemCount() < maxCount && (end > 0 || i < mergedScoresClean.size())) {
                    boolean added = false;
                    // The upper side only takes indices at or above maxCount, and a refused
                    // duplicate moves on to the next index rather than ending this side's turn.
                    while (!added && (end = end - 1) >= maxCount) {
                        DataSnapshot entry3 = mergedScoresClean.get(end);
                        added = loader.rankAdapter.addEntry(entry3);
                    }
                    if (loader.rankAdapter.getItemCount() >= maxCount) {
                        break;
                    }
                    added = false;
                    while (!added && (i = i + 1) < mergedScoresClean.size()) {
                        DataSnapshot entry4 = mergedScoresClean.get(i);
                        added = loader.rankAdapter.addEntry(entry4);
                    }
                }
                // The alternating fill adds rows out of order, so sorting restores descending
                // totals before the refresh.
                Collections.sort(loader.rankAdapter.entries, scoreComparator);
                loader.rankAdapter.notifyDataSetChanged();
            }
        }
    }

}
