/*
 * Keeps the app in the foreground with a minimum-importance ongoing notification and holds a
 * partial wake lock for the whole life of the service. onCreate creates and acquires the lock and
 * posts the notification. onStartCommand acquires the lock again when the start intent asks for
 * it. onDestroy releases the lock and removes the notification. Because the lock is not reference
 * counted, the single release undoes any number of acquire calls.
 */
package zank.remotf;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;

import androidx.core.app.NotificationCompat;

public class ForgroundNotiService extends Service {
    NotificationCompat.Builder notificationBuilder;
    NotificationManager notificationManager;
    PowerManager powerManager;
    PowerManager.WakeLock wakeLock;

    @Override
    public IBinder onBind(Intent intent) {
         // Binding is not supported, so a bind attempt throws; the service is only driven through
         // start intents.
         throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "RFTag");
        // Each transfer acquires it again; the one release in onDestroy must let it go.
        wakeLock.setReferenceCounted(false);
        wakeLock.acquire();

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26; on older versions NotificationCompat
        // ignores the channel id given to the builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel =
                    new NotificationChannel("channel-01", "Channel Name",
                            NotificationManager.IMPORTANCE_MIN);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        // Tapping the notification opens FileManagerActivity.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, FileManagerActivity.class), 0);
        notificationBuilder = new NotificationCompat.Builder(this, "channel-01")
                .setSmallIcon(R.drawable.ic_noti)
                .setOngoing(true)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        // onDestroy cancels this same id, so the two values must stay equal.
        startForeground(1344152, notificationBuilder.build());

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The lock is released only while it is held, so a destroy after it has already been
        // dropped does nothing to it.
        if(wakeLock!=null&&wakeLock.isHeld())
            wakeLock.release();
        stopForeground(true);
        notificationManager.cancel(1344152);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // Only an intent whose "wakelock" extra is true acquires the lock again; any exception
            // while doing so is printed and the start goes on.
            if (intent.getBooleanExtra("wakelock", false)) {
                wakeLock.acquire();
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
        // The superclass result is returned unchanged.
        return super.onStartCommand(intent, flags, startId);
    }
}
