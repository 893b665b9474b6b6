package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;

/** Stand-in for the sign-in entry points: the API key given to the client builder and the sign-in API. */
public class Auth {
    /**
     * A plain string here, whereas the library's GOOGLE_SIGN_IN_API is an Api object.
     */
    public static final String GOOGLE_SIGN_IN_API = "auth.signin";
    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi();
}
