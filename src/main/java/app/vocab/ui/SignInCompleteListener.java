/*
 * Receives the result of the Firebase sign-in started by SignInDialog. On success it shows a
 * toast, fills in a nickname from the signed-in user if none is stored yet, and dismisses the
 * dialog. On failure it shows an error toast and signs out of Firebase.
 */
package app.vocab.ui;

import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseUser;

public class SignInCompleteListener implements OnCompleteListener<AuthResult> {
    public final SignInDialog dialog;
    public SignInCompleteListener(SignInDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onComplete(Task<AuthResult> task) {
        VocabApplication.logNoOp(SignInDialog.TAG, "onComplete", "Sign-in complete!" + task.isSuccessful());
        if (task.isSuccessful()) {
            dialog.showToast("Signed in");
            // The nickname is only written when none is stored and the dialog's auth object yields
            // a non-null user.
            if (!UserData.getInstance().hasNickname()) {
                FirebaseUser user = dialog.firebaseAuth.f;
                if (user != null) {
                    UserData.getInstance().setNickname(((c.c.b.k.j0.b0) user).d_3.e);
                }
            }
            dialog.dismissAllowingStateLoss();
        } else {
            Toast.makeText(dialog.getActivity(), "Sign in failed. Google error.", Toast.LENGTH_SHORT).show();
            FirebaseAuth.getInstance().signOut();
        }
    }
}
