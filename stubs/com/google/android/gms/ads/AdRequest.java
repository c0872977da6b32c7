// Stand-in for the Google Mobile Ads SDK: see README.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.function.Consumer;

public final class AdRequest {
    public static final int ERROR_CODE_INTERNAL_ERROR = 0;
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NETWORK_ERROR = 2;
    public static final int ERROR_CODE_NO_FILL = 3;

    /** Answers later on the main thread: a well-formed ad unit id loads, any other fails. */
    void load(String adUnitId, AdListener listener, Consumer<Boolean> done) {
        new Handler(Looper.getMainLooper()).post(() -> {
            boolean loaded = adUnitId != null && adUnitId.matches("ca-app-pub-\\d+/\\d+");
            done.accept(loaded);
            if (loaded)
                listener.onAdLoaded();
            else
                listener.onAdFailedToLoad(ERROR_CODE_INVALID_REQUEST);
        });
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
