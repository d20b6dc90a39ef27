/*
 * Formats ReceiveTask's byte count against the total in megabytes: 25,000,000 bytes of a 50 MB
 * file shows 25/50MB (50%), all by integer division.
 */
package zank.remotf;

class ReceiveProgressUpdater implements Runnable {
    final ReceiveProgressThread progressThread;

    ReceiveProgressUpdater(ReceiveProgressThread progressThread) {
        this.progressThread = progressThread;
    }

    @Override
    public void run() {
        progressThread.view.setText("" + progressThread.task.bytesReceived / 1000000 + "/" + progressThread.total + "MB (" + progressThread.task.bytesReceived / 10000 / progressThread.total + "%)");
    }
}
