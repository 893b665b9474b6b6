package app.vocab.ui;

import java.util.HashMap;

import c.c.b.m.b_2;
import c.c.b.m.c_2;
import c.c.b.m.u;

/**
 * Replaces the repository's rates wholesale with the values from this snapshot.
 */
public class RanksDataListener implements u {
	public final String path;
	public final WordLoader.SyncOwner callback;

	public RanksDataListener(WordLoader owner, String path, WordLoader.SyncOwner callback) {
		this.path = path;
		this.callback = callback;
	}

	@Override
	public void a(c_2 databaseError) {
		// errors are ignored here
	}

	@Override
	public void a(b_2 dataSnapshot) {
		HashMap<String, Double> rates = new HashMap<>();
		for (b_2 snapshot : dataSnapshot.a()) {
			rates.put(snapshot.c(),
					c.c.b.m.y.z0.p.a_2.a(snapshot.a.c_4.getValue(), Double.class));
		}

		if (callback != null) {
			WordRepository repository = (WordRepository) callback;
			repository.rates = rates;
			repository.applyRates();
			repository.applyFilters();
			if (repository.callback != null) {
				// An IllegalStateException from onLoaded is swallowed, so the rates applied above
				// stay in place.
				try {
					repository.callback.onLoaded();
				} catch (IllegalStateException e) {
				}
			}
		}
	}
}
