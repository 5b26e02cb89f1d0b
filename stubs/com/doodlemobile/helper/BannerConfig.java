package com.doodlemobile.helper;

/** Stand-in for the DoodleAds ad mediation (not served): one banner ad unit. */
public class BannerConfig extends DAdsConfig {
    public BannerConfig(AdsType type, String id) {
        super(type, id);
    }
}
