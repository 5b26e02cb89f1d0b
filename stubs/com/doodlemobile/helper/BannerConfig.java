package com.doodlemobile.helper;

/** Stand-in for the DoodleAds ad mediation (not served): one banner ad unit. */
public class BannerConfig {
    public AdsType type;
    public String id;

    public BannerConfig(AdsType type, String id) {
        this.type = type;
        this.id = id;
    }
}
