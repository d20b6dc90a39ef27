/*
 * Runs on the UI thread and writes the received megabytes, the total and a percentage into the
 * progress view.
 */
package zank.remote;

class DownloadProgressUpdater implements Runnable {
    final DownloadProgressThread progressThread;

    DownloadProgressUpdater(DownloadProgressThread progressThread) {
        this.progressThread = progressThread;
    }

    @Override
    public void run() {
        // bytesReceived / 10000 / totalMb is the percentage in integer steps, so 5,000,000 bytes
        // of 10 MB show "5/10MB (50%)".
        progressThread.progressView.setText(
                (
                        progressThread.downloadTask.bytesReceived / 1000000)
                        + "/"
                        + progressThread.totalMb
                        + "MB"
                        + " ("
                        + progressThread.downloadTask.bytesReceived / 10000 / progressThread.totalMb
                        + "%)");
    }
}
