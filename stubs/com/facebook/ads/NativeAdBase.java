// Stand-in for the Facebook Audience Network SDK (ads are not rebuilt here): only what the app calls.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** An ad for one placement. loadAd reports it loaded to the listener on the main thread. */
public abstract class NativeAdBase implements Ad {
    private NativeAdListener listener;

    protected NativeAdBase(Context context, String placementId) {
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    /** Drops the listener, so a load still under way reaches no screen. */
    public void destroy() {
        listener = null;
    }

    /**
     * Always succeeds here and never calls onError; the real SDK fetches the ad over the network
     * and can fail.
     */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdLoaded(NativeAdBase.this);
                }
            }
        });
    }
}
