/*
 * Posts a ReceiveProgressUpdater to the UI thread every 500 ms until stopped, refreshing the
 * download progress line while ReceiveTask copies bytes.
 */
package zank.remotf;

import android.os.SystemClock;
import android.widget.TextView;

class ReceiveProgressThread extends Thread {
    final ReceiveTask task;
    final TextView view;
    final long total;
    public volatile boolean running = true;

    ReceiveProgressThread(ReceiveTask task, TextView view, long total) {
        this.task = task;
        this.view = view;
        this.total = total;
    }

    /**
     * Only clears the flag; the sleep is not cut short, so the loop ends within about 500 ms.
     */
    @Override
    public void interrupt() {
        running = false;
    }

    @Override
    public void run() {
        while (running) {
            task.activity.runOnUiThread(new ReceiveProgressUpdater(this));
            SystemClock.sleep(500);
        }
    }
}
