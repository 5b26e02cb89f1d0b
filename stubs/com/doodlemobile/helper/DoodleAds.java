package com.doodlemobile.helper;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the DoodleAds ad mediation (not served; no ad network is reached). It works from
 * the listener's configs: an interstitial is ready when interstitial configs exist, a video ad when
 * video configs exist; a shown video is used up until reloadAllVideoAds. Each ad "shown" is logged
 * and closed at once, as a player closing it would.
 */
public class DoodleAds {
    private static final String TAG = "DoodleAds";

    public enum VideoShowStrategy { FirstFirst }

    private static VideoShowStrategy videoShowStrategy;
    private static DoodleAdsListener listener;
    private static boolean interstitialReady;
    private static boolean videoReady;

    public static void setVideoShowStrategy(VideoShowStrategy strategy) {
        videoShowStrategy = strategy;
    }

    public static void onCreate(Activity activity, DoodleAdsListener adsListener) {
        listener = adsListener;
        DAdsConfig[] interstitials = listener.getInterstitialConfigs();
        interstitialReady = interstitials != null && interstitials.length > 0;
        if (interstitialReady)
            listener.onInterstitialAdLoaded();
        reloadAllVideoAds();
    }

    public static void reloadAllVideoAds() {
        DAdsConfig[] videos = listener == null ? null : listener.getVideoAdsConfigs();
        videoReady = videos != null && videos.length > 0;
        if (videoReady)
            listener.onVideoAdsReady(videos[0].type);
    }

    public static boolean hasInterstitialAdsReady() {
        return interstitialReady;
    }

    public static boolean isVideoAdsReady() {
        return videoReady;
    }

    public static void showInterstitial() {
        if (!interstitialReady) return;
        Log.i(TAG, "interstitial shown: " + listener.getInterstitialConfigs()[0].id);
        listener.onInterstitialAdClosed();
    }

    public static void showVideoAds() {
        if (!videoReady) return;
        DAdsConfig video = listener.getVideoAdsConfigs()[0];
        Log.i(TAG, "video shown (" + videoShowStrategy + "): " + video.id);
        listener.onVideoShowStart(video.type);
        videoReady = false;
        listener.onVideoAdsClosed(video.type);
    }

    public static void showBanner(boolean show) {
        BannerConfig[] banners = listener.getAdmobBannerConfigs();
        String id = banners != null && banners.length > 0 ? banners[0].id : "none";
        Log.i(TAG, (show ? "banner shown: " : "banner hidden: ") + id);
    }

    public static void onPause() {
    }

    public static void onResume() {
    }

    public static void onDestroy() {
    }
}
