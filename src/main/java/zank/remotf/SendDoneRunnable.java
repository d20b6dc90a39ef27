/*
 * Runs on the UI thread after an upload finishes, showing the sent message, or the song title when
 * autoPlay is set.
 */
package zank.remotf;

class SendDoneRunnable implements Runnable {
	final SongSender songSender;

	SendDoneRunnable(SongSender songSender) {
		this.songSender = songSender;
	}

	public void run() {
	    songSender.controller.songTextView.setText(songSender.controller.getString(R.string.songisSent));
	    if (songSender.autoPlay) {
            songSender.controller.songTextView.setText(songSender.title);
        }
	}
}
