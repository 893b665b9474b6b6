package com.google.firebase.auth;

/** Stand-in for a signed-in user. */
public abstract class FirebaseUser {
    public abstract boolean isAnonymous();
}
