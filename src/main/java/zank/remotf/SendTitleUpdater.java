/*
 * Runs on the UI thread to put the name of the file SendTask is about to upload into the send
 * panel title.
 */
package zank.remotf;

import android.widget.TextView;

import zank.remotf.FileAdapter.FileEntry;

class SendTitleUpdater implements Runnable {
    final SendTask sendTask;
    final FileEntry entry;

    SendTitleUpdater(SendTask sendTask, FileEntry entry) {
        this.sendTask = sendTask;
        this.entry=entry;
    }

    @Override
    public void run() {
        ((TextView) sendTask.activity.findViewById(R.id.tvTitleSend)).setText(entry.name);
    }
}
