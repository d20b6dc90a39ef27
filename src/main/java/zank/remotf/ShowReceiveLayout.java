/*
 * Posted by ReceiveTask once the local file is created, it makes the receive panel visible and
 * puts the downloading file's name in its title on the UI thread.
 */
package zank.remotf;

import android.view.View;
import android.widget.TextView;

import zank.remotf.FileAdapter.FileEntry;

class ShowReceiveLayout implements Runnable {
    final ReceiveTask receiveTask;
    final FileEntry entry;

    ShowReceiveLayout(ReceiveTask receiveTask, FileEntry entry) {
        this.receiveTask = receiveTask;
        this.entry = entry;
    }

    @Override
    public void run() {
        receiveTask.activity.findViewById(R.id.layoutRecei).setVisibility(View.VISIBLE);
        ((TextView) (receiveTask.activity.findViewById(R.id.tvTitleRecei))).setText(entry.name);
    }
}
