package com.doodlemobile.helper;

/** Stand-in for the DoodleAds ad mediation (not served): the ad networks a config names. */
public enum AdsType {
    Admob, Facebook
}
