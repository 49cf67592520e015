// Stand-in for the Audience Network ad SDK (com.facebook.ads): initializing does nothing.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    public static void initialize(Context context) {
    }
}
