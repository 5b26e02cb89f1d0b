/*
 * Hosts the Unity game in an Android activity and exposes public methods for ads, toasts,
 * vibration, sharing, rating, notifications, stored flags and a daily bonus counter. onCreate
 * starts the attribution, analytics and ad SDKs, and loads the adsFree and notification flags
 * before any show request can check them. Most requests that touch the UI only post a numbered
 * message to MyHandler, which makes the matching call on the main thread. Ad SDK events go back to
 * the game through UnitySendMessage to the object named by UnityPlatformObjName. A loading overlay
 * is added once the window attaches and stays until internalHideFakeLoading is called, while the
 * daily bonus state is static, loaded by init and written by SetBonusCount.
 */
package com.solbenor.ParkingMaster;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.doodlemobile.helper.AdsType;
import com.doodlemobile.helper.BannerConfig;
import com.doodlemobile.helper.DAdsConfig;
import com.doodlemobile.helper.DoodleAds;
import com.doodlemobile.helper.DoodleAdsListener;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.biddingkit.bridge.BiddingKit;
import com.flurry.android.FlurryAgent;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class MainActivity extends UnityPlayerActivity implements DoodleAdsListener{
    /**
     * Name of the Unity object that receives every UnitySendMessage callback sent from here; it is
     * public and not final, so changing it redirects later callbacks.
     */
    public static String UnityPlatformObjName = "Platform";
    //Billing
    public static final int MSG_CALL_BILLING = 100001;
    /**
     * Message codes for MyHandler; handleMessage switches on msg.what, so each code must differ
     * from every other code sent to the same handler.
     */
    final private int HANDLER_FAKE_LOADING_HIDE          = 1;
    final private int HANDLER_ShowBanner                 = 2;
    final private int HANDLER_HideBanner                 = 3;
    final private int HANDLER_ShowInterstitial           = 4;
    final private int HANDLER_ShowVideoAds               = 5;
    final private int HANDLER_BILLING_CREATE             = 8;
    final private int HANDLER_SHOW_TOAST_LONG            = 9;
    final private int HANDLER_SHOW_TOAST_SHORT           = 10;
    final private int HANDLER_MOREGAMES                  = 11;
    final private int HANDLER_RATING                     = 12;
    final private int HANDLER_VIBRATE                    = 15;
    final private int HANDLER_STOP_VIBRATE               = 16;
    final private int HANDLER_VIBRATE_WAVE               = 17;
    /**
     * Built in the field initializer, so the no-argument Handler binds to the looper of the thread
     * that constructs the activity, the main thread, and every case in handleMessage runs there.
     */
    private MyHandler myHandler = new MyHandler();
    public Handler billHandler;

    //screen properties
    private int ScreenWidth, ScreenHeight;

    /**
     * Null until ShowFakeLoading runs from onAttachedToWindow.
     */
    private RelativeLayout fakeLoading;
    /**
     * Epoch milliseconds one second after the overlay was added; stays 0 before that.
     */
    private long endLoadingTime;
    /**
     * Cached copy of the stored flag; read by the banner and interstitial requests and changed
     * only through setAdsFree.
     */
    private boolean adsFree;

    /**
     * Default until onCreate overwrites it with Build.VERSION.SDK_INT; getAPILevel reports it.
     */
    private int API_LEVEL = 8;
    /**
     * Arguments reach the handler through these fields, so if two requests are queued before
     * either runs, both use the later values.
     */
    private int repeat,amplitude,mill;
    /**
     * Available memory in megabytes, measured once in onCreate; 0 if the lookup failed.
     */
    private long phoneMemory = 0;
    private boolean isNotificationOn = true;
    /**
     * The prefs file named adsFree holds both the adsFree and the notification keys.
     */
    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The listener only logs what attribution reports; nothing here reads the data back.
        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                for (String attrName : conversionData.keySet())
                    Log.d("LOG_TAG", "attribute: " + attrName + " = " + conversionData.get(attrName));
            }

            @Override
            public void onConversionDataFail(String errorMessage) {
                Log.d("LOG_TAG", "error getting conversion data: " + errorMessage);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> attributionData) {
                for (String attrName : attributionData.keySet())
                    Log.d("LOG_TAG", "attribute: " + attrName + " = " + attributionData.get(attrName));
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                Log.d("LOG_TAG", "error onAttributionFailure : " + errorMessage);
            }
        };
        // Initialised before start so the conversion listener is registered when the session
        // begins.
        AppsFlyerLib.getInstance().init(AF_DEV_KEY, conversionListener,this);
        AppsFlyerLib.getInstance().start(this);

        // Each setup step sits in its own try so that one failing does not skip the steps after
        // it.
        try{
            phoneMemory = _GetPhoneMemory(this);
        } catch(Exception e){
            e.printStackTrace();
        }
        try{
            API_LEVEL = Build.VERSION.SDK_INT;
        } catch(Exception e){
            e.printStackTrace();
        }
        try{
            hideBar();
        } catch(Exception e){
            e.printStackTrace();
        }
        try {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch(Exception e){
            e.printStackTrace();
        }
        // The flags are loaded before the ad SDK starts, so the first internalShowAdsBanner or
        // internalShowAdsInterstitial sees the stored value.
        prefs = getSharedPreferences("adsFree", MODE_PRIVATE);
        adsFree = prefs.getBoolean("adsFree", false);
        isNotificationOn = prefs.getBoolean("notification", true);
        // Loads the static daily bonus state; GetBonusCount and SetBonusCount depend on this
        // having run.
        init( this );


        // The Facebook SDK is started only on API 15 and up; below that it is skipped entirely.
        if(API_LEVEL >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            //facebook SDK
            try{
                FacebookSdk.setApplicationId(getString(R.string.facebook_app_id));
                FacebookSdk.sdkInitialize(getApplicationContext());
                AppEventsLogger.activateApp(this);
            } catch(Exception e){
                e.printStackTrace();
            }
        }
        DoodleAds.setVideoShowStrategy(DoodleAds.VideoShowStrategy.FirstFirst);
        // Passes this activity as the listener, so the ad SDK takes its configs from the
        // get...Configs methods and reports through the on... callbacks below.
        DoodleAds.onCreate(this, this);

        BiddingKit.init(getApplication());
        // Runs in onCreate, which comes before FlurryAgent.onStartSession in onStart, so the agent
        // is built and its version name set before the session begins.
        ABTestFlurryInit();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Adding the overlay here rather than in onCreate means the decor view is attached, so
        // ShowFakeLoading can read the window insets for the cutout.
        ShowFakeLoading();
    }

    void ShowFakeLoading(){
        LayoutInflater inflater = getLayoutInflater();
        View v = inflater.inflate(R.layout.main, null);
        DisplayMetrics dm = new DisplayMetrics();
        // getRealMetrics includes the system bar areas, which matches the full-screen layout that
        // hideBar requests; older versions fall back to getMetrics.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        else
            getWindowManager().getDefaultDisplay().getMetrics(dm);
        int cutoutHeight = 0;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
            try{
                // getRootWindowInsets can be null when the view is not attached; any exception
                // here leaves cutoutHeight at 0.
                DisplayCutout cutout = getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
                if(cutout != null){
                    cutoutHeight = cutout.getSafeInsetTop();
                }
            } catch(Exception e){
                e.printStackTrace();
            }
        }
        ScreenWidth = dm.widthPixels;
        // Only the top safe inset is taken off the height; the width keeps its full value.
        ScreenHeight = dm.heightPixels - cutoutHeight;

        // The layout is designed for 720x1280 and scaled by the smaller ratio so it fits both
        // ways. Example: 1080x2340 with an 80 px cutout gives 1080x2260, scale 1.5 and heightScale about
        // 1.77, so scale stays 1.5 and the logo becomes 880x429.
        float scale = ScreenWidth / 720f;
        float heightScale = ScreenHeight / 1280f;
        if(scale > heightScale)
            scale = heightScale;

        ImageView im = v.findViewById(R.id.logo);
        // The logo is 587x286 at the base size; with scale 1.5 this gives 880x429 after the int
        // casts.
        int lW = (int)(587f * scale);
        int lH = (int)(286f * scale);
        RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(im.getLayoutParams());
        // The margins put the logo's centre at 47.5% of the width and 22% of the height. With
        // 1080x2260 and an 880x429 logo, left is 513 - 440 = 73 and top is 497.2 - 214.5 = 282.7,
        // cut to 282.
        lp.setMargins((int)(0.4750f * ScreenWidth - 0.5f * lW), (int)(0.22f * ScreenHeight - 0.5f * lH), 0, 0);
        lp.width = lW;
        lp.height = lH;
        im.setLayoutParams(lp);

        lW = (int)(686f * scale);
        lH = (int)(815f * scale);
        lp = new RelativeLayout.LayoutParams(im.getLayoutParams());
        lp.setMargins((int)(0.4541667f * ScreenWidth - 0.5f * lW), (int)(0.6765625f * ScreenHeight - 0.5f * lH), 0, 0);
        lp.width = lW;
        lp.height = lH;

        // The overlay is laid over the existing content rather than replacing it, and it fills the
        // whole window.
        addContentView(v, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        // Looked up on the activity after the view is added, so this id must exist in
        // R.layout.main.
        fakeLoading = findViewById(R.id.fake_loading);
        endLoadingTime = System.currentTimeMillis()+1000;
    }

    @Override
    public DAdsConfig[] getInterstitialConfigs() {
        return Var.interstitialConfigs;
    }

    @Override
    public DAdsConfig[] getVideoAdsConfigs() {
        return Var.videoConfigs;
    }

    @Override
    public void onVideoAdsClosed(AdsType adsType){
        Log.d("DoodleAds", " onVideoAdsClosed:"+adsType);
        // The ad type reaches the game as its toString text.
        UnityPlayer.UnitySendMessage(UnityPlatformObjName, "VideoAdsClosedCallBack", ""+adsType);
    }
    @Override
    public void onVideoAdsSkipped(AdsType adsType){
        Log.d("DoodleAds", " onVideoAdsSkiped:"+adsType);
        UnityPlayer.UnitySendMessage(UnityPlatformObjName, "VideoAdsSkippedCallBack", ""+adsType);
    }
    @Override
    public BannerConfig[] getAdmobBannerConfigs() {
        return Var.bannerConfigs;
    }

    @Override
    public void onVideoAdsReady(AdsType adsType) {
        Log.d("DoodleAds", " onVideoAdsReady:"+adsType);
        UnityPlayer.UnitySendMessage(UnityPlatformObjName, "VideoAdsReadyCallBack", ""+adsType);
    }
    @Override
    public void onVideoShowStart(AdsType adsType){
    }

    public long internalGetServerTime() {
        return 0;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus comes back after dialogs, ads or the bars being swiped in, and the immersive flags
        // are applied again each time.
        if (hasFocus)
            hideBar();
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void hideBar() {
        // The combined flags hide the status and navigation bars and lay content out behind them,
        // and IMMERSIVE_STICKY lets a swipe show the bars briefly without clearing the flags;
        // below KitKat nothing changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            findViewById(android.R.id.content).setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    @Override
    public void onInterstitialAdLoaded() {

    }

    @Override
    public void onInterstitialAdClosed() {
        // The game always receives the fixed argument page for this callback.
        UnityPlayer.UnitySendMessage(UnityPlatformObjName, "InterstitialAdClosedCallBack", "page");
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The analytics session start and end are paired with onStart and onStop.
        FlurryAgent.onStartSession(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        DoodleAds.onPause();
        // Any vibration in progress is cancelled when the activity leaves the foreground; the
        // cancel is queued on MyHandler like the other requests.
        stopVibrate();
    }

    @Override
    protected void onResume() {
        super.onResume();
        DoodleAds.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DoodleAds.onDestroy();
    }

    public void internalCreateBilling(String str){
        String[] t = str.split("#");
        myHandler.sendEmptyMessage(HANDLER_BILLING_CREATE);
    }

    public void internalBilling(String str){
        myHandler.sendMessage(myHandler.obtainMessage(MSG_CALL_BILLING, str));
    }

    public void internalShowAdsBanner ( )
    {
        Log.i("tag", " adsFree=" + adsFree);
        // When ad-free, the request is dropped before it reaches the handler; a banner already
        // shown stays until internalHideAdsBanner, which does not check the flag.
        if(adsFree) return;
        myHandler.sendEmptyMessage(HANDLER_ShowBanner);
    }

    public void internalHideAdsBanner ( )
    {
        myHandler.sendEmptyMessage(HANDLER_HideBanner);
    }

    public void internalShowAdsInterstitial ( )
    {
        Log.i("tag", " adsFree=" + adsFree);
        if(adsFree) return;
        myHandler.sendEmptyMessage(HANDLER_ShowInterstitial);
    }

    public boolean internalHasInterstitialAdsReady()
    {
        // Answered at once on the caller's thread, unlike the show requests, which go through the
        // handler.
        return DoodleAds.hasInterstitialAdsReady();
    }
    public void internalShowVideoAds ( )
    {
        myHandler.sendEmptyMessage(HANDLER_ShowVideoAds);
    }
    public boolean internalIsVideoAdsReady()
    {
        // A false answer also starts a reload of all video ads, so a caller that polls can get
        // true on a later call.
        if(DoodleAds.isVideoAdsReady()){
            return true;
        }
        else{
            DoodleAds.reloadAllVideoAds();
            return false;
        }
    }
    public boolean internalIsAdsFree()
    {
        return adsFree;
    }

    public long internalGetTimeLeft()
    {
        // Milliseconds until the overlay's one-second mark; negative once that has passed, and a
        // large negative number before ShowFakeLoading runs because endLoadingTime is still 0.
        return endLoadingTime - System.currentTimeMillis();
    }

    /**
     * hide fake loading view
     */
    public void internalHideFakeLoading(){
        Log.i("tag", "internalHideFakeLoading");
        // If the overlay has not been created yet, setVisibility in the handler hits a null field;
        // the exception is caught and printed there.
        myHandler.sendEmptyMessage(HANDLER_FAKE_LOADING_HIDE);

    }

    public void internalMoreGames(){
        myHandler.sendEmptyMessage(HANDLER_MOREGAMES);
    }

    public void internalRating(){
        Log.i("tag", " rating game");
        myHandler.sendEmptyMessage(HANDLER_RATING);
    }
    public void flurryLogEvent(String name){
        FlurryAgent.logEvent(name);
    }
    public void flurryLogEventMap(String name, String k, String v){
        // Wraps the one key and value in a single-entry parameter map for the event.
        Map<String, String> params = new HashMap<String, String>();
        params.put(k,v);
        FlurryAgent.logEvent(name, params);
    }


    //UI thread
    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // The catch around the whole switch means a failure in any case is printed and the
            // message dropped, so it does not reach the main looper.
            try{
                switch (msg.what) {
                    case HANDLER_FAKE_LOADING_HIDE:
                        fakeLoading.setVisibility(View.GONE);
                        break;
                    case HANDLER_ShowBanner:
                        DoodleAds.showBanner(true);
                        break;
                    case HANDLER_HideBanner:
                        DoodleAds.showBanner(false);
                        break;
                    case HANDLER_ShowInterstitial:
                        DoodleAds.showInterstitial();
                        break;
                    case HANDLER_ShowVideoAds:
                        DoodleAds.showVideoAds();
                        break;
                    case HANDLER_BILLING_CREATE:
                        break;
                    case HANDLER_SHOW_TOAST_LONG:
                        // Null text is skipped; a non-String object would throw on the cast and be
                        // caught below.
                        if (msg.obj != null) {
                            Toast.makeText(MainActivity.this, (String) msg.obj, Toast.LENGTH_LONG).show();
                        }
                        break;
                    case HANDLER_SHOW_TOAST_SHORT:
                        if (msg.obj != null) {
                            Toast.makeText(MainActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case HANDLER_MOREGAMES:
                        Toast.makeText(MainActivity.this, "no more games", Toast.LENGTH_LONG).show();
                        break;
                    case HANDLER_RATING:
                        Intent gotoMarket = new Intent(Intent.ACTION_VIEW);
                        // Opens the store page for this package; if no activity handles the market
                        // scheme, startActivity throws and a toast is shown instead.
                        gotoMarket.setData(Uri.parse("market://details?id=" + getPackageName()));
                        try {
                            startActivity(gotoMarket);
                        } catch(Exception e) {
                            Toast.makeText(MainActivity.this, "Market Not Work", Toast.LENGTH_LONG).show();
                        }
                        break;
                    case HANDLER_VIBRATE:
                    {
                        Vibrator vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
                        // On a device without a vibrator this returns from handleMessage, which
                        // has the same effect as the break.
                        if (!vibrator.hasVibrator()) return;
                        // Before API 26 only the duration is used and amplitude is ignored; from
                        // 26 createOneShot also takes the amplitude, which must be 1 to 255 or the
                        // default constant, or it throws and the catch below takes it.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
                            vibrator.vibrate(mill);
                        else
                            vibrator.vibrate(VibrationEffect.createOneShot(mill, amplitude));
                        break;
                    }
                    case HANDLER_STOP_VIBRATE:
                    {
                        Vibrator vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
                        if (!vibrator.hasVibrator()) return;
                        vibrator.cancel();
                        break;
                    }
                    case HANDLER_VIBRATE_WAVE:
                    {
                        Vibrator vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
                        if (!vibrator.hasVibrator()) return;
                        // Both branches use times and repeat, where repeat is the index in times
                        // to loop back to and -1 plays once. The legacy pattern alternates off and
                        // on, starting with off, while the waveform pairs each duration with the
                        // amplitude at the same index in amps, 0 meaning off.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
                            vibrator.vibrate(times, repeat);
                        else
                            vibrator.vibrate(VibrationEffect.createWaveform(times, amps, repeat));
                        break;
                    }
                }
            } catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    //daily bonus preferences
    public static void init(Context context ) {
        // Static, so every instance shares one bonus state.
        preferences = context.getSharedPreferences( ".dmgames_prefs", Context.MODE_PRIVATE);

        // Reads the saved count and time into the static fields.
        InitDailyBonus ( );
    }

    //***********dailybonus*************
    private static final long XDAY = 60 * 60 * 24;
    /**
     * -1 means no bonus was ever claimed; the first claim stores 0 and each later day's claim adds
     * one.
     */
    private static int bonusCount;
    /**
     * Seconds of the last claim; 0 when none is stored.
     */
    private static long bonusTime;
    /**
     * Null until init runs; SetBonusCount writes through it, so calling that before init throws.
     */
    private static SharedPreferences preferences = null;

    private static void InitDailyBonus ( )
    {
        // The defaults -1 and 0 make a missing entry read as never claimed.
        bonusCount = preferences.getInt("BonusCount", -1);
        bonusTime = preferences.getLong("BonusTime", 0);
    }

    public static int GetBonusAlreadyGot ( )
    {
        // Returns the cached count, -1 if never claimed, without looking at the day.
        return bonusCount;
    }

    /**
     * Times are whole seconds, cut into days at multiples of XDAY (86400). This only reports and
     * never writes. It returns -1 for a time of zero or less, 0 when no bonus was ever claimed
     * (count -1), and -1 again on the same day. Example: bonusTime 172800 (day 2), now 259300
     * (day 3), count 4 gives 5.
     */
    public static int GetBonusCount ( long now )
    {
        if ( now <= 0 ) return -1;

        long bonusTimeNew = bonusTime;
        // A stored time of 0 counts as the current day, so the day delta comes out as 0.
        if ( bonusTime == 0 ) bonusTimeNew = now;
        long bonusTimeDay = bonusTimeNew / XDAY;
        long nTimeDay = now / XDAY;
        long nDeltaTime = nTimeDay - bonusTimeDay;
        long bonusCountNew = bonusCount ;

        int getCount = -1;

        // The first claim is reported as 0 whatever the time.
        if ( bonusCount == -1 )
        {
            getCount = 0;
        }
        else
        {
            // Only a later day counts; a now on an earlier day than the last claim gives a
            // negative delta and -1.
            if ( nDeltaTime >= 1 )
            {
                bonusCountNew++;
                getCount = (int)bonusCountNew;
            }
        }
        return getCount;
    }

    public static void SetBonusCount ( long now )
    {
        if ( now <= 0 ) return;

        long bonusTimeNew = bonusTime;
        if ( bonusTime == 0 ) bonusTimeNew = now;
        long bonusTimeDay = bonusTimeNew / XDAY;
        long nTimeDay = now / XDAY;
        long nDeltaTime = nTimeDay - bonusTimeDay;
        long bonusCountNew = bonusCount ;

        // Mirrors GetBonusCount: the value stored is the one it would report for the same now, so
        // a Get followed by a Set agree.
        if ( bonusCount == -1 )
        {
            bonusCount = 0;
            bonusTime = now;
            preferences.edit().putInt("BonusCount", bonusCount).commit();
            preferences.edit().putLong("BonusTime", bonusTime).commit();
        }
        else
        {
            // On the same day or an earlier one nothing is written, so a second claim that day
            // does not advance the count. Example: last claim 172800, now 259300 is day 3 against
            // day 2, so count 4 becomes 5 and the time becomes 259300.
            if ( nDeltaTime > 0 )
            {
                bonusCountNew++;

                bonusCount = (int)bonusCountNew;
                bonusTime = now;

                preferences.edit().putInt("BonusCount", bonusCount).commit();
                preferences.edit().putLong("BonusTime", bonusTime).commit();
            }
        }
    }

    //***********dailybonus*************

    public String getModel(){
        // Device model string as reported by the build.
        return Build.MODEL;
    }

    public void shareImage(final String path, final String msg, final int score) {
        // Runs on the UI thread because it builds and starts an activity.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent share = new Intent(Intent.ACTION_SEND);
                // A null or empty path, or one that is not an existing regular file, falls back to
                // a text share.
                boolean isText = ((path == null) || (path.equals("")));
                if (!isText) {
                    File f = new File(path);
                    isText = !(f.exists() && f.isFile());
                }
                // The text share puts msg first, then the quoted app name, the score and a store
                // link for this package.
                if (isText) {
                    share.setType("text/plain");
                    share.putExtra(Intent.EXTRA_TEXT, msg + "\"" + getString(R.string.app_name) + "\" This game is so AWESOME！My best score is " + score + ",come and beat me now！Download from Google Play! https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dshare");
                } else {
                    share.setType("image/png");
                    // The authority must match a FileProvider declared with this package name plus
                    // .fileprovider, and the file must lie under one of its configured paths, or
                    // getUriForFile throws.
                    share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(MainActivity.this, getPackageName() + ".fileprovider", new File(path)));
                }
                share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // A chooser is shown every time, with the subject set to the app name for targets
                // that use it.
                startActivity(Intent.createChooser(share, "Share image using"));
            }
        });
    }

    public void showToastLong(String str){
        try {
            // Only queues the text; MyHandler shows the toast on the main thread, and null text
            // shows nothing.
            myHandler.sendMessage(myHandler.obtainMessage(HANDLER_SHOW_TOAST_LONG, str));
        } catch (Exception e){
            e.printStackTrace();
        }
    }
    public void showToastShort(String str){
        try {
            myHandler.sendMessage(myHandler.obtainMessage(HANDLER_SHOW_TOAST_SHORT, str));
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public int getAPILevel(){
        return API_LEVEL;
    }

    public long getPhoneMemory(){
        return phoneMemory;
    }

    public boolean isNotificationOn(){
        return isNotificationOn;
    }

    public void setNotificationStatus(boolean isOn){
        // The field changes even if the write fails; the catch only prints.
        isNotificationOn = isOn;
        try{
            prefs.edit().putBoolean("notification", isOn).commit();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    public void setNotificationAlarm(){
        //清除既有的闹钟
        MyReceiver.cancelAll(this);
        // Uses the flag as last loaded or set; turning notifications off with
        // setNotificationStatus cancels nothing by itself, only this method or cancelNotification
        // does.
        if(isNotificationOn) {
            MyReceiver.add(this, false, 10);
        }
    }

    public void cancelNotification(){
        MyReceiver.cancelAll(this);
    }

    public long _GetPhoneMemory(Context context) {
        long phoneMemory;
        try{
            // Reads the system's currently available memory in bytes, not the total.
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(mi);
            phoneMemory = mi.availMem;
        } catch(Exception e){
            e.printStackTrace();
            return 0;
        }
        // Shifting by 20 turns bytes into whole megabytes and drops the remainder: 3221225472
        // bytes gives 3072.
        return phoneMemory >> 20;
    }

    public boolean CheckNetworkAccess(){
        boolean isOK = false;
        try{
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            // No active network gives false, and so does a network that is still connecting,
            // because isConnected is checked.
            NetworkInfo net = cm.getActiveNetworkInfo();
            if(net != null)
                isOK = net.isConnected();
        }
        catch(Exception e){
            e.printStackTrace();
            return false;
        }
        return isOK;
    }

    public void setAdsFree(boolean isAdsFree){
        // An unchanged value returns early and skips the write.
        if(adsFree == isAdsFree) return;

        adsFree = isAdsFree;
        try {
            // commit writes synchronously, so the flag survives a restart and onCreate loads it
            // again.
            prefs.edit().putBoolean("adsFree", isAdsFree).commit();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    public void vibrate(int mill, int amplitude){
        this.mill = mill;
        this.amplitude = amplitude;
        myHandler.sendEmptyMessage(HANDLER_VIBRATE);
    }

    public void vibrateWave(int repeat){
        this.repeat = repeat;
        myHandler.sendEmptyMessage(HANDLER_VIBRATE_WAVE);
    }

    public void stopVibrate(){
        myHandler.sendEmptyMessage(HANDLER_STOP_VIBRATE);
    }

    /**
     * Paired arrays for vibrateWave: times in milliseconds and, from API 26, the amplitude for
     * each of those durations.
     */
    private int[] amps = new int[]{8,0};
    private long[] times = new long[]{30, 100};
    private void ABTestFlurryInit(){
        PackageManager manager = this.getPackageManager();
        String verName = "Unknown";
        try {
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            verName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Uses the same prefs file name that Unity's PlayerPrefs uses for this package.
        SharedPreferences sp = getSharedPreferences(getPackageName() + ".v2.playerprefs", MODE_PRIVATE);
        // A missing IsFirst key is taken as a fresh install.
        boolean isFirst = !sp.contains(IS_FIRST);
        // The group is drawn only once and later launches read it back unchanged. Fresh installs
        // split about evenly between 1 and 2, and existing users with no group get 3.
        if (!sp.contains(AB_TEST_TYPE)) {
            if (isFirst) {
                if (Math.random() < 0.5) {
                    sp.edit().putInt(AB_TEST_TYPE, 1).apply();
                } else {
                    sp.edit().putInt(AB_TEST_TYPE, 2).apply();
                }
            } else {
                sp.edit().putInt(AB_TEST_TYPE, 3).apply();
            }
        }
        abType = sp.getInt(AB_TEST_TYPE, 0);
        // The group becomes a suffix on the analytics version name, so 1.0 with group 2 gives
        // 1.0_B; 0 adds nothing.
        String ab = abType == 1 ? "_A" : (abType == 2 ? "_B" : (abType == 3 ? "_C" : ""));
        FlurryAgent.setVersionName(verName + ab);
        new FlurryAgent.Builder()
                .withLogEnabled(false)
                .build(this, "YOUR_FLURRY_API_KEY");
    }

    private int abType = 0;

    public int getABType() {
        // Group 3 is treated like group 1, and any other value, including the default 0, also
        // gives 1; only 2 returns 2.
        if (abType == 1 || abType == 3) {
            return 1;
        } else if (abType == 2) {
            return 2;
        } else {
            return 1;
        }

    }

    public final static String IS_FIRST = "IsFirst";
    /**
     * Changing this key would make every user be assigned a group again on the next launch, and
     * users who already have IsFirst would all land in group 3.
     */
    private static final String AB_TEST_TYPE = "ABTestType4";
    private static final String AF_DEV_KEY = "YOUR_APPSFLYER_DEV_KEY";
}
