package app.vocab.ui;

import java.util.TreeMap;

import c.c.b.m.b_2;
import c.c.b.m.c_2;
import c.c.b.m.u;

public class WordsDataListener implements u {
	public final WordLoader owner;
	public final String path;
	public final WordLoader.SyncOwner callback;

	public WordsDataListener(WordLoader owner, String path, WordLoader.SyncOwner callback) {
		this.owner = owner;
		this.path = path;
		this.callback = callback;
	}

	@Override
	public void a(c_2 databaseError) {
		if (callback != null)
			((WordRepository) callback).onLoadError(103);
	}

	@Override
	public void a(b_2 dataSnapshot) {
		// A null value is reported as error 101, and the repository's words are left untouched.
		if (dataSnapshot.d() == null) {
			if (callback != null)
				((WordRepository) callback).onLoadError(101);
			return;
		}

		TreeMap<String, Word> allWords = new TreeMap<>();
		// An exception stops the loop and is reported as error 101; no word is installed.
		try {
			for (b_2 snapshot : dataSnapshot.a()) {
				String key = snapshot.c();
				allWords.put(key,
						new Word(key, c.c.b.m.y.z0.p.a_2.a(snapshot.a.c_4.getValue(), String.class)));
			}
		} catch (Exception e) {
			if (callback != null)
				((WordRepository) callback).onLoadError(101);
			return;
		}

		if (callback != null) {
			WordRepository repository = (WordRepository) callback;
			repository.allWords = allWords;
			// Rates, notes and filters are applied before onLoaded, so listeners see the finished
			// list. Syncing runs last.
			repository.applyRates();
			repository.applyNotes();
			repository.applyFilters();
			if (repository.callback != null)
				repository.callback.onLoaded();
			repository.syncWithServer();
		}
		// The relations listener is attached once per owner. Later word loads reuse it.
		if (owner.relationsListener == null) {
			owner.relationsListener = new RelationsListener(owner, callback);
			owner.dbRoot.a("relations")
					.b(owner.relationsListener);
		}
	}
}
