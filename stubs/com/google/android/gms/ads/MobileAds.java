package com.google.android.gms.ads;

import android.content.Context;

/** Stand-in for the ads SDK start-up; no ads are served, so it does nothing. */
public class MobileAds {
    public static void initialize(Context context, String applicationId) {
    }
}
