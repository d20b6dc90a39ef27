package zank.remotf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealSleep.class)
public class TouchpadTest {
    DatagramSocket box;
    MainActivity activity;

    @Before
    public void connect() throws Exception {
        // Bound before connecting, since datagrams sent to an unbound port are lost; the 3 s
        // timeout makes received() throw rather than block when nothing comes.
        box = new DatagramSocket(1028, InetAddress.getByName("127.0.0.1"));
        box.setSoTimeout(3000);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.etHost)).setText("127.0.0.1");
        activity.findViewById(R.id.btConnect).performClick();
        while (activity.commandSocket == null) Thread.sleep(10);
    }

    @After
    public void close() {
        box.close();
    }

    String received() throws Exception {
        DatagramPacket packet = new DatagramPacket(new byte[100], 100);
        box.receive(packet);
        return new String(packet.getData(), 0, packet.getLength());
    }

    void touch(int action, float x, float y) throws Exception {
        // Both event times are 0; the 150 ms sleep lets the activity handle the event and send
        // before the next event or check.
        activity.touchpadView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        Thread.sleep(150);
    }

    @Test
    public void mouseModeSendsClickMoveAndLongClick() throws Exception {
        touch(MotionEvent.ACTION_DOWN, 10, 10);
        touch(MotionEvent.ACTION_UP, 10, 10);
        assertEquals("click", received());

        touch(MotionEvent.ACTION_DOWN, 10, 10);
        touch(MotionEvent.ACTION_MOVE, 30, 14);
        touch(MotionEvent.ACTION_UP, 30, 14);
        // The finger moved by (20, 4) and 30 6 is expected, so moves go out scaled by 1.5; the
        // same ratio turns the later 10-pixel drag into "move 0 15".
        assertEquals("move 30 6", received());
        assertEquals("hideMouse", received());

        touch(MotionEvent.ACTION_DOWN, 50, 50);
        Thread.sleep(600);
        assertEquals("longClick", received());
        touch(MotionEvent.ACTION_UP, 50, 50);
        touch(MotionEvent.ACTION_DOWN, 50, 50);
        touch(MotionEvent.ACTION_MOVE, 50, 60);
        // As datagrams are read in order, this also checks that lifting after the long click and
        // touching down again sent nothing.
        assertEquals("move 0 15", received());
    }

    @Test
    public void swipeModeSendsSwipeInPercentOfThePad() throws Exception {
        activity.findViewById(R.id.btMode).performClick();
        int[] pad = new int[2];
        activity.touchpadView.getLocationOnScreen(pad);
        int width = activity.touchpadView.getWidth(), height = activity.touchpadView.getHeight();
        touch(MotionEvent.ACTION_DOWN, pad[0] + width / 10, pad[1] + height / 2);
        touch(MotionEvent.ACTION_MOVE, pad[0] + width / 2, pad[1] + height / 2);
        touch(MotionEvent.ACTION_UP, pad[0] + width * 9 / 10, pad[1] + height / 4);
        String[] swipe = received().split(" ");
        // Expected percentages use the same integer division; for a width of 1080, start x 108
        // gives 10 and end x 972 gives 90; the middle move is not sent.
        assertEquals("swipe " + (width / 10) * 100 / width + " 50 " + (width * 9 / 10) * 100 / width + " " + (height / 4) * 100 / height,
                String.join(" ", Arrays.copyOf(swipe, 5)));
        // The sixth word must be at least 100; about 300 ms pass between down and up.
        assertTrue(Long.parseLong(swipe[5]) >= 100);
    }

    @Test
    public void backTurnsTheNextTapIntoDpadCenter() throws Exception {
        activity.findViewById(R.id.btBack).performClick();
        assertEquals("back", received());
        touch(MotionEvent.ACTION_DOWN, 10, 10);
        touch(MotionEvent.ACTION_UP, 10, 10);
        assertEquals("dpadCenter", received());
        activity.findViewById(R.id.btRecent).performClick();
        assertEquals("recent", received());
        activity.findViewById(R.id.btDpadCenter).performClick();
        assertEquals("dpadCenter", received());
    }
}
