/*
 * Static ad unit lists, one config each for interstitial, video and banner ads, read by the ad
 * layer through its listener getters; the arrays are public and can be swapped at runtime.
 */
package com.solbenor.ParkingMaster;

import com.doodlemobile.helper.AdsType;
import com.doodlemobile.helper.BannerConfig;
import com.doodlemobile.helper.DAdsConfig;

/**
 * Ad unit configs that MainActivity hands to DoodleAds.
 */
public class Var {
    public static DAdsConfig[] interstitialConfigs = new DAdsConfig[]{
            new DAdsConfig(AdsType.Admob, "YOUR_ADMOB_INTERSTITIAL_ID")
    };
    public static DAdsConfig[] videoConfigs = new DAdsConfig[]{
            new DAdsConfig(AdsType.Facebook, "YOUR_FACEBOOK_VIDEO_ID")
    };
    /**
     * MainActivityTest expects this banner id in the "banner shown" and "banner hidden" log lines.
     */
    public static BannerConfig[] bannerConfigs = new BannerConfig[]{
            new BannerConfig(AdsType.Admob, "YOUR_ADMOB_BANNER_ID")
    };
}
