/*
 * Uploads queued content URIs to the box one at a time, each over its own connection. The exchange
 * is sendFile, a permission flag from the box, the target path built from the activity's
 * currentPath, an exists flag, then the raw bytes. A SendProgressThread updates the panel while
 * bytes flow; once the queue is empty the folder is reloaded, the foreground service is stopped
 * unless a download runs, and the panel is hidden.
 */
package zank.remotf;

import android.content.Intent;
import android.net.Uri;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.Socket;

import zank.remotf.FileAdapter.FileEntry;

class SendTask implements Runnable {
    final FileManagerActivity activity;
    final String host;
    /**
     * Bytes written for the current entry, reset per entry and read by SendProgressUpdater.
     */
    long bytesSent;
    final TextView progressView;
    final LinearLayout layout;

    SendTask(FileManagerActivity activity, String host, TextView progressView, LinearLayout layout) {
        this.activity = activity;
        this.host = host;
        this.progressView = progressView;
        this.layout = layout;
    }

    @Override
    public void run() {
        Socket socket;
        // The queue is rechecked each pass, so uploads queued during a transfer are sent by this
        // same task.
        while (!activity.sendQueue.isEmpty()) {
            activity.sending = true;
            FileEntry curEntry = activity.sendQueue.remove(0);
            SendProgressThread progressThread = null;
            try {
                InputStream inputStream = activity.getContentResolver().openInputStream(Uri.parse(curEntry.path));
                socket = new Socket(host, 1029);
                DataOutputStream out = new DataOutputStream(socket.getOutputStream());
                DataInputStream in = new DataInputStream(socket.getInputStream());
                out.writeUTF("sendFile");
                out.flush();
                activity.startService(new Intent(activity, ForgroundNotiService.class).putExtra("wakelock", true));
                // True means the box lacks permission. The task closes the connection, stops the
                // service, hides the panel and returns at once, clearing sending so the next pick
                // starts a new task for what is still queued.
                boolean needPermissionOnBox = in.readBoolean();
                if (needPermissionOnBox) {
                    activity.showToast(activity.getString(R.string.needPermissionOnBox));
                    activity.sending = false;
                    inputStream.close();
                    socket.close();
                    if (!activity.downloading) activity.stopService(new Intent(activity, ForgroundNotiService.class));
                    activity.runOnUiThread(new HideSendLayout(this));
                    return;
                }
                activity.runOnUiThread(new SendTitleUpdater(this, curEntry));
                // currentPath is read per entry, so browsing to another folder mid-queue sends
                // later files there.
                out.writeUTF(activity.currentPath + "/" + curEntry.name);
                out.flush();
                boolean exist = in.readBoolean();
                // A file that already exists on the box is skipped with a toast and the queue
                // moves on, so nothing is overwritten.
                if (exist) {
                    inputStream.close();
                    socket.close();
                    activity.showToast(curEntry.name + " " + activity.getString(R.string.fileExistedOnBox));
                    continue;
                }
                int len;
                byte[] buffer = new byte[1024 * 10];
                bytesSent = 0;
                // Whole megabytes, at least 1, so the percent division in the updater never
                // divides by zero.
                long total = activity.querySize(activity.getContentResolver(), Uri.parse(curEntry.path)) / 1000000;
                if (total < 1) total = 1;
                progressThread = new SendProgressThread(this, total);
                progressThread.start();
                // read returns -1 at end of content, which ends the loop; no length is sent before
                // the bytes, so the socket is closed afterwards.
                while ((len = inputStream.read(buffer)) >= 0) {
                    out.write(buffer, 0, len);
                    bytesSent += len;
                }
                progressThread.interrupt();
                inputStream.close();
                out.flush();
                out.close();
                socket.close();
            } catch (Exception e) {
                // A failed transfer stops its progress updates too.
                if (progressThread != null) progressThread.interrupt();
                e.printStackTrace();
                activity.showToast(e.toString());
            }
        }
        activity.sending = false;
        // Reloads the shown folder so the uploaded files appear in the list.
        activity.loadDirectory(activity.currentPath);
        if(!activity.downloading) activity.stopService(new Intent(activity, ForgroundNotiService.class));
        activity.showToast(activity.getString(R.string.sendCompleted));
        activity.runOnUiThread(new HideSendLayout(this));
    }
}
