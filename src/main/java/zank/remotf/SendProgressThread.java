/*
 * Posts a SendProgressUpdater to the UI thread every 500 ms until interrupt clears running; that
 * override only sets the flag, so the loop ends within one sleep.
 */
package zank.remotf;

import android.os.SystemClock;

class SendProgressThread extends Thread {
    final SendTask sendTask;
    final long total;
    public volatile boolean running = true;

    SendProgressThread(SendTask sendTask, long total) {
        this.sendTask = sendTask;
        this.total=total;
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
