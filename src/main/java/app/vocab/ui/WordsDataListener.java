/*
 * Receives the words node and builds a key-sorted map of Word objects, which it installs into the
 * WordRepository behind callback. It then applies rates, notes and filters, notifies the
 * repository's listener and starts server sync. On the first call it also attaches a
 * RelationsListener to the "relations" child. Cancellation is reported as error 103, and empty or
 * unreadable data as 101.
 */
package app.vocab.ui;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.TreeMap;

public class WordsDataListener implements ValueEventListener {
	public final WordLoader owner;
	public final String path;
	public final WordLoader.SyncOwner callback;

	public WordsDataListener(WordLoader owner, String path, WordLoader.SyncOwner callback) {
		this.owner = owner;
		this.path = path;
		this.callback = callback;
	}

	@Override
	public void onCancelled(DatabaseError databaseError) {
		if (callback != null)
			((WordRepository) callback).onLoadError(103);
	}

	@Override
	public void onDataChange(DataSnapshot dataSnapshot) {
		// A null value means nothing is stored at this node, so error 101 is reported and the
		// repository is left unchanged.
		if (dataSnapshot.getValue() == null) {
			if (callback != null)
				((WordRepository) callback).onLoadError(101);
			return;
		}

		// The TreeMap keeps words ordered by their keys.
		TreeMap<String, Word> allWords = new TreeMap<>();
		// An exception stops the loop and is reported as error 101; no word is installed.
		try {
			for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
				String key = snapshot.getKey();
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
			// The whole map is replaced rather than merged, so words missing from the snapshot
			// drop out.
			repository.allWords = allWords;
			repository.applyRates();
			repository.applyNotes();
			repository.applyFilters();
			if (repository.callback != null)
				repository.callback.onLoaded();
			// Server sync starts only after the listener has been told about the new words.
			repository.syncWithServer();
		}
		// This callback fires on every change, and the null check attaches the relations listener
		// only once per owner.
		if (owner.relationsListener == null) {
			owner.relationsListener = new RelationsListener(owner, callback);
			owner.dbRoot.child("relations")
					.addValueEventListener(owner.relationsListener);
		}
	}
}
