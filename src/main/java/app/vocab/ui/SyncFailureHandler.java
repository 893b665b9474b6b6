/*
 * Database completion listener that turns sync off if it was on once a write finishes. It clears
 * the sync preference and the global flag, then signs out the Firebase user, so isSyncEnabled()
 * reports false afterwards.
 */
package app.vocab.ui;

import android.preference.PreferenceManager;

import com.fenlenix.vocab.R;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;

public class SyncFailureHandler implements DatabaseReference.CompletionListener {
    public SyncFailureHandler(UserData ud) {
    }

    @Override
    public void onComplete(DatabaseError error, DatabaseReference database) {
        UserData ud = UserData.getInstance();
        if (ud.isSyncEnabled()) {
            String syncPreferenceKey = VocabApplication.appContext.getString(R.string.pref_key_sync);
            PreferenceManager.getDefaultSharedPreferences(
                    VocabApplication.appContext).edit().putBoolean(syncPreferenceKey, false).apply();
            VocabApplication.syncEnabled = false;
            FirebaseAuth.getInstance().signOut();
        }
    }
}
