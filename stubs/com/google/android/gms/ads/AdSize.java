// Stand-in for the Google Mobile Ads SDK, whose ad service can't be reached here: see README.
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();
}
