// Stand-in for the Audience Network ad SDK (com.facebook.ads), which is not served here: an ad
// service is not rebuilt. It serves no ad.
package com.facebook.ads;

public interface Ad {
    void loadAd();
}
