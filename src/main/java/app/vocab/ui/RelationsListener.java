/*
 * Receives a Firebase value event whose children map keys to string notes, and hands the whole map
 * to the WordRepository behind relationsHolder, which then applies it.
 */
package app.vocab.ui;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;

public class RelationsListener implements ValueEventListener {
    public final WordLoader.SyncOwner relationsHolder;

    public RelationsListener(WordLoader progressSync, WordLoader.SyncOwner relationsHolder) {
        this.relationsHolder = relationsHolder;
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        HashMap<String, String> notes = new HashMap<>();
        // A fresh map is built and assigned whole, so notes never holds a partly filled update;
        // keys are each child's getKey().
        for (Object child : dataSnapshot.getChildren()) {
            DataSnapshot wrapper = (DataSnapshot) child;
            notes.put(wrapper.getKey(), c.c.b.m.y.z0.p.a_2.a(wrapper.a.c_4.getValue(), String.class));
        }
        // relationsHolder must actually be a WordRepository, or this cast throws
        // ClassCastException.
        WordRepository wordRepository = (WordRepository) this.relationsHolder;
        wordRepository.notes = notes;
        // applyNotes runs after the assignment, so it works on the new map.
        wordRepository.applyNotes();
    }
}
