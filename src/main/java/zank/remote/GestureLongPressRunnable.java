package zank.remote;

import android.os.SystemClock;

import java.net.DatagramPacket;

import zank.remotf.MainActivity;

class GestureLongPressRunnable implements Runnable {
    final TouchpadGestureListener l;

    GestureLongPressRunnable(TouchpadGestureListener activity) {
        l = activity;
    }

    @Override
    public void run() {
        //Kiểm tra giữ chuột quá 500 ms
        int newCount = l.clickCount;
        SystemClock.sleep(500);
        if (newCount == l.clickCount) {
            //Lúc này tin đã là nhấn giữ, kiểm tra xem không di chuyển tay trong lúc này
            if ((Math.abs(l.lastX - l.downX) < 3) && (Math.abs(l.lastY - l.downY) < 3)) {
                l.mainActivity.vibrateShort();
                l.clickCount = 0;
                l.mainActivity.longClickSent = true;
                try {
                    byte[] data = ("longClick").getBytes();
                    DatagramPacket dp = new DatagramPacket(data, data.length, l.mainActivity.serverAddress, l.mainActivity.port);
                    l.mainActivity.commandSocket.send(dp);
                } catch (Exception e) {
                }
            }
        }

    }
}
