/*
 * Writes SendTask's sent megabytes, total and percent into its progress view: 5,000,000 bytes of
 * 20 MB shows 5/20MB (25%), by integer division.
 */
package zank.remotf;

class SendProgressUpdater implements Runnable {
    final SendProgressThread progressThread;

    SendProgressUpdater(SendProgressThread progressThread) {
        this.progressThread = progressThread;
    }

    @Override
    public void run() {
        progressThread.sendTask.progressView.setText(progressThread.sendTask.bytesSent / 1000000 + "/" + progressThread.total + "MB (" + progressThread.sendTask.bytesSent/10000/progressThread.total + "%)");
    }
}
