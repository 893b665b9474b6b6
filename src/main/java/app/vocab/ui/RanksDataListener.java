/*
 * Receives a snapshot of per-key numeric rates and stores it in the WordRepository behind
 * callback. It then re-applies rates and filters and tells that repository's listener that loading
 * finished.
 */
package app.vocab.ui;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;

public class RanksDataListener implements ValueEventListener {
	public final String path;
	public final WordLoader.SyncOwner callback;

	public RanksDataListener(WordLoader owner, String path, WordLoader.SyncOwner callback) {
		this.path = path;
		this.callback = callback;
	}

	@Override
	public void onCancelled(DatabaseError databaseError) {
		// errors are ignored here
	}

	@Override
	public void onDataChange(DataSnapshot dataSnapshot) {
		// The map is rebuilt from scratch on every change, so keys removed at the source disappear
		// locally too.
		HashMap<String, Double> rates = new HashMap<>();
		for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
			rates.put(snapshot.getKey(),
					c.c.b.m.y.z0.p.a_2.a(snapshot.a.c_4.getValue(), Double.class));
		}

		if (callback != null) {
			// The callback must be a WordRepository, or this cast throws ClassCastException.
			WordRepository repository = (WordRepository) callback;
			repository.rates = rates;
			// applyRates runs before applyFilters, the same order WordsDataListener uses.
			repository.applyRates();
			repository.applyFilters();
			if (repository.callback != null) {
				try {
					// An IllegalStateException thrown by the listener is caught and dropped, so it
					// does not escape the database callback.
					repository.callback.onLoaded();
				} catch (IllegalStateException e) {
				}
			}
		}
	}
}
