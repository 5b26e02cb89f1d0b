package com.doodlemobile.helper;

import android.app.Activity;

/** Stand-in for the DoodleAds ad mediation (not served): what the app gives and hears from it. */
public interface DoodleAdsListener {
    DAdsConfig[] getInterstitialConfigs();

    DAdsConfig[] getVideoAdsConfigs();

    BannerConfig[] getAdmobBannerConfigs();

    void onVideoAdsClosed(AdsType adsType);

    void onVideoAdsSkipped(AdsType adsType);

    void onVideoAdsReady(AdsType adsType);

    void onVideoShowStart(AdsType adsType);

    void onInterstitialAdLoaded();

    void onInterstitialAdClosed();

    Activity getActivity();
}
