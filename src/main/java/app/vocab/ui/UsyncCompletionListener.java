/*
 * Second step of the bulk sync started from the settings screen. When onComplete is called, it
 * starts a single-value read of the stored sync reference, delivered to the ValueEventListener it
 * was given.
 */
package app.vocab.ui;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

/**
 * Reads the sync node once the timestamp has been written.
 */
public class UsyncCompletionListener implements DatabaseReference.CompletionListener {
    final public DatabaseReference ref;
    final public ValueEventListener listener;

    public UsyncCompletionListener(WordLoader loader, DatabaseReference ref, ValueEventListener listener) {
        this.ref = ref;
        this.listener = listener;
    }

    @Override
    public void onComplete(DatabaseError firebaseError, DatabaseReference firebase) {
        ref.addListenerForSingleValueEvent(listener);
    }
}
