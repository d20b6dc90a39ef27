/*
 * Puts the name of the file being uploaded into the send panel's title. SendTask posts it after
 * the box has not refused permission and before it sends the target path.
 */
package zank.remote;

import android.widget.TextView;

import zank.remotf.R;

class SendTitleUpdater implements Runnable {
    final SendTask sendTask;
    final FileListAdapter.FileEntry fileEntry;

    SendTitleUpdater(SendTask sendTask, FileListAdapter.FileEntry fileEntry) {
        this.sendTask = sendTask;
        this.fileEntry = fileEntry;
    }

    @Override
    public void run() {
        TextView tvTitleSend = sendTask.activity.findViewById(R.id.tvTitleSend);
        tvTitleSend.setText(fileEntry.name);
    }
}
