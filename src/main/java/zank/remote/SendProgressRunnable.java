/*
 * Posted to the UI thread by SendSongTask to show the running total sent, such as "300 KB".
 */
package zank.remote;

class SendProgressRunnable implements java.lang.Runnable {
    final SendSongTask task;
    final int sentKb;

    SendProgressRunnable(SendSongTask task, int sentKb) {
        this.task = task;
        this.sentKb = sentKb;
    }

    public void run() {
        task.controller.songLabel.setText(String.valueOf(this.sentKb) + " KB");
    }
}
