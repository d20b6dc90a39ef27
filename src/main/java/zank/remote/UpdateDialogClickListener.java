/*
 * Handles the update dialog's install button by opening the parts[3] link, and for a forced update
 * also closes MainActivity.
 */
package zank.remote;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class UpdateDialogClickListener implements DialogInterface.OnClickListener {
    final UpdateDialogRunnable r;

    UpdateDialogClickListener(UpdateDialogRunnable r) {
        this.r = r;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        r.task.mainActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(r.parts[3])));
        if (r.forceUpdate) {
            r.task.mainActivity.finish();
        }
    }
}
