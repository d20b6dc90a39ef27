/*
 * Runs on the UI thread once SendSongTask finishes. It shows the sent message, and when autoPlay
 * is on, replaces it at once with the song title.
 */
package zank.remote;

import zank.remotf.R;

class SendDoneRunnable implements java.lang.Runnable {
    final SendSongTask task;

    SendDoneRunnable(SendSongTask task) {
        this.task = task;
    }

    public void run() {
        task.controller.songLabel.setText(task.controller.getString(R.string.songisSent));
        if (this.task.autoPlay)
            this.task.controller.songLabel.setText(this.task.title);
    }
}
