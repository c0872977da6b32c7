// Stand-in for the Google Mobile Ads SDK: see README.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
    private String adUnitId;
    private AdListener adListener;
    private boolean loading;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void loadAd(AdRequest adRequest) {
        loading = true;
        adRequest.load(adUnitId, adListener, result -> {
            loading = false;
            loaded = result;
        });
    }

    /** A blank ad that closes as soon as it has opened. */
    public void show() {
        if (!loaded)
            return;
        loaded = false;
        adListener.onAdOpened();
        adListener.onAdClosed();
    }
}
