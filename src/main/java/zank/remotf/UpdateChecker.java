/*
 * Asks an update server for release and announcement data over one TCP connection: it writes a
 * single UTF request, reads a single UTF reply and splits it into newline-separated fields. A
 * version above 19 hands the fields to UpdateDialogRunnable through runOnUiThread; otherwise the
 * forced-exit state is cleared. The reply can also post a one-time notification and sets the showA
 * and needUnlock preferences. Any exception, from a connect timeout to a short or malformed reply,
 * silently ends the check.
 */
package zank.remotf;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

class UpdateChecker implements Runnable {
    final MainActivity mainActivity;

    UpdateChecker(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void run() {
        try {
            final Socket tempSocket = new Socket();
            // The connect waits at most 5000 ms; a timeout throws into the empty catch, so nothing
            // is changed.
            tempSocket.connect(new InetSocketAddress("updates.example", 1025), 5000);
            final DataInputStream dataInputStream = new DataInputStream(tempSocket.getInputStream());
            new DataOutputStream(tempSocket.getOutputStream()).writeUTF("updateAndroidRemoteN");
            // Newline-separated fields: version code, title, message, download URL, notification data, flags
            final String[] response = dataInputStream.readUTF().split("\n");
            // A non-numeric first field throws here and ends the check. Example: "21" leads to the
            // dialog, while "19" clears FC and forceExit.
            if (Integer.valueOf(response[0]) > 19) {
                // Reading field 9 means a reply with fewer than ten fields throws here, before the
                // dialog is posted.
                boolean forceUpdate = response[9].equals("forceUpdate");
                this.mainActivity.runOnUiThread(new UpdateDialogRunnable(this, response, forceUpdate));
            } else {
                this.mainActivity.prefs.edit().putBoolean("FC", false).apply();
                this.mainActivity.forceExit = false;
            }
            // messID keeps the last announcement id from field 5, so each id is shown once; fields
            // 6 and 7 give the two text lines and field 8 the URL opened on tap.
            if (response[4].equals("notify") && !this.mainActivity.prefs.getString("messID", "").equals(response[5])) {

                this.mainActivity.prefs.edit().putString("messID", response[5]).apply();
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(response[8]));
                PendingIntent pendingIntent = PendingIntent.getActivity(this.mainActivity, 0, intent, 0);

                NotificationManager notificationManager = (NotificationManager) this.mainActivity.getSystemService(Context.NOTIFICATION_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    notificationManager.createNotificationChannel(
                            new NotificationChannel("androidRemote.update", "androidRemote.updateName", NotificationManager.IMPORTANCE_LOW));
                }
                RemoteViews remoteViews = new RemoteViews(this.mainActivity.getPackageName(), R.layout.notification_layout);
                remoteViews.setTextViewText(R.id.tv1, response[6]);
                remoteViews.setTextViewText(R.id.tv2, response[7]);

                NotificationCompat.Builder builder = new NotificationCompat.Builder(this.mainActivity, "androidRemote.update")
                        .setSmallIcon(R.drawable.ic_dpad_center)
                        .setColor(Color.GREEN)
                        .setColorized(true)
                        .setContentIntent(pendingIntent)
                        .setCustomContentView(remoteViews)
                        .setOngoing(false);
                // The fixed id makes a newer announcement replace the earlier notification.
                notificationManager.notify(26041994, builder.build());
            }
            // showA changes only for these two exact values and stays as stored otherwise, whereas
            // needUnlock below becomes false for any value other than "needUnlock".
            if (response[10].equals("showA")) {
                this.mainActivity.prefs.edit().putBoolean("showA", true).apply();
            }
            if (response[10].equals("hideA")) {
                this.mainActivity.prefs.edit().putBoolean("showA", false).apply();
            }
            if (response[11].equals("needUnlock")) {
                this.mainActivity.prefs.edit().putBoolean("needUnlock", true).apply();
            } else {
                this.mainActivity.prefs.edit().putBoolean("needUnlock", false).apply();
            }
            tempSocket.close();
        } catch (Exception ignored) {
        }
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
