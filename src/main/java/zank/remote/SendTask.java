/*
 * Uploads each queued content URI to the box in FIFO order, one connection per file, on a worker
 * started by enqueueUpload. For each file it sends "sendFile", reads a permission flag, writes the
 * target path under currentPath, and reads an exists flag. It then streams the bytes until the
 * input ends, while a SendProgressThread samples bytesSent for the panel. Once sendQueue is empty,
 * it clears sending, reloads the folder, and stops the notification service unless a download is
 * running.
 */
package zank.remote;

import android.content.Intent;
import android.net.Uri;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.Socket;

import zank.remotf.R;

class SendTask implements Runnable {
    final String host;
    final TextView tvProgressSend;
    final LinearLayout layoutSend;
    final FileManagerActivity activity;
    /**
     * Reset for each file and grown by the copy loop; the progress updater reads it on the UI
     * thread.
     */
    long bytesSent;

    SendTask(FileManagerActivity activity, String host, TextView tvProgressSend, LinearLayout layoutSend) {
        this.activity = activity;
        this.host = host;
        this.tvProgressSend = tvProgressSend;
        this.layoutSend = layoutSend;
    }

    @Override
    public void run() {
        while (!activity.sendQueue.isEmpty()) {
            // Set inside the loop, as in DownloadTask; while it is true, enqueueUpload only
            // appends instead of starting another worker.
            activity.sending = true;
            FileListAdapter.FileEntry fileEntry = activity.sendQueue.remove(0);
            SendProgressThread progressThread = null;
            try {
                InputStream is = activity.getContentResolver().openInputStream(Uri.parse(fileEntry.path));
                Socket socket = new Socket(host, 1029);
                DataOutputStream dos = new DataOutputStream(socket.getOutputStream());
                DataInputStream di = new DataInputStream(socket.getInputStream());
                dos.writeUTF("sendFile");
                dos.flush();
                // The wakelock extra goes to the shared service, which is stopped only when
                // neither worker is running.
                Intent intent = new Intent(activity, ForgroundNotiService.class);
                intent.putExtra("wakelock" , true);
                activity.startService(intent);
                // A true reply means the box needs permission; the worker closes the connection,
                // stops the service, hides the panel and returns at once, leaving the rest queued
                // for the next pick.
                boolean needPermissionOnBox = di.readBoolean();
                if (needPermissionOnBox) {
                    activity.showToast(activity.getString(R.string.needPermissionOnBox));
                    activity.sending = false;
                    is.close();
                    socket.close();
                    if (!activity.downloading) {
                        activity.stopService(new Intent(activity, ForgroundNotiService.class));
                    }
                    activity.runOnUiThread(new HideSendLayout(this));
                    return;
                }
                activity.runOnUiThread(new SendTitleUpdater(this, fileEntry));
                // The target folder is the one shown when this file's turn comes, not the one
                // shown when it was picked.
                dos.writeUTF(activity.currentPath + "/" + fileEntry.name);
                dos.flush();
                // If the file already exists on the box, this entry is skipped without sending
                // bytes, and the loop moves to the next one.
                boolean fileExisted = di.readBoolean();
                if (fileExisted) {
                    is.close();
                    socket.close();
                    activity.showToast(fileEntry.name + " " + activity.getString(R.string.fileExistedOnBox));
                    continue;
                }

                byte[] buffer = new byte[10240];
                int readed;
                bytesSent = 0;
                // The size only scales the display: 3,400,000 bytes give sizeMb 3, and anything
                // under 1,000,000 is raised to 1, so the percentage never divides by zero.
                long size = activity.getFileSize(activity.getContentResolver(), Uri.parse(fileEntry.path));
                long sizeMb = size / 1000000;
                if (sizeMb < 1) sizeMb = 1;
                progressThread = new SendProgressThread(this, sizeMb);
                progressThread.start();
                // Using >= 0 keeps looping on a zero-byte read and stops only at -1, the end of
                // the content stream.
                while ((readed = is.read(buffer)) >= 0) {
                    dos.write(buffer, 0, readed);
                    bytesSent += readed;
                }
                progressThread.interrupt();
                is.close();
                dos.flush();
                dos.close();
                // No length is written before the bytes, so closing the connection is the only end
                // signal sent.
                socket.close();
            } catch (Exception e) {
                // A failed transfer stops its progress updates too.
                if (progressThread != null) progressThread.interrupt();
                e.printStackTrace();
                activity.showToast(e.toString());
            }
        }
        activity.sending = false;
        // Reloads the folder on screen so the uploaded files appear in the list.
        activity.loadDirectory(activity.currentPath);
        if (!activity.downloading) {
            activity.stopService(new Intent(activity, ForgroundNotiService.class));
        }
        // Shown after every drained queue, even if some entries were skipped or failed.
        activity.showToast(activity.getString(R.string.sendCompleted));
        activity.runOnUiThread(new HideSendLayout(this));
    }
}
