package com.google.android.gms.ads;

import android.content.Context;

/** Stand-in for the full-screen ad an exercise session holds; no ads are served, so show() does nothing. */
public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void show() {
    }
}
