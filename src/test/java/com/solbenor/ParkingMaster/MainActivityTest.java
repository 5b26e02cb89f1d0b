/*
 * Robolectric tests that launch MainActivity and check what it does through Android shadows and
 * logs. Ad activity is read from the "DoodleAds" log tag, messages to the game from the "Unity"
 * tag, and Flurry calls from the FlurryCalls shadow. Most tests call launch(), which runs the full
 * create, start and resume cycle and then drains the main looper, so posted work has already run
 * when the assertions execute. A test that drives later lifecycle steps uses start() instead,
 * which keeps the controller.
 */
package com.solbenor.ParkingMaster;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.doodlemobile.helper.AdsType;
import com.facebook.FacebookSdk;
import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryEventRecordStatus;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Robolectric only shadows classes it instruments, so com.flurry.android must be listed in
 * instrumentedPackages. Without that, FlurryCalls would not replace the real FlurryAgent methods.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.FlurryCalls.class, instrumentedPackages = "com.flurry.android")
public class MainActivityTest {
    /** Records what the app hands to Flurry's entry points. */
    @Implements(FlurryAgent.class)
    public static class FlurryCalls {
        /**
         * Shared by every test in the class, so setUp empties it first. Entries take the forms
         * "version X", "event name" or "event name {key=value}".
         */
        static final List<String> calls = new ArrayList<>();

        @Implementation
        protected static void setVersionName(String versionName) {
            calls.add("version " + versionName);
        }

        @Implementation
        protected static FlurryEventRecordStatus logEvent(String name) {
            calls.add("event " + name);
            // Reports every event as recorded, whatever its name, so callers never see a failure
            // status.
            return FlurryEventRecordStatus.kFlurryEventRecorded;
        }

        @Implementation
        protected static FlurryEventRecordStatus logEvent(String name, Map<String, String> params) {
            // Map.toString renders a single entry as {score=42}, which is the form the Flurry test
            // matches exactly.
            calls.add("event " + name + " " + params);
            return FlurryEventRecordStatus.kFlurryEventRecorded;
        }
    }

    @Before
    public void setUp() {
        FlurryCalls.calls.clear();
    }

    /**
     * Returns the controller rather than the activity, so a test can go on to drive pause or other
     * lifecycle steps.
     */
    private static ActivityController<MainActivity> start() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // In paused looper mode, runnables posted during setup wait until the looper is idled.
        // Without this, work that MainActivity posts at startup would not have run before the
        // asserts.
        idle();
        return controller;
    }

    private static MainActivity launch() {
        return start().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns, in logging order, only the message texts under the tag that contain the filter. The
     * level and any throwable are dropped.
     */
    private static List<String> logs(String tag, String containing) {
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).filter(m -> m.contains(containing))
                .collect(Collectors.toList());
    }

    @Test
    public void startShowsUnityViewWithFakeLoadingFullScreen() {
        MainActivity activity = launch();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The Unity view must be the first child of the content frame.
        assertTrue(content.getChildAt(0) instanceof UnityPlayer);
        View loading = activity.findViewById(R.id.fake_loading);
        // The loading overlay is added directly to the content frame as a sibling of the Unity
        // view, not nested inside it.
        assertSame(content, loading.getParent());
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertNotNull(loading.findViewById(R.id.logo));
        assertTrue(FacebookSdk.isInitialized());
        // Keep-screen-on must be set on the window.
        assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        int hidden = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        assertEquals(hidden, content.getSystemUiVisibility() & hidden);
        // Clearing the bars' flags and then regaining focus must set them again. This keeps
        // immersive mode after the system bars come back.
        content.setSystemUiVisibility(0);
        activity.onWindowFocusChanged(true);
        assertEquals(hidden, content.getSystemUiVisibility() & hidden);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void fakeLoadingFitsTheScreenCountsDownAndHides() throws Exception {
        MainActivity activity = launch();
        RelativeLayout.LayoutParams logo = (RelativeLayout.LayoutParams) activity.findViewById(R.id.logo).getLayoutParams();
        // These are width, height, left margin and top margin in pixels for that screen. Any
        // change to how MainActivity sizes the logo changes these numbers.
        assertEquals(Arrays.asList(587, 286, 48, 138), Arrays.asList(logo.width, logo.height, logo.leftMargin, logo.topMargin));
        long left = activity.internalGetTimeLeft();
        // The countdown starts at no more than 1000 ms.
        assertTrue(left <= 1000);
        // A short real sleep shows that the time left is computed from the clock and is not a
        // fixed value.
        Thread.sleep(20);
        assertTrue(activity.internalGetTimeLeft() < left);
        activity.internalHideFakeLoading();
        // Idling runs anything the hide posted before the visibility is checked.
        idle();
        assertEquals(View.GONE, activity.findViewById(R.id.fake_loading).getVisibility());
    }

    @Test
    public void bannerShowsUnlessAdsFreeAndAlwaysHides() {
        MainActivity activity = launch();
        activity.internalShowAdsBanner();
        idle();
        activity.setAdsFree(true);
        activity.internalShowAdsBanner();
        activity.internalHideAdsBanner();
        idle();
        // Exactly one show and one hide are logged. The second show, made after ads-free was set,
        // must log nothing, while the hide still goes through.
        assertEquals(Arrays.asList("banner shown: YOUR_ADMOB_BANNER_ID", "banner hidden: YOUR_ADMOB_BANNER_ID"),
                logs("DoodleAds", "banner"));
    }

    @Test
    public void interstitialClosesBackToUnityUnlessAdsFree() {
        MainActivity activity = launch();
        assertTrue(activity.internalHasInterstitialAdsReady());
        activity.internalShowAdsInterstitial();
        idle();
        activity.setAdsFree(true);
        activity.internalShowAdsInterstitial();
        idle();
        // The DoodleAds class here closes each interstitial at once, and MainActivity passes that
        // on as Platform.InterstitialAdClosedCallBack("page"). A single entry proves that the
        // ads-free show never reached DoodleAds.
        assertEquals(Arrays.asList("Platform.InterstitialAdClosedCallBack(page)"), logs("Unity", "Interstitial"));
    }

    @Test
    public void videoReadyClosedReloadedAndSkippedReachUnity() {
        MainActivity activity = launch();
        activity.internalShowVideoAds();
        idle();
        // Showing the video used it up, so the first check sees it as not ready. The trace so far
        // is: ready at launch (first log entry), then closed right after it was shown (second
        // entry).
        assertFalse(activity.internalIsVideoAdsReady());
        // The second check finds the video ready again, so the failed check must have reloaded the
        // videos; the reload sent a third entry, ready again. The skip then adds the fourth.
        assertTrue(activity.internalIsVideoAdsReady());
        activity.onVideoAdsSkipped(AdsType.Facebook);
        assertEquals(Arrays.asList("Platform.VideoAdsReadyCallBack(Facebook)", "Platform.VideoAdsClosedCallBack(Facebook)",
                "Platform.VideoAdsReadyCallBack(Facebook)", "Platform.VideoAdsSkippedCallBack(Facebook)"),
                logs("Unity", "Video"));
    }

    @Test
    public void adsFreeIsKeptAcrossRestart() {
        launch().setAdsFree(true);
        // A fresh activity from a second launch reads the stored flag, so ads-free must be saved,
        // not only held in memory.
        assertTrue(launch().internalIsAdsFree());
    }

    @Test
    public void dailyBonusRulesAndKeptAcrossInit() {
        MainActivity activity = launch();
        // Times here are in seconds, with 86400 to a day; t is 500 s into day 100.
        long day = 86400, t = 100 * day + 500;
        // Time 0 yields -1, and setting at 0 leaves "already got" at -1, so nothing is recorded.
        assertEquals(-1, MainActivity.GetBonusCount(0));
        MainActivity.SetBonusCount(0);
        assertEquals(-1, MainActivity.GetBonusAlreadyGot());
        assertEquals(0, MainActivity.GetBonusCount(t));
        MainActivity.SetBonusCount(t);
        assertEquals(0, MainActivity.GetBonusAlreadyGot());
        // 1000 s later on the same day yields -1, since today's bonus is taken. Setting anyway
        // keeps the count at 0.
        assertEquals(-1, MainActivity.GetBonusCount(t + 1000));
        MainActivity.SetBonusCount(t + 1000);
        assertEquals(0, MainActivity.GetBonusAlreadyGot());
        // The next day yields 1. After the set, BonusCount 1 and BonusTime t+day are stored in
        // ".dmgames_prefs".
        assertEquals(1, MainActivity.GetBonusCount(t + day));
        MainActivity.SetBonusCount(t + day);
        SharedPreferences stored = activity.getSharedPreferences(".dmgames_prefs", Context.MODE_PRIVATE);
        assertEquals(1, stored.getInt("BonusCount", -1));
        assertEquals(t + day, stored.getLong("BonusTime", 0));
        // init reloads the stored values: "already got" is 1, the same day again yields -1, and
        // five days later yields 2, so a gap of more than a day does not reset the count.
        MainActivity.init(activity);
        assertEquals(1, MainActivity.GetBonusAlreadyGot());
        assertEquals(-1, MainActivity.GetBonusCount(t + day + 10));
        assertEquals(2, MainActivity.GetBonusCount(t + 6 * day));
    }

    @Test
    public void remindersFollowTheSwitchAndPostTheNotification() {
        MainActivity activity = launch();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        activity.setNotificationAlarm();
        // Calling twice must still leave one alarm per entry of MyReceiver.days, so a repeated
        // call replaces alarms rather than adding more.
        activity.setNotificationAlarm();
        List<ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        // After 19:00, today's reminder time has passed, so every expected day offset moves by
        // one. At exactly 19:00, isAfter is false and there is no shift.
        int shift = LocalTime.now().isAfter(LocalTime.of(19, 0)) ? 1 : 0;
        Set<Long> days = new HashSet<>(), expected = new HashSet<>();
        for (int d : MyReceiver.days) expected.add((long) d + shift);
        for (ScheduledAlarm alarm : scheduled) {
            assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
            assertTrue(alarm.isAllowWhileIdle());
            LocalDateTime at = LocalDateTime.ofInstant(Instant.ofEpochMilli(alarm.getTriggerAtMs()), ZoneId.systemDefault());
            assertEquals(19, at.getHour());
            // Each alarm fires at 19:00 plus a minute taken from 0, 6, …, 54.
            assertTrue(at.getMinute() <= 54 && at.getMinute() % 6 == 0);
            days.add(ChronoUnit.DAYS.between(LocalDate.now(), at.toLocalDate()));
        }
        assertEquals(MyReceiver.days.length, scheduled.size());
        assertEquals(expected, days);

        // Firing one alarm must post a single notification titled with the app name, with text
        // taken from MyReceiver.text.
        alarms.fireAlarm(scheduled.get(0));
        idle();
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals(activity.getString(R.string.app_name), posted.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertTrue(Arrays.asList(MyReceiver.text).contains(posted.get(0).extras.getString(Notification.EXTRA_TEXT)));

        // Cancelling removes both the scheduled alarms and any posted notifications.
        activity.cancelNotification();
        assertEquals(0, alarms.getScheduledAlarms().size());
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
        activity.setNotificationAlarm();
        // With the switch off, no alarm remains, even after the alarm set just before and the one
        // set after. The relaunch then shows the switch is stored.
        activity.setNotificationStatus(false);
        activity.setNotificationAlarm();
        assertEquals(0, alarms.getScheduledAlarms().size());
        assertFalse(launch().isNotificationOn());
    }

    @Test
    public void notificationTextFallsBackToTheFirstForAnUnknownId() {
        Context context = RuntimeEnvironment.getApplication();
        // An id equal to text.length is one past the last entry, so the receiver falls back to
        // text[0].
        new MyReceiver().onReceive(context, new Intent().putExtra("id", MyReceiver.text.length));
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(MyReceiver.text[0], shadowOf(manager).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void toastsShowTheTextAndIgnoreNull() {
        MainActivity activity = launch();
        // A null text must show no toast and must not throw.
        activity.showToastLong(null);
        activity.showToastShort(null);
        idle();
        assertEquals(0, ShadowToast.shownToastCount());
        activity.showToastLong("long one");
        idle();
        assertEquals("long one", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
        activity.showToastShort("short one");
        idle();
        assertEquals("short one", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
    }

    @Test
    public void ratingOpensTheStoreOrToastsWhenNothingCanOpenIt() {
        MainActivity activity = launch();
        activity.internalRating();
        idle();
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals(Uri.parse("market://details?id=" + activity.getPackageName()), market.getData());
        // With checkActivities on, startActivity throws ActivityNotFoundException when nothing
        // resolves the intent. Rating must catch that and show the "Market Not Work" toast
        // instead.
        shadowOf(activity.getApplication()).checkActivities(true);
        activity.internalRating();
        idle();
        assertEquals("Market Not Work", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void moreGamesToastsThatThereAreNone() {
        MainActivity activity = launch();
        activity.internalMoreGames();
        idle();
        assertEquals("no more games", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void vibrationRunsStopsOnPauseAndNeedsAVibrator() {
        ActivityController<MainActivity> controller = start();
        MainActivity activity = controller.get();
        ShadowVibrator vibrator = shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE));
        // After this call, the shadow must report vibration at 200 ms.
        activity.vibrate(200, 128);
        idle();
        assertTrue(vibrator.isVibrating());
        assertEquals(200, vibrator.getMilliseconds());
        activity.stopVibrate();
        idle();
        assertFalse(vibrator.isVibrating());
        // The wave must use the pattern {30, 100}.
        activity.vibrateWave(-1);
        idle();
        assertArrayEquals(new long[]{30, 100}, vibrator.getPattern());
        assertTrue(vibrator.isVibrating());
        // Pausing the activity must stop any running vibration.
        controller.pause();
        idle();
        assertFalse(vibrator.isVibrating());
        // Without a vibrator, vibrate must do nothing. The shadow's last duration stays unchanged
        // and it is not vibrating.
        vibrator.setHasVibrator(false);
        long last = vibrator.getMilliseconds();
        activity.vibrate(300, 128);
        idle();
        assertFalse(vibrator.isVibrating());
        assertEquals(last, vibrator.getMilliseconds());
    }

    @Test
    public void shareSendsTheImageFileOrFallsBackToText() throws Exception {
        MainActivity activity = launch();
        String appName = activity.getString(R.string.app_name);
        File image = new File(activity.getCacheDir(), "score.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // One byte of value 7 lets the test check that the shared stream reaches this exact
            // file.
            out.write(7);
        }
        activity.shareImage(image.getPath(), "Hi ", 42);
        Intent shared = shared(activity);
        assertEquals("image/png", shared.getType());
        // The receiving app opens the stream through the content resolver.
        Uri stream = shared.getParcelableExtra(Intent.EXTRA_STREAM);
        // Reading through the content resolver proves that the Uri is served by a content
        // provider, not a bare file path.
        try (InputStream in = activity.getContentResolver().openInputStream(stream)) {
            assertEquals(7, in.read());
        }
        assertEquals(appName, shared.getStringExtra(Intent.EXTRA_SUBJECT));
        // An empty path and a path to a missing file must both fall back to a text share. That
        // text starts with Hi "<app name>" and contains " 42,".
        for (String path : new String[]{"", new File(activity.getCacheDir(), "missing.png").getPath()}) {
            activity.shareImage(path, "Hi ", 42);
            shared = shared(activity);
            assertEquals("text/plain", shared.getType());
            String text = shared.getStringExtra(Intent.EXTRA_TEXT);
            assertTrue(text, text.startsWith("Hi \"" + appName + "\"") && text.contains(" 42,"));
        }
    }

    /**
     * Pops the next started activity, which must be a chooser, and returns the intent it wraps.
     * Each shareImage call must start exactly one.
     */
    private static Intent shared(MainActivity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void deviceFactsComeFromTheSystem() {
        Context app = RuntimeEnvironment.getApplication();
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 3221225472 bytes / 1048576 = 3072, so getPhoneMemory must report available memory in
        // MiB. The memory info is set before launch so that any read during create sees it.
        memory.availMem = 3221225472L;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        MainActivity activity = launch();
        assertEquals(3072, activity.getPhoneMemory());
        assertEquals(Build.VERSION.SDK_INT, activity.getAPILevel());
        assertEquals(Build.MODEL, activity.getModel());
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        network.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(activity.CheckNetworkAccess());
        network.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertFalse(activity.CheckNetworkAccess());
        // With no active network at all, CheckNetworkAccess must return false rather than fail on
        // the missing info.
        network.setActiveNetworkInfo(null);
        assertFalse(activity.CheckNetworkAccess());
    }

    @Test
    public void abGroupIsChosenOnceForNewPlayersAndIsThreeForOldOnes() {
        MainActivity activity = launch();
        SharedPreferences prefs = activity.getSharedPreferences(activity.getPackageName() + ".v2.playerprefs", Context.MODE_PRIVATE);
        int group = prefs.getInt("ABTestType4", 0);
        // A new player is put in group 1 or 2. The group is stored under ABTestType4 in
        // "<package>.v2.playerprefs", and Flurry gets version 1.0_A or 1.0_B.
        assertTrue(group == 1 || group == 2);
        assertEquals(group, activity.getABType());
        assertTrue(FlurryCalls.calls.contains("version 1.0" + (group == 1 ? "_A" : "_B")));
        prefs.edit().putInt("ABTestType4", 3 - group).commit();
        // Overwriting the value with the other group (3 - 1 = 2, 3 - 2 = 1) and relaunching
        // returns that value, so a stored group is never chosen again.
        assertEquals(3 - group, launch().getABType());

        // A player already marked by IS_FIRST gets group 3 stored and version 1.0_C sent to
        // Flurry, yet getABType returns 1.
        prefs.edit().clear().putString(MainActivity.IS_FIRST, "1").commit();
        assertEquals(1, launch().getABType());
        assertEquals(3, prefs.getInt("ABTestType4", 0));
        assertTrue(FlurryCalls.calls.contains("version 1.0_C"));
    }

    @Test
    public void flurrySessionIsActiveAndEventsReachFlurry() {
        MainActivity activity = launch();
        assertTrue(FlurryAgent.isSessionActive());
        activity.flurryLogEvent("level_start");
        // The key and value become a one-entry parameter map, which the shadow records as
        // {score=42}.
        activity.flurryLogEventMap("level_end", "score", "42");
        assertEquals(Arrays.asList("event level_start", "event level_end {score=42}"),
                FlurryCalls.calls.stream().filter(c -> c.startsWith("event")).collect(Collectors.toList()));
    }
}
