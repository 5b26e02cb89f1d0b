package com.facebook.biddingkit.bridge;

import android.app.Application;
import android.util.Log;

/** Stand-in for Facebook BiddingKit (ad bidding; not served): it only notes that it was set up. */
public class BiddingKit {
    public static void init(Application application) {
        Log.i("BiddingKit", "initialised for " + application.getPackageName());
    }
}
