/*
 * Runs Google sign-in inside a dialog and hands the result to Firebase. onCreateDialog sets up
 * sign-in options and a GoogleApiClient, and the sign-in button launches the Google sign-in
 * activity with request code 9001. onActivityResult turns the returned account's ID token into a
 * credential and signs in to Firebase, and SignInCompleteListener finishes the work. onDestroy
 * releases the apiClient, so it relies on onCreateDialog having run.
 */
package app.vocab.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.fenlenix.vocab.MainActivity;
import com.fenlenix.vocab.R;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthCredential;

public class SignInDialog extends DialogFragment
        implements GoogleApiClient.OnConnectionFailedListener {

    public static final String TAG = SignInDialog.class.getSimpleName();

    /**
     * Set in onCreateDialog and released in onDestroy.
     */
    public GoogleApiClient apiClient;

    /**
     * Assigned only after a successful Google sign-in; SignInCompleteListener reads it to get the
     * user.
     */
    public FirebaseAuth firebaseAuth;

    public void showToast(String text) {
        // The null check matters because this is also called from the asynchronous completion
        // listener, which may run after the dialog has left its activity.
        if (getActivity() != null) {
            Toast.makeText(getActivity(), text, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        VocabApplication.logNoOp(TAG, "onActivityResult",
                "onActivityResult(" + requestCode + "," + resultCode + "," + data + ")");
        super.onActivityResult(requestCode, resultCode, data);
        // Result of the Google sign-in intent.
        if (requestCode == 9001) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            // On failure the user is told, and the app restarts when the host is a MainActivity;
            // any other host gets only the toast.
            if (result.isSuccess()) {
                GoogleSignInAccount account = result.getSignInAccount();
                if (account != null) {
                    String id = account.getId();
                    String email = account.getEmail();
                    String nick = account.getDisplayName();
                    VocabApplication.logNoOp(TAG, "onActivityResult", "Signed in as " + id + "," + email + "," + nick);
                }
                VocabApplication.logNoOp(TAG, "onActivityResult", "ID: " + account.getId());
                // getIdToken has a token to return because the options built in onCreateDialog
                // call requestIdToken. The Firebase credential is built from that token alone.
                String idToken = account.getIdToken();
                GoogleAuthCredential credential = new GoogleAuthCredential(idToken, null);
                firebaseAuth = FirebaseAuth.getInstance();
                // Completion is handled by SignInCompleteListener.
                firebaseAuth.signInWithCredential(credential)
                        .addOnCompleteListener(getActivity(), new SignInCompleteListener(this));
                // This toast appears as soon as the request is sent, before Firebase replies.
                showToast("Authenticated");
            } else {
                // Restart.
                showToast("Authentication failed, has to restart...");
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).restart();
                }
            }
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Any client connection failure simply closes the dialog.
        this.dismissAllowingStateLoss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View dialogView = View.inflate(getActivity(), R.layout.df_authenticate, null);
        // The client ID string resource is passed to requestIdToken, and requestEmail adds the
        // e-mail address to the returned account.
        GoogleSignInOptions googleSignInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.google_sign_in_client_id))
                .requestEmail()
                .build();
        // enableAutoManage ties the client to the activity's lifecycle and reports failures to
        // onConnectionFailed. The host must be a FragmentActivity, or the cast throws.
        apiClient = new GoogleApiClient.Builder(getActivity())
                .enableAutoManage((FragmentActivity) getActivity(), this) // Used for error handling.
                .addApi(Auth.GOOGLE_SIGN_IN_API, googleSignInOptions)
                .build();
        SignInButton signInButton = dialogView.findViewById(R.id.sign_in_button);
        signInButton.setSize(SignInButton.SIZE_WIDE);
        signInButton.setScopes(googleSignInOptions.getScopeArray());
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VocabApplication.logNoOp(TAG, "onClick", "Sign In button clicked!");
                // The button disables itself, so a second tap cannot launch another sign-in before
                // the result arrives.
                view.setClickable(false);
                view.setEnabled(false);
                Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(apiClient);
                startActivityForResult(signInIntent, 9001);
            }
        });
        DialogInterface.OnClickListener dismissListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                VocabApplication.logNoOp(TAG, "onClick", "Clicked in Cancel!");
                SignInDialog.this.dismiss();
            }
        };
        // Build and return.
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle("Authenticate")
                .setView(dialogView)
                .setNeutralButton(R.string.cancel, dismissListener)
                .create();
        return dialog;
    }

    /**
     * Android re-creates fragments through a public no-argument constructor.
     */
    public SignInDialog() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Auto-management is stopped for the same activity the client was bound to, then the
        // client disconnects.
        apiClient.stopAutoManage((FragmentActivity) getActivity());
        apiClient.disconnect();
    }
}
