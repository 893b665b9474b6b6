package app.vocab.ui;

import android.preference.PreferenceManager;

import com.fenlenix.vocab.R;
import com.google.firebase.auth.FirebaseAuth;

/**
 * Handles a failed database write.
 */
public class SyncFailureHandler implements c.c.b.m.e.b_2 {
    /**
     * The argument is ignored; the handler always uses the shared instance.
     */
    public SyncFailureHandler(UserData ud) {
    }

    @Override
    public void a(c.c.b.m.c_2 error, c.c.b.m.e database) {
        UserData ud = UserData.getInstance();
        // Turns off both the stored sync preference and the runtime flag, so sync stays off after
        // restart.
        if (ud.isSyncEnabled()) {
            String syncPreferenceKey = VocabApplication.appContext.getString(R.string.pref_key_sync);
            PreferenceManager.getDefaultSharedPreferences(
                    VocabApplication.appContext).edit().putBoolean(syncPreferenceKey, false).apply();
            VocabApplication.syncEnabled = false;
            FirebaseAuth.getInstance().a();
        }
    }
}
