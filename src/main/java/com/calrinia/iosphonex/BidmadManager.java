/*
 * Wraps one Facebook Audience Network interstitial ad, kept in static fields so the whole app
 * shares it. initAdsFull runs once to set up the SDK, the ad and a load config whose listener only
 * logs. loadAdsFull calls it, then asks for a load only when no valid ad is ready. showAdsFull
 * shows a loaded, valid ad and otherwise just starts a load, so a first call usually loads and a
 * later call displays.
 */
package com.calrinia.iosphonex;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

public class BidmadManager {
    /**
     * Built once in initAdsFull together with adsFull. loadAdsFull builds a fresh load config from
     * it on each request, so every load reuses the same logging listener.
     */
    static InterstitialAd.InterstitialAdLoadConfigBuilder interstitialAdLoadConfigBuilder;
    public final static boolean DEBUG = BuildConfig.DEBUG;
    public final static String KEY_INTER =  DEBUG ? "YOUR_DEBUG_PLACEMENT_ID" : "YOUR_PLACEMENT_ID";
    public static InterstitialAd adsFull;

    public static void initAdsFull(final Context context) {
        // This null check means only the first call initializes the SDK and creates the ad. Later
        // calls reuse that ad even when they pass a different context.
        if (adsFull == null) {
            AudienceNetworkAds.initialize(context);
            adsFull = new InterstitialAd(context, KEY_INTER);
            interstitialAdLoadConfigBuilder = adsFull.buildLoadAdConfig().withAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    LOG.e("Interstitial ad displayed.");
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    LOG.e("Interstitial ad dismissed.");
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    // Ad error callback
                    LOG.e("Interstitial ad failed to load: " + adError.getErrorMessage());
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Interstitial ad loaded callback
                    LOG.e("Interstitial ad is loaded and ready to be displayed!");
                }

                @Override
                public void onAdClicked(Ad ad) {
                    // Ad clicked callback
                    LOG.e("Interstitial ad clicked!");
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    // Ad impression logged callback
                    LOG.e("Interstitial ad impression logged!");
                }
            });
        }
    }

    public static void showAdsFull(final Context context) {
        LOG.e("@@ showAdsFull");
        if (adsFull != null && adsFull.isAdLoaded() && !adsFull.isAdInvalidated()) {
            LOG.e("@@ show");
            adsFull.show();
        } else {
            // Nothing is shown on this path; the caller has to call again after onAdLoaded has
            // fired.
            loadAdsFull(context);
        }
    }

    public static void loadAdsFull(Context context) {
        LOG.e("@@ loadAdsFull");
        initAdsFull(context);
        // initAdsFull above ensures adsFull is non-null here. A load is requested when no ad is
        // loaded or the loaded one has been invalidated.
        if (!adsFull.isAdLoaded() || adsFull.isAdInvalidated())
            adsFull.loadAd(interstitialAdLoadConfigBuilder.build());
    }
}
