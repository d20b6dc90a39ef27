/*
 * Maps touches on the trackpad view to UDP text commands for the remote server, using
 * MainActivity's socket, address, port and mode flags. With gestureMode set it acts as a mouse: a
 * press arms a TrackpadLongPressTask, drags send scaled relative "move" deltas, a still release
 * sends "click" unless a long click or back mode takes it, and a moved release sends "hideMouse".
 * Otherwise a single "swipe" carries the start and end points as percentages of the view plus the
 * elapsed milliseconds. Position and counter fields are read by the long-press thread.
 */
package zank.remotf;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import java.net.DatagramPacket;

class TrackpadTouchListener implements View.OnTouchListener {
    /**
     * Raw position of the press or of the last sent move; each new delta is measured from here.
     */
    float lastX;
    float lastY;
    final MainActivity mainActivity;
    /**
     * Time of the latest press, in both modes; only the swipe command uses it.
     */
    long downTime;
    float startX;
    float startY;
    /**
     * Press and release counter; the long-press task treats any change during its wait as a
     * release.
     */
    int tapCount;

    final ImageButton backButton;
    final ImageButton recentButton;

    TrackpadTouchListener(MainActivity mainActivity, ImageButton backButton, ImageButton recentButton) {
        this.mainActivity = mainActivity;
        this.backButton = backButton;
        this.recentButton = recentButton;
        this.tapCount = 0;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (this.mainActivity.gestureMode) {
            int action = motionEvent.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                downTime = System.currentTimeMillis();
                MainActivity mainActivity = this.mainActivity;
                // A forced update recorded for a version above 19 closes the activity on any
                // press; UpdateChecker checks the server version against the same 19.
                if (mainActivity.forceExit && 19 < mainActivity.lastVersionCode) {
                    mainActivity.finish();
                }
                tapCount++;
                lastX = motionEvent.getRawX();
                lastY = motionEvent.getRawY();
                startX = lastX;
                startY = lastY;
                // Each press gets its own long-press thread, which inspects these fields after 500
                // ms.
                new Thread(new TrackpadLongPressTask(this)).start();
                return true;
            } else if (action == MotionEvent.ACTION_UP) {
                // Raising the counter tells a waiting long-press task that the finger was lifted.
                ++this.tapCount;
                if (Math.abs(motionEvent.getRawY() - this.startY) < 3.0f && Math.abs(motionEvent.getRawX() - this.startX) < 3.0f) {
                    // With backPressed set, a still tap is passed to dpadCenter rather than sent
                    // as a click.
                    if (mainActivity.backPressed) {
                        mainActivity.dpadCenter(view);
                        return true;
                    } else if (mainActivity.longClickSent) {
                        mainActivity.longClickSent = false;
                        return true;
                    } else {
                        try {
                            mainActivity.vibrateShort();
                            // Only a change across one wait matters, so the counter is reset long
                            // before int overflow.
                            if (this.tapCount > 2000000) {
                                this.tapCount = 0;
                            }
                            byte[] bytes = "click".getBytes();
                            mainActivity.commandSocket.send(new DatagramPacket(bytes, bytes.length, this.mainActivity.serverAddress, this.mainActivity.port));
                            return true;
                        } catch (Exception e) {
                            e.printStackTrace();
                            return true;
                        }
                    }

                } else {
                    // The release is more than 3 pixels from the start point on some axis, so it
                    // ends a drag.
                    try {
                        // Ending a drag also leaves back mode and restores the normal button
                        // icons.
                        if (this.mainActivity.backPressed) {
                            this.backButton.setImageResource(R.drawable.btn_back);
                            this.recentButton.setImageResource(R.drawable.btn_recent);
                            this.mainActivity.backPressed = false;
                        }
                        byte[] bytes = "hideMouse".getBytes();
                        DatagramPacket datagramPacket = new DatagramPacket(bytes, bytes.length, this.mainActivity.serverAddress, this.mainActivity.port);
                        this.mainActivity.commandSocket.send(datagramPacket);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
            } else if (action == MotionEvent.ACTION_MOVE) {
                // A move goes out only once either axis has moved more than 3 pixels since the
                // last send. Example: scaleValue 1.5, y from 200 to 210 and x unchanged sends
                // "move 0 15".
                if (Math.abs(motionEvent.getRawY() - this.lastY) > 3.0f || Math.abs(motionEvent.getRawX() - this.lastX) > 3.0f) {
                    try {
                        String moveCommand = "move " +
                                (int) ((motionEvent.getRawX() - this.lastX) * mainActivity.scaleValue) +
                                " " +
                                (int) ((motionEvent.getRawY() - this.lastY) * mainActivity.scaleValue);

                        byte[] moveBytes = moveCommand.getBytes();
                        DatagramPacket movePacket = new DatagramPacket(moveBytes, moveBytes.length, mainActivity.serverAddress, mainActivity.port);
                        mainActivity.commandSocket.send(movePacket);
                        lastX = motionEvent.getRawX();
                        lastY = motionEvent.getRawY();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return true;
            }
        } else if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            this.startX = motionEvent.getRawX();
            this.startY = motionEvent.getRawY();
            downTime = System.currentTimeMillis();
            return true;
        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            // Example: a view at screen y 100 and 400 tall, pressed at y 500 and released at y
            // 200, gives 100 then 25 for y; each pixel difference is truncated to int before it is
            // scaled to a percentage.
            int[] location = new int[2];
            this.mainActivity.touchpadView.getLocationOnScreen(location);
            int width = this.mainActivity.touchpadView.getWidth();
            int height = this.mainActivity.touchpadView.getHeight();
            try {
                // Start and end points as percentages of the touchpad size, then the duration in ms
                String swipeCommand = "swipe " +
                        ((int) (this.startX - location[0]) * 100) / width +
                        " " +
                        ((int) (this.startY - location[1]) * 100) / height +
                        " " +
                        ((int) (motionEvent.getRawX() - location[0]) * 100) / width +
                        " " +
                        ((int) (motionEvent.getRawY() - location[1]) * 100) / height +
                        " " +
                        (System.currentTimeMillis() - this.downTime);
                byte[] bytes = swipeCommand.getBytes();
                DatagramPacket datagramPacket = new DatagramPacket(bytes, bytes.length, mainActivity.serverAddress, mainActivity.port);
                mainActivity.commandSocket.send(datagramPacket);
                this.mainActivity.vibrateShort();
            } catch (Exception e) {
                // Any failure, a zero-sized view included, is printed and the touch is still
                // consumed.
                e.printStackTrace();
            }
            return true;
        } else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
            // Intermediate moves are consumed but not sent; a swipe needs only its end points.
            return true;
        }
        // Unhandled actions, such as a cancel, return false in both modes.
        return false;
    }
}
