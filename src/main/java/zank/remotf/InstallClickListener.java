/*
 * Handles the positive button of the update dialog by opening the download URL in field 3 of the
 * server reply with a VIEW intent; on a forced update it also finishes the main activity.
 */
package zank.remotf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class InstallClickListener implements DialogInterface.OnClickListener {
    final UpdateDialogRunnable runnable;

    InstallClickListener(UpdateDialogRunnable updateDialogRunnable) {
        this.runnable = updateDialogRunnable;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int n) {
        runnable.updateChecker.mainActivity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(runnable.info[3])));
        if (runnable.forceUpdate) {
            this.runnable.updateChecker.mainActivity.finish();
        }
    }
}
