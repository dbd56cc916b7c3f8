// Stand-in for the Facebook Audience Network SDK (ads are not rebuilt here): only what the app calls.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class NativeBannerAdView {
    public enum Type {
        HEIGHT_120(120);

        final int heightDp;

        Type(int heightDp) {
            this.heightDp = heightDp;
        }
    }

    /**
     * Ignores the ad; the SDK renders its content.
     */
    public static View render(Context context, NativeBannerAd ad, Type type) {
        return NativeAdView.slot(context, type.heightDp);
    }
}
