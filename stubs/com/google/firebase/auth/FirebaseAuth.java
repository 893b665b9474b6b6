package com.google.firebase.auth;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.tasks.Task;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the account service, written from its callers: f is the current user, d_3 the
 * auth-state listeners, l_2 the main-thread poster; signInWithCredential signs in with a token the
 * sign-in stand-in issued; both it and signOut notify the listeners.
 */
public class FirebaseAuth {
    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    private static FirebaseAuth instance;
    public FirebaseUser f;
    public final List<AuthStateListener> d_3 = new CopyOnWriteArrayList<>();
    public final c.c.b.k.j0.s l_2 = new c.c.b.k.j0.s();

    public static FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    /**
     * The task is finished before it is returned, whereas the library's task completes later,
     * after the credential is checked.
     */
    public Task<AuthResult> signInWithCredential(GoogleAuthCredential credential) {
        GoogleSignInAccount account = GoogleSignInApi.tokens.get(credential.idToken);
        if (account == null) {
            return new Task<>(new Exception("The supplied auth credential is invalid."));
        }
        f = new c.c.b.k.j0.b0(account.getId(), account.getDisplayName(), account.getEmail());
        notifyListeners();
        return new Task<>(null);
    }

    public void signOut() {
        f = null;
        notifyListeners();
    }

    private void notifyListeners() {
        for (AuthStateListener listener : d_3) {
            l_2.c.post(new c.c.b.k.t0(this, listener));
        }
    }
}
