package com.google.android.gms.auth.api.signin;

import java.util.ArrayList;

/** Stand-in for the sign-in options: the scopes asked for ("profile", plus "email" when requested). */
public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(new String[] {"profile"});

    private final String[] scopes;

    private GoogleSignInOptions(String[] scopes) {
        this.scopes = scopes;
    }

    /**
     * Strings here, whereas the library returns Scope objects.
     */
    public String[] getScopeArray() {
        return scopes.clone();
    }

    public static class Builder {
        private final ArrayList<String> scopes = new ArrayList<>();

        public Builder(GoogleSignInOptions options) {
            for (String scope : options.scopes) {
                scopes.add(scope);
            }
        }

        /** The token is issued with the account in this stand-in, so the client id is not kept. */
        public Builder requestIdToken(String serverClientId) {
            return this;
        }

        public Builder requestEmail() {
            scopes.add("email");
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(scopes.toArray(new String[0]));
        }
    }
}
