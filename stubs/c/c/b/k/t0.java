package c.c.b.k;

import com.google.firebase.auth.FirebaseAuth;

/** Stand-in for the task that tells one auth-state listener the current state. */
public class t0 implements Runnable {
    private final FirebaseAuth auth;
    private final FirebaseAuth.AuthStateListener listener;

    public t0(FirebaseAuth auth, FirebaseAuth.AuthStateListener listener) {
        this.auth = auth;
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.onAuthStateChanged(auth);
    }
}
