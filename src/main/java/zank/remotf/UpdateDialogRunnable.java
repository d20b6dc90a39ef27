/*
 * Builds and shows the update dialog from the server fields: field 1 as title, field 2 as message,
 * and an Install button handled by InstallClickListener. A forced update makes the dialog
 * uncancellable with no Cancel button. It also stores the new version code and the FC flag and
 * sets forceExit, so the trackpad listeners finish the activity on later presses.
 */
package zank.remotf;

import android.app.AlertDialog;

class UpdateDialogRunnable implements Runnable {
    final String[] info;
    final UpdateChecker updateChecker;
    final boolean forceUpdate;

    UpdateDialogRunnable(UpdateChecker updateChecker, String[] info, boolean forceUpdate) {
        this.updateChecker = updateChecker;
        this.info = info;
        this.forceUpdate = forceUpdate;
    }

    @Override
    public void run() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this.updateChecker.mainActivity);
        builder.setIcon(R.mipmap.ic_launcher).setTitle(this.info[1]).setMessage(this.info[2]).setPositiveButton(R.string.install, new InstallClickListener(this));
        if (this.forceUpdate) {
            builder.setCancelable(false);
            // Field 0 was already parsed once by UpdateChecker, so this parse succeeds.
            this.updateChecker.mainActivity.lastVersionCode = Integer.valueOf(this.info[0]);
            this.updateChecker.mainActivity.prefs.edit().putBoolean("FC", true).apply();
            this.updateChecker.mainActivity.prefs.edit().putInt("lastVersionCode", this.updateChecker.mainActivity.lastVersionCode).apply();
            this.updateChecker.mainActivity.forceExit = true;

        } else {
            builder.setNegativeButton(R.string.cancel, null);
        }
        builder.show();
    }
}
