/*
 * Runnable that ReceiveTask posts to the UI thread at the end of its queue to hide the receive
 * panel.
 */
package zank.remotf;

import android.view.View;

class HideReceiveLayout implements Runnable {
    final ReceiveTask task;

    HideReceiveLayout(ReceiveTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.activity.findViewById(R.id.layoutRecei).setVisibility(View.GONE);
    }
}
