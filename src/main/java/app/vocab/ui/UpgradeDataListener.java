package app.vocab.ui;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

/**
 * Moves each stats entry in progressPrefs from its old key to the new key, then records dbVersion.
 */
public class UpgradeDataListener implements ValueEventListener {
	public final WordLoader owner;
	public final String dbVersion;
	public final WordLoader.SyncOwner callback;

	public UpgradeDataListener(WordLoader owner, String dbVersion, WordLoader.SyncOwner callback) {
		this.owner = owner;
		this.dbVersion = dbVersion;
		this.callback = callback;
	}

	@Override
	public void onDataChange(DataSnapshot dataSnapshot) {
		for (DataSnapshot childSnapshot : dataSnapshot.getChildren()) {
			String oldUserId = childSnapshot.getKey();
			String newUserId = c.c.b.m.y.z0.p.a_2.a(childSnapshot.a.c_4.getValue(), String.class);
			// move the stored stats from the old key to the new one
			if (WordLoader.progressPrefs.contains(oldUserId)) {
				// An empty new key drops the old entry without copying it.
				if (newUserId.isEmpty()) {
					WordLoader.progressPrefs.edit().remove(oldUserId).apply();
					continue;
				}
				String stats = WordLoader.progressPrefs.getString(oldUserId, "");
				// An empty stored value is not copied, but the old key is still removed.
				if (!stats.isEmpty()) {
					WordLoader.progressPrefs.edit().putString(newUserId, stats).apply();
				}
				WordLoader.progressPrefs.edit().remove(oldUserId).apply();
			}
		}
		// Written after the loop, even when no entry matched.
		VocabApplication.putStringPref("dsp_db_version", dbVersion);
	}

	@Override
	public void onCancelled(DatabaseError databaseError) {
		if (callback != null)
			((WordRepository) callback).onLoadError(103);
	}
}
