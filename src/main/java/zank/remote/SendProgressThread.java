/*
 * Posts a SendProgressUpdater to the UI thread every 500 ms until interrupt clears running;
 * SendTask starts one per file once the size is known.
 */
package zank.remote;

import android.os.SystemClock;

class SendProgressThread extends Thread {
    final SendTask sendTask;
    final long totalMb;
    public volatile boolean running = true;

    SendProgressThread(SendTask sendTask, long totalMb) {
        this.sendTask = sendTask;
        this.totalMb = totalMb;
    }

    @Override
    public void interrupt() {
        running = false;
    }

    @Override
    public void run() {
        while (running) {
            sendTask.activity.runOnUiThread(new SendProgressUpdater(this));
            SystemClock.sleep(500);
        }
    }
}
