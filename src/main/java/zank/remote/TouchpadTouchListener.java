/*
 * Maps touchpad touches to text commands and sends each as a UDP datagram to MainActivity's
 * serverAddress and port. In gesture mode, a still tap sends click, a drag streams scaled move
 * offsets and a release after a drag sends hideMouse. A LongPressChecker thread started on each
 * down turns a still 500 ms hold into longClick, sharing clickCount and the touch coordinates with
 * this listener. In the other mode, nothing is sent until release, when a swipe command carries
 * the start and end points as view percentages and the elapsed time.
 */
package zank.remote;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import java.net.DatagramPacket;

import zank.remotf.MainActivity;
import zank.remotf.R;

class TouchpadTouchListener implements View.OnTouchListener {

    final MainActivity mainActivity;
    final ImageButton backButton;
    final ImageButton recentButton;
    float lastX, lastY;
    float downX, downY;
    /**
     * Counts downs and ups. LongPressChecker compares the value before and after its 500 ms sleep,
     * so any release or new touch in between stops the long click.
     */
    int clickCount;
    long downTime;

    TouchpadTouchListener(MainActivity activity, ImageButton backButton, ImageButton recentButton) {
        mainActivity = activity;
        this.backButton = backButton;
        this.recentButton = recentButton;
        clickCount = 0;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (mainActivity.gestureMode) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downTime = System.currentTimeMillis();
                    // With forceExit set and a stored version over 19, a touch finishes the
                    // activity, though this case still records the touch.
                    if (mainActivity.forceExit && 19 < mainActivity.lastVersionCode) {
                        mainActivity.finish();
                    }
                    clickCount++;
                    lastX = downX = event.getRawX();
                    lastY = downY = event.getRawY();
                    Thread thread = new Thread(new LongPressChecker(this));
                    thread.start();
                    return true;
                case MotionEvent.ACTION_UP:
                    clickCount++;
                    // Under 3 px of travel on both axes is a tap. For example, down at (50,80) and
                    // up at (52,81) is a tap, while up at (50,84) is not.
                    if ((Math.abs(event.getRawY() - downY) < 3) && (Math.abs(event.getRawX() - downX) < 3)) {
                        // Pressing back earlier turns the next tap into the centre button.
                        if (mainActivity.backPressed) {
                            mainActivity.dpadCenter(view);
                            return true;
                        }
                        // A long click was already sent for this touch
                        if (mainActivity.longClickSent) {
                            // The hold was already reported as longClick, so this release sends
                            // nothing and clears the flag.
                            mainActivity.longClickSent = false;
                            return true;
                        }
                        try {
                            mainActivity.vibrateShort();
                            // Wraps the counter back to 0 well before overflow; only whether it
                            // changed matters to LongPressChecker.
                            if (clickCount > 2000000) clickCount = 0;
                            byte[] data = ("click").getBytes();
                            DatagramPacket dp = new DatagramPacket(data, data.length, mainActivity.serverAddress, mainActivity.port);
                            mainActivity.commandSocket.send(dp);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            // After a drag the back mode ends, and both buttons get their normal
                            // images again.
                            if (mainActivity.backPressed) {
                                backButton.setImageResource(R.drawable.btn_back);
                                recentButton.setImageResource(R.drawable.btn_recent);
                                mainActivity.backPressed = false;
                            }
                            byte[] data = ("hideMouse").getBytes();
                            DatagramPacket dp = new DatagramPacket(data, data.length, mainActivity.serverAddress, mainActivity.port);
                            mainActivity.commandSocket.send(dp);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return true;
                case MotionEvent.ACTION_MOVE:
                    // Moves under 3 px are held back, and lastX/lastY update only after a send, so
                    // slow motion accumulates. For example, lastY 200, rawY 196 and scaleValue 1.5
                    // give a Y of (int)(-6.0) = -6.
                    if ((Math.abs(event.getRawY() - lastY) > 3) || (Math.abs(event.getRawX() - lastX) > 3))
                        try {
                            int swipeX = (int) ((event.getRawX() - lastX) * mainActivity.scaleValue);
                            int swipeY = (int) ((event.getRawY() - lastY) * mainActivity.scaleValue);
                            byte[] data = ("move " + swipeX + " " + swipeY).getBytes();
                            DatagramPacket dp = new DatagramPacket(data, data.length, mainActivity.serverAddress, mainActivity.port);
                            mainActivity.commandSocket.send(dp);
                            lastX = event.getRawX();
                            lastY = event.getRawY();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    return true;
            }

        } else {
            switch (event.getAction()) {
                case MotionEvent.ACTION_CANCEL:
                    break;
                case MotionEvent.ACTION_UP:
                    int[] location = new int[2];
                    mainActivity.touchpadView.getLocationOnScreen(location);
                    int width = mainActivity.touchpadView.getWidth();
                    int height = mainActivity.touchpadView.getHeight();
                    try {
                        // Integer percentages of the view's width and height, then the duration in
                        // ms. For example, a view at y 300 with height 600 and a down at rawY 450
                        // gives (450-300)*100/600 = 25. A zero size throws ArithmeticException,
                        // which is caught and printed.
                        byte[] data = ("swipe " + (((int) (downX - location[0])) * 100 / width) + " " + (((int) (downY - location[1])) * 100 / height) + " " +
                                ((int) (event.getRawX() - location[0])) * 100 / width + " " + ((int) (event.getRawY() - location[1])) * 100 / height + " " +
                                (System.currentTimeMillis() - downTime)).getBytes();
                        DatagramPacket dp = new DatagramPacket(data, data.length, mainActivity.serverAddress, mainActivity.port);
                        mainActivity.commandSocket.send(dp);
                        mainActivity.vibrateShort();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                case MotionEvent.ACTION_DOWN:
                    downX = event.getRawX();
                    downY = event.getRawY();
                    downTime = System.currentTimeMillis();
                    return true;
                case MotionEvent.ACTION_MOVE:
                    return true;
            }
        }
        return false;
    }

}
