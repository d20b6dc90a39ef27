/*
 * Runs on the UI thread to show an upload's running total, so 200 appears as "200 KB".
 */
package zank.remotf;

class SendProgressRunnable implements Runnable {
	final SongSender songSender;
	final int kilobytes;

	SendProgressRunnable(SongSender songSender, int kilobytes){
		this.songSender = songSender;
		this.kilobytes =kilobytes;
	}

	public void run() {
	    songSender.controller.songTextView.setText(String.valueOf(kilobytes)+" KB");
	}
}
