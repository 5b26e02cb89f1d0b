package com.doodlemobile.helper;

/** Stand-in for the DoodleAds ad mediation (not served): one interstitial or video ad unit. */
public class DAdsConfig {
    public AdsType type;
    public String id;

    public DAdsConfig(AdsType type, String id) {
        this.type = type;
        this.id = id;
    }
}
