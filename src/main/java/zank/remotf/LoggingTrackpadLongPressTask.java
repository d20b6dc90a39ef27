/*
 * Runs on a thread of its own after each gesture-mode press to detect a long press. It waits half
 * a second and compares the listener's state before and after; if the press still qualifies, it
 * vibrates, sends "longClick" over UDP and sets longClickSent, so the matching release is not also
 * sent as a click.
 */
package zank.remotf;

import android.os.SystemClock;

import java.net.DatagramPacket;

class LoggingTrackpadLongPressTask implements Runnable {
    final LoggingTrackpadTouchListener listener;

    LoggingTrackpadLongPressTask(LoggingTrackpadTouchListener trackpadTouchListener) {
        this.listener = trackpadTouchListener;
    }

    @Override
    public void run() {
        // tapCount changes only on press and release, so a release within the wait cancels the
        // long click; lastX and lastY change only after a move command was sent.
        int startTapCount = this.listener.tapCount;
        SystemClock.sleep(500);
        // No further touch event within 500 ms and the pointer stayed still: long click
        if (startTapCount == this.listener.tapCount && Math.abs(this.listener.lastX - this.listener.startX) < 3.0f && Math.abs(this.listener.lastY - this.listener.startY) < 3.0f) {
            this.listener.mainActivity.vibrateShort();
            // Resetting here keeps the counter small; the coming release raises it again.
            this.listener.tapCount = 0;
            this.listener.mainActivity.longClickSent = true;
            try {
                byte[] bytes = "longClick".getBytes();
                this.listener.mainActivity.commandSocket.send(new DatagramPacket(bytes, bytes.length, this.listener.mainActivity.serverAddress, this.listener.mainActivity.port));
            } catch (Exception e) {
            }

        }

    }
}
