/*
 * Hides, on the UI thread, the send panel layout that SendTask was created with.
 */
package zank.remotf;

import android.view.View;

class HideSendLayout implements Runnable {
    final SendTask sendTask;

    HideSendLayout(SendTask sendTask) {
        this.sendTask = sendTask;
    }

    @Override
    public void run() {
        sendTask.layout.setVisibility(View.GONE);
    }
}
