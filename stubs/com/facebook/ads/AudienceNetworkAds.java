// Stand-in for the Facebook Audience Network SDK (ads are not rebuilt here): only what the app calls.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    /** The stand-in has no network to set up. */
    public static void initialize(Context context) {
    }
}
