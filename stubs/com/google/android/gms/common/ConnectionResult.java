package com.google.android.gms.common;

/** Stand-in for a failed connection's result; the stand-in client never fails, so it carries nothing. */
public class ConnectionResult {
}
