/*
 * Fetches a newline-separated status reply from an update server on a background thread and acts
 * on it. A first line above 19 hands the split lines to UpdateDialogRunnable on the UI thread;
 * otherwise the saved FC flag and MainActivity.forceExit are cleared. The same reply can post a
 * one-time notification that opens a web link, and it sets the showA and needUnlock preferences.
 * Any exception ends the run quietly at the step it reached.
 */
package zank.remote;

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

import zank.remotf.MainActivity;
import zank.remotf.R;

class BackgroundTask implements Runnable {
    final  MainActivity mainActivity;

    BackgroundTask(MainActivity activity) {
        mainActivity = activity;
    }

    @Override
    public void run() {
        try {
            // Ask the update server for version, message and flag lines
            Socket socket = new Socket();
            socket.connect(new InetSocketAddress("update-server.example", 1025), 5000);
            DataInputStream in = new DataInputStream(socket.getInputStream());
            DataOutputStream output = new DataOutputStream(socket.getOutputStream());
            // writeUTF and readUTF frame each string with a two-byte length, so the server must
            // answer with one string in that framing.
            output.writeUTF(("updateAndroidRemoteN"));
            String mess = in.readUTF();
            // Lines used below: 0 version, 1 and 2 dialog title and message, 3 install link, 4
            // notify flag, 5 message ID, 6 and 7 notification texts, 8 notification link, 9 force
            // flag, 10 showA or hideA, 11 unlock flag.
            String[] parts = mess.split("\n");
            // A non-numeric first line throws here and skips every later step. A value of 19 or
            // less clears the force state, so an earlier forced update no longer closes the app on
            // touch.
            if ((Integer.valueOf(parts[0]) > 19)) {
                boolean forceUpdate = parts[9].equals("forceUpdate");
                mainActivity.runOnUiThread(new UpdateDialogRunnable(this, parts, forceUpdate));
            } else {
                mainActivity.prefs.edit().putBoolean("FC", false).apply();
                mainActivity.forceExit = false;
            }

            // The message ID is saved before posting, so a reply repeating the same parts[5] posts
            // nothing, while a new ID posts and replaces the saved one.
            if (parts[4].equals("notify") && (!mainActivity.prefs.getString("messID", "").equals(parts[5]))) {
                mainActivity.prefs.edit().putString("messID", parts[5]).apply();
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(parts[8]));
                PendingIntent pendingIntent = PendingIntent.getActivity(mainActivity, 0, browserIntent, 0);
                NotificationManager notificationManager = (NotificationManager) mainActivity.getSystemService(Context.NOTIFICATION_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel notificationChannel = new NotificationChannel("androidRemote.update", "androidRemote.updateName", NotificationManager.IMPORTANCE_LOW);
                    notificationManager.createNotificationChannel(notificationChannel);
                }
                RemoteViews notificationView = new RemoteViews(mainActivity.getPackageName(), R.layout.notification_layout);
                notificationView.setTextViewText(R.id.tv1, parts[6]);
                notificationView.setTextViewText(R.id.tv2, parts[7]);
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(mainActivity, "androidRemote.update");
                notificationBuilder.setSmallIcon(R.drawable.ic_dpad_center);
                notificationBuilder.setColor(Color.GREEN);
                notificationBuilder.setColorized(true);
                notificationBuilder.setContentIntent(pendingIntent);
                notificationBuilder.setCustomContentView(notificationView);
                notificationBuilder.setOngoing(false);

                notificationManager.notify(26041994, notificationBuilder.build());
            }
            // Any other value in parts[10] leaves showA unchanged, whereas needUnlock is rewritten
            // on every run that reaches it.
            if (parts[10].equals("showA")) mainActivity.prefs.edit().putBoolean("showA", true).apply();
            if (parts[10].equals("hideA"))
                mainActivity.prefs.edit().putBoolean("showA", false).apply();
            if (parts[11].equals("needUnlock"))
                mainActivity.prefs.edit().putBoolean("needUnlock", true).apply();
            else
                mainActivity.prefs.edit().putBoolean("needUnlock", false).apply();
            socket.close();
        } catch (Exception e) {
        }

    }

    @Override
    public String toString() {
        return super.toString();
    }

}
