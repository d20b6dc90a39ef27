/*
 * Keeps the app in the foreground with a minimum-importance notification that opens
 * FileManagerActivity, and holds a partial wake lock so the CPU keeps running while the service
 * lives. onCreate acquires the lock and posts the notification. onStartCommand re-acquires the
 * lock when the start intent carries the wakelock extra. onDestroy releases the lock and removes
 * the notification.
 */
package zank.remote;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;

import androidx.core.app.NotificationCompat;

import zank.remotf.R;

public class ForgroundNotiService extends Service {

    PowerManager powerManager;
    PowerManager.WakeLock wakeLock;
    public ForgroundNotiService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // TODO: Return the communication channel to the service.
        throw new UnsupportedOperationException("Not yet implemented");
    }


    @Override
    public void onCreate() {
        super.onCreate();
        powerManager = (PowerManager)getSystemService(POWER_SERVICE);
        wakeLock=powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "RFTag");
        // Each transfer acquires it again; the one release in onDestroy must let it go.
        wakeLock.setReferenceCounted(false);
        wakeLock.acquire();
        notificationManager =  (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel chan = new NotificationChannel("channel-01", "Channel Name",
                    NotificationManager.IMPORTANCE_MIN);
            notificationManager.createNotificationChannel(chan);
        }

        // Notification that keeps the service in the foreground and opens the file manager
        PendingIntent pendingIntent=PendingIntent.getActivity(this,0,new Intent(this,FileManagerActivity.class),0);
        notificationBuilder=new NotificationCompat.Builder(this,"channel-01");
        notificationBuilder.setSmallIcon(R.drawable.ic_noti);
        notificationBuilder.setOngoing(true);
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setContentIntent(pendingIntent);
        // The notification is posted under ID 1344152, and onDestroy cancels that same ID, so the
        // two numbers must stay equal.
        startForeground(1344152,notificationBuilder.build());
    }

    /**
     * Set in onCreate and used again in onDestroy to cancel the foreground notification.
     */
    NotificationManager notificationManager;
    NotificationCompat.Builder notificationBuilder;

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (wakeLock!=null)
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
        stopForeground(true);

        notificationManager.cancel(1344152);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        try {
            // When the system restarts the service it can pass a null intent; the exception this
            // raises is caught and printed, and the lock stays as onCreate left it.
            if(intent.getBooleanExtra("wakelock",false)){
                wakeLock.acquire();
            }
        }catch (Exception e){e.printStackTrace();}
        return super.onStartCommand(intent, flags, startId);
    }
}
