/*
 * Downloads queued files from the box one at a time into the AndroidBoxRemote folder of external
 * storage. Each entry gets its own connection: a downloadFile request with the path, a long size
 * reply, then raw bytes until the box closes the stream. A ReceiveProgressThread reports progress
 * while the foreground service runs, and the shared downloading flag tells the activity that a
 * download is in progress.
 */
package zank.remotf;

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

import zank.remotf.FileAdapter.FileEntry;

class ReceiveTask implements Runnable {

    final FileManagerActivity activity;
    /**
     * Bytes written for the current file, reset per entry and read by the progress updater.
     */
    long bytesReceived;

    ReceiveTask(FileManagerActivity activity) {
        this.activity = activity;
    }

    public void run() {
        Socket socket;
        DataOutputStream out;
        DataInputStream in;
        // Set by a failed entry, so the end does not report the downloads as completed.
        boolean failed = false;
        // The queue is rechecked each pass, so entries added by queueDownload during a transfer
        // are fetched by this same task.
        while (!activity.downloadQueue.isEmpty()) {
            activity.downloading = true;
            FileEntry entry = activity.downloadQueue.remove(0);
            ReceiveProgressThread progressThread = null;
            try {
                socket = new Socket(activity.host, 1029);
                out = new DataOutputStream(socket.getOutputStream());
                in = new DataInputStream(socket.getInputStream());
                out.writeUTF("downloadFile");
                out.writeUTF(entry.path);
                out.flush();
                // The size is cut to whole megabytes and raised to at least 1, so the percent
                // never divides by zero: 300,000 bytes gives 0, which becomes 1.
                long totalMB = in.readLong() / 1000000;
                if (totalMB < 1) totalMB = 1;
                String dirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/AndroidBoxRemote";
                File dir = new File(dirPath);
                dir.mkdir();
                String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/AndroidBoxRemote/" + entry.name;
                File file = new File(filePath);
                // Rejects a name whose canonical path is not inside the folder, such as one
                // containing ../, before any file is created.
                if (!file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
                    socket.close();
                    throw new IOException("Invalid file name: " + entry.name);
                }
                file.createNewFile();
                FileOutputStream outputStream = new FileOutputStream(file);
                activity.runOnUiThread(new ShowReceiveLayout(this, entry));
                // Started for each file with the wakelock extra; stopped after the whole queue
                // unless an upload is still running.
                activity.startService(new Intent(activity, ForgroundNotiService.class).putExtra("wakelock", true));
                int len;
                byte[] buffer = new byte[10240];
                bytesReceived = 0;
                TextView progressView = activity.findViewById(R.id.tvProgressRecei);
                progressThread = new ReceiveProgressThread(this, progressView, totalMB);
                progressThread.start();
                // read returns -1 at end of stream, so the copy ends when the box closes the
                // connection.
                while ((len = in.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, len);
                    bytesReceived += len;
                }
                progressThread.interrupt();
                in.close();
                out.close();
                outputStream.close();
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
        if (!activity.sending) activity.stopService(new Intent(activity, ForgroundNotiService.class));
        if (!failed) activity.showToast(activity.getString(R.string.downloadCompleted));
        activity.runOnUiThread(new HideReceiveLayout(this));
    }
}
