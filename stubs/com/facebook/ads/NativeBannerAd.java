// Stand-in for the Audience Network ad SDK (com.facebook.ads): the native banner type that
// AdapterListVideoRecycle holds. It serves no ad.
package com.facebook.ads;

public class NativeBannerAd {
}
