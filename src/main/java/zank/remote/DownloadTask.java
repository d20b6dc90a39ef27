/*
 * Downloads each queued box file into the AndroidBoxRemote folder on external storage, one
 * connection per file, on a worker started by enqueueDownload. For each entry it sends
 * "downloadFile" and the box path, reads the size as a long, and copies the rest of the stream to
 * disk while a DownloadProgressThread samples bytesReceived. When the queue is empty it clears
 * downloading, stops the notification service unless an upload is running, shows a success toast
 * only if no entry failed, and hides the receive panel.
 */
package zank.remote;

import android.content.Intent;
import android.os.Environment;
import android.util.Log;
import android.widget.TextView;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Socket;

import zank.remotf.R;

class DownloadTask implements Runnable {

    final FileManagerActivity activity;
   /**
    * Reset for each file and grown by the copy loop; the progress updater reads it on the UI
    * thread.
    */
   long bytesReceived;

    DownloadTask(FileManagerActivity activity){
        this.activity = activity;
    }

    @Override
    public void run() {
        // Set by a failed entry, so the end does not report the downloads as completed.
        boolean failed = false;
        while (!activity.downloadQueue.isEmpty()) {
            activity.downloading = true;
            // Entries are taken from the front, so files download in the order they were queued.
            FileListAdapter.FileEntry fileEntry = activity.downloadQueue.remove(0);
            DownloadProgressThread progressThread = null;
            try {
                Socket socket = new Socket(activity.host, 1029);
                DataOutputStream dos = new DataOutputStream(socket.getOutputStream());
                DataInputStream di = new DataInputStream(socket.getInputStream());
                dos.writeUTF("downloadFile");
                dos.writeUTF(fileEntry.path);
                dos.flush();

                // The reply starts with the size in bytes; everything after it is file content.
                long size = di.readLong();
                // 2,500,000 bytes give 2; anything under 1,000,000 is raised to 1, so the
                // percentage formula never divides by zero.
                long size_mb = size / 1000000;
                if (size_mb < 1) size_mb = 1;

                String downloadPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/AndroidBoxRemote";
                File downloadDir = new File(downloadPath);
                // An existing folder is left as it is, and the result of mkdir is not checked.
                downloadDir.mkdir();
                downloadPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/AndroidBoxRemote/" + fileEntry.name;
                File file = new File(downloadPath);
                // The name comes from the box and must resolve inside the download folder; a name
                // such as "../x" resolves outside it, and this entry ends in the catch.
                if (!file.getCanonicalPath().startsWith(downloadDir.getCanonicalPath() + File.separator)) {
                    socket.close();
                    throw new IOException("Invalid file name: " + fileEntry.name);
                }
                // FileOutputStream truncates, so an existing file with the same name is
                // overwritten.
                file.createNewFile();
                FileOutputStream fos = new FileOutputStream(file);
                activity.runOnUiThread(new ShowReceiveLayout(this, fileEntry));
                Intent intent = new Intent(activity, ForgroundNotiService.class);
                intent.putExtra("wakelock" , true);
                activity.startService(intent);
                byte[] buffer = new byte[10240];
                int readed;
                bytesReceived = 0;
                TextView tvProgressRecei = activity.findViewById(R.id.tvProgressRecei);
                progressThread = new DownloadProgressThread(this, tvProgressRecei, size_mb);
                progressThread.start();
                // read returns -1 once the box closes the stream, which ends the copy.
                while ((readed = di.read(buffer)) > 0) {
                    fos.write(buffer, 0, readed);
                    bytesReceived += readed;
                }
                progressThread.interrupt();
                di.close();
                dos.close();
                fos.close();
                socket.close();
            } catch (Exception e) {
                // A failed transfer stops its progress updates too.
                if (progressThread != null) progressThread.interrupt();
                failed = true;
                activity.showToast(e.getMessage());
                Log.d("tagg", "run: " + e.toString());
                e.printStackTrace();
            }
        }
        activity.downloading = false;
        // The notification service is shared with SendTask, so it stays up while an upload is
        // running.
        if(!activity.sending){
            activity.stopService(new Intent(activity , ForgroundNotiService.class));
        }
        if (!failed) {
            activity.showToast(activity.getString(R.string.downloadCompleted));
        }
        activity.runOnUiThread(new HideReceiveLayout(this));
    }
}
