/*
 * Hides the SendTask's panel on the UI thread, at the end of a run or on a permission refusal.
 */
package zank.remote;

import android.view.View;

class HideSendLayout implements Runnable {
    final SendTask sendTask;

    HideSendLayout(SendTask sendTask) {
        this.sendTask = sendTask;
    }

    @Override
    public void run() {
        sendTask.layoutSend.setVisibility(View.GONE);
    }
}
