/*
 * Refreshes a download's progress display while a file is being received. While running is true,
 * it posts a DownloadProgressUpdater to the UI thread every 500 ms. DownloadTask starts one of
 * these per file and stops it through interrupt.
 */
package zank.remote;

import android.os.SystemClock;
import android.widget.TextView;

class DownloadProgressThread extends Thread {
    final DownloadTask downloadTask;
    final TextView progressView;
    final long totalMb;
    public volatile boolean running = true;

    DownloadProgressThread(DownloadTask downloadTask, TextView tvProgressRecei, long sizeMb) {
        this.downloadTask = downloadTask;
        this.progressView = tvProgressRecei;
        this.totalMb = sizeMb;
    }

    @Override
    public void interrupt() {
        running = false;
    }

    @Override
    public void run() {
        while (running) {
            downloadTask.activity.runOnUiThread(new DownloadProgressUpdater(this));
            SystemClock.sleep(500);
        }
    }
}
