package com.google.firebase.auth;

/** Stand-in for the credential made from a sign-in account's ID token (the access token is unused). */
public class GoogleAuthCredential {
    public final String idToken;

    public GoogleAuthCredential(String idToken, String accessToken) {
        this.idToken = idToken;
    }
}
