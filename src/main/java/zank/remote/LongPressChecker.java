package zank.remote;

import android.os.SystemClock;

import java.net.DatagramPacket;

class LongPressChecker implements Runnable {
    final TouchpadTouchListener listener;

    LongPressChecker(TouchpadTouchListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        //Kiểm tra giữ chuột quá 500 ms
        int newCount = listener.clickCount;
        SystemClock.sleep(500);
        if (newCount == listener.clickCount) {
            //Lúc này tin đã là nhấn giữ, kiểm tra xem không di chuyển tay trong lúc này
            if ((Math.abs(listener.lastX - listener.downX) < 3) && (Math.abs(listener.lastY - listener.downY) < 3)) {
                listener.mainActivity.vibrateShort();
                listener.clickCount = 0;
                listener.mainActivity.longClickSent = true;
                try {
                    byte[] data = ("longClick").getBytes();
                    DatagramPacket dp = new DatagramPacket(data, data.length, listener.mainActivity.serverAddress, listener.mainActivity.port);
                    listener.mainActivity.commandSocket.send(dp);
                } catch (Exception e) {
                }
            }
        }

    }
}
