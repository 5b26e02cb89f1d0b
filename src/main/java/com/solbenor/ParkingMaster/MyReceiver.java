package com.solbenor.ParkingMaster;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import java.util.Calendar;
import java.util.Date;
import java.util.Random;

public class MyReceiver extends BroadcastReceiver {
    /**
     * The array length also sets how many alarms add schedules and how many request codes, 0 up to
     * length-1, cancelAll clears.
     */
    static int[] days = new int[]{0,1,2,3,6,13};//Day offsets at which each local notification is shown

    String channelID = "hyper_run_01";      //Used by 8.0, the channel id and channel name of notifications
    String channelName = "HyperRunChannelName";
    String ColorStr = "#ffe476";            //AppNotification icon bottom color

    @Override
    public void onReceive(Context context, Intent intent){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
            // Creating a channel that already exists does not duplicate it, so this can run on
            // every broadcast.
            NotificationChannel channel = new NotificationChannel(channelID, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            manager.createNotificationChannel(channel);
            Notification.Builder builder = new Notification.Builder(context, channelID);
            Intent notificationIntent = new Intent(context, MainActivity.class);
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            int notificationId = intent.getIntExtra("id",0);
            String title = context.getResources().getString(R.string.app_name);//This will solve the problem that some mobile phone notifications become the name of the package path
            String notificationText = text[0];
            if (notificationId >= 0 && notificationId < text.length){//Notification Title Content
                notificationText = text[notificationId]; }
            builder.setSmallIcon(R.mipmap.app_icon_mipmap)
                    .setLargeIcon(getBitmapFromDrawable(context.getResources().getDrawable(R.mipmap.app_icon)))
                    .setContentIntent(contentIntent)
                    .setContentTitle(title)
                    .setContentText(notificationText)
                    .setColor(Color.parseColor(ColorStr));//icon background
            // From O on, the notification id is the text index. A later notification that uses the
            // same text replaces an earlier one still shown.
            manager.notify(notificationId, builder.build());
            Log.i("Notification","onReceive" + notificationText);
        }
        else {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            NotificationManager manager = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
            Intent notificationIntent = new Intent(context, MainActivity.class);
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            int notificationId = intent.getIntExtra("id",0);
            int singId = intent.getIntExtra("singId",0);
            String title = context.getResources().getString(R.string.app_name);//This will solve the problem that some mobile phone notifications become the name of the package path
            String notificationText = text[0];
            if (notificationId >= 0 && notificationId < text.length){//Notification Title Content
                notificationText = text[notificationId]; }
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
                builder.setSmallIcon(R.mipmap.app_icon_mipmap)
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.app_icon))
                        .setContentIntent(contentIntent)
                        .setContentTitle(title)
                        .setContentText(notificationText)
                        .setColor(Color.parseColor(ColorStr));//icon background
                // Before O, the alarm index is the notification id, so each scheduled day keeps
                // its own entry.
                manager.notify(singId, builder.build());
            }else{
                builder.setSmallIcon(R.mipmap.app_icon)
                        .setContentIntent(contentIntent)
                        .setContentTitle(title)
                        .setContentText(notificationText);
                manager.notify(singId, builder.build());
            }
            Log.i("Notification","onReceive" + notificationText);
        }
    }
    /**
     * Midnight is taken in the device's default time zone.
     */
    static long todayZero() {//return today's 0:00 as unix time in milliseconds
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime().getTime();
    }
    //Send a local notification (Main Method)
    public static void add(Context context,boolean firstDays, int days) {
        // Any exception stops scheduling the remaining slots.
        try {
            Random r1=new Random();//Take a time randomly
            long timeZero = todayZero();
            long triggerTime;

            AlarmManager am = (AlarmManager) context.getSystemService(context.ALARM_SERVICE);
            int dayoffset = 0;//prevent the current time is out of the clock point triggerTime
            // 1000*19*60*60 = 68400000 ms (19:00) still fits in an int. Once today's 19:00 has
            // passed, every slot moves one day later, so the offset-0 alarm is never set in the
            // past.
            if(System.currentTimeMillis()>todayZero()+1000*19*60*60)
                dayoffset=1;
            // The field is named in full because the parameter days hides it.
            for (int i = 0; i < MyReceiver.days.length; i++) {//Main cycle----Send a series of local notifications
                // Units are 360000 ms (6 minutes), so 240 units make a day and 190 units make
                // 19:00. For example, days[i]=2, dayoffset=1 and a random 5 give
                // (3*240+190+5)*360000 = 329400000 ms, which is 19:30 three days after timeZero.
                triggerTime = ((MyReceiver.days[i] + dayoffset) * 240 + 190 + r1.nextInt(10)) * 3600 * 100L + timeZero;
                //Day offset plus 19 o'clock plus a random delay of up to 54 minutes, in units of 6 minutes after timeZero
                Intent i1 = new Intent(context, MyReceiver.class).setAction(MainActivity.class.getName());
                Random r=new Random();//Take random values
                // The range 0..3 matches text.length, so the bounds check in onReceive only
                // matters for intents built elsewhere.
                int n = r.nextInt(4);//Take an int value for the title
                i1.putExtra("id", n);//intent data
                i1.putExtra("singId", i);
                // The request code i is what keeps the alarms apart, because their intents differ
                // only in extras. Calling add again replaces each slot instead of stacking
                // duplicates.
                PendingIntent pi = PendingIntent.getBroadcast(context, i, i1, PendingIntent.FLAG_UPDATE_CURRENT);
                //intent to return pi。  FLAG_UPDATE_CURRENT: If there is a pi matching the new intent ，then update the original PendingIntent
                Log.i("Notification", "send notify id=" + i + "  Notification Time : " + new Date(triggerTime) + ":dayoffset:" + dayoffset);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Log.i("Notification","Notification 版本 1");
                    // From API 23, this alarm can still fire while the device is idle. The
                    // branches below fall back to older calls.
                    am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerTime, pi);//Type RTC_WAKEUP type: with wakeup power, wake up the cpu according to the system time.
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//(int type,long triggerAtMillis (system trigger time),pendingIntent operation)
                    Log.i("Notification","Notification 版本 2");
                    am.setExact(AlarmManager.RTC_WAKEUP, triggerTime, pi);
                } else {
                    Log.i("Notification","Notification 版本 3");
                    am.set(AlarmManager.RTC_WAKEUP, triggerTime, pi);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // swipe out local all notifications
    public static void cancelAll(Context context) {
        try {
            NotificationManager manager = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);// delete the notifications bar
            // This clears every notification the app has posted, not only the scheduled ones.
            manager.cancelAll();

            AlarmManager am = (AlarmManager) context.getSystemService(context.ALARM_SERVICE);
            for (int i = 0; i < MyReceiver.days.length; i++){
                // This depends on add building its intent with the same component and action.
                // Otherwise these cancels would match nothing.
                am.cancel(makePendingIntent(context, i, PendingIntent.FLAG_CANCEL_CURRENT));
                Log.i("Notification","cancel notify id=" + i );
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Extras are ignored when PendingIntents are matched, so this matches the alarm from add with
     * the same request code even though its "id" extra differs.
     */
    public static PendingIntent makePendingIntent(Context context, int id, int flag) {// build the broadcast PendingIntent matching a scheduled alarm
        Intent i = new Intent(context, MyReceiver.class)
                .setAction(MainActivity.class.getName())
                .putExtra("id", id);
        return PendingIntent.getBroadcast(context, id, i, flag);
    }

    //Choose notifications randomly
    public static String[] text = {
            "Get ready to feel the exciting prison life!",
            "Can you conquer this prison? Try it!",
            "Tap here to challenge the new level!",
            "It's been a long time! Come back and play!",
    };

    //Render a drawable into a bitmap
    private Bitmap getBitmapFromDrawable(Drawable mDrawable) {
        // The drawable needs a positive intrinsic size, because createBitmap rejects a width or
        // height of zero or less.
        Bitmap bitmap = Bitmap.createBitmap(mDrawable.getIntrinsicWidth(), mDrawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        mDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        mDrawable.draw(canvas);
        return bitmap;
    }

}
