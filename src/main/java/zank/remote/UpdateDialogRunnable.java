/*
 * Shows the update dialog on the UI thread, built from BackgroundTask's split reply: parts[1] as
 * title, parts[2] as message, and an install button handled by UpdateDialogClickListener.
 */
package zank.remote;

import android.app.AlertDialog;

import zank.remotf.R;

class UpdateDialogRunnable implements Runnable {
    final BackgroundTask task;
    final String[] parts;
    final boolean forceUpdate;

    UpdateDialogRunnable(BackgroundTask task, String[] parts, boolean forceUpdate) {
        this.task = task;
        this.parts = parts;
        this.forceUpdate = forceUpdate;
    }

    @Override
    public void run() {
        AlertDialog.Builder builder = new AlertDialog.Builder(task.mainActivity);
        builder.setIcon(R.mipmap.ic_launcher).setTitle(parts[1]).setMessage(parts[2])
                .setPositiveButton(R.string.install, new UpdateDialogClickListener(this));
        // A forced update cannot be cancelled. It also stores the version and the FC flag, and
        // sets forceExit, which the touchpad listeners check on each down.
        if (forceUpdate) {
            builder.setCancelable(false);
            task.mainActivity.lastVersionCode = Integer.valueOf(parts[0]);
            task.mainActivity.prefs.edit().putBoolean("FC", true).apply();
            task.mainActivity.prefs.edit().putInt("lastVersionCode", task.mainActivity.lastVersionCode).apply();
            task.mainActivity.forceExit = true;
        } else builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }
}
