/*
 * Writes the sent megabytes, the total and a percentage to the send panel on the UI thread;
 * 1,500,000 bytes of 3 MB show "1/3MB (50%)".
 */
package zank.remote;

class SendProgressUpdater implements Runnable {
    final SendProgressThread progressThread;

    SendProgressUpdater(SendProgressThread progressThread) {
        this.progressThread = progressThread;
    }

    @Override
    public void run() {
        progressThread.sendTask.tvProgressSend.setText(
                (
                        progressThread.sendTask.bytesSent / 1000000)
                        + "/"
                        + progressThread.totalMb
                        + "MB"
                        + " ("
                        + progressThread.sendTask.bytesSent / 10000 / progressThread.totalMb
                        + "%)");
    }
}
