package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the sign-in API. The sign-in screen's result intent carries the account as the
 * string extras "id", "email", "name" and "token"; reading it succeeds when "id" is there and
 * registers the token in tokens, which the account service signs in with.
 */
public class GoogleSignInApi {
    public static final Map<String, GoogleSignInAccount> tokens = new HashMap<>();

    /**
     * The client is ignored here, whereas the library builds the intent from the client's sign-in
     * options.
     */
    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent("com.google.android.gms.auth.api.signin.SIGN_IN");
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null || data.getStringExtra("id") == null) {
            return new GoogleSignInResult(null);
        }
        GoogleSignInAccount account = new GoogleSignInAccount(data.getStringExtra("id"),
                data.getStringExtra("email"), data.getStringExtra("name"), data.getStringExtra("token"));
        if (account.getIdToken() != null) {
            tokens.put(account.getIdToken(), account);
        }
        return new GoogleSignInResult(account);
    }
}
