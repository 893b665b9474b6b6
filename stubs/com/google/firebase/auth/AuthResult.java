package com.google.firebase.auth;

/** Stand-in for the result type of a sign-in task; its callers read nothing from it. */
public class AuthResult {
}
