/*
 * Makes the receive panel visible and titles it with the file name, on the UI thread. DownloadTask
 * posts it for each file after the target file is opened and before any bytes are copied.
 */
package zank.remote;

import android.view.View;
import android.widget.TextView;

import zank.remotf.R;

class ShowReceiveLayout implements Runnable {
    final DownloadTask downloadTask;
    final FileListAdapter.FileEntry fileEntry;

    ShowReceiveLayout(DownloadTask downloadTask, FileListAdapter.FileEntry fileEntry) {
        this.downloadTask = downloadTask;
        this.fileEntry = fileEntry;
    }

    @Override
    public void run() {
        downloadTask.activity.findViewById(R.id.layoutRecei).setVisibility(View.VISIBLE);
        TextView tvTitle = downloadTask.activity.findViewById(R.id.tvTitleRecei);
        tvTitle.setText(fileEntry.name);
    }
}
