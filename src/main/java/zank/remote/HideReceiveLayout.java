/*
 * Hides the receive panel on the UI thread; DownloadTask posts it once its queue is empty.
 */
package zank.remote;

import android.view.View;

import zank.remotf.R;

class HideReceiveLayout implements Runnable {
    final DownloadTask downloadTask;

    HideReceiveLayout(DownloadTask downloadTask) {
        this.downloadTask = downloadTask;
    }

    @Override
    public void run() {
        downloadTask.activity.findViewById(R.id.layoutRecei).setVisibility(View.GONE);
    }
}
