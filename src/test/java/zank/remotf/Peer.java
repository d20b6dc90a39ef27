package zank.remotf;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The box's side of one TCP port on 127.0.0.1: each connection the app opens is handed to the
 * handler on its own thread.
 */
class Peer implements AutoCloseable {
    interface Handler {
        void handle(DataInputStream in, DataOutputStream out) throws Exception;
    }

    final ServerSocket server = new ServerSocket();

    Peer(int port, Handler handler) throws IOException {
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress("127.0.0.1", port));
        new Thread(() -> {
            while (true) {
                Socket socket;
                try {
                    socket = server.accept();
                } catch (IOException e) {
                    return;
                }
                new Thread(() -> {
                    try (socket) {
                        DataOutputStream out = new DataOutputStream(socket.getOutputStream());
                        try {
                            handler.handle(new DataInputStream(socket.getInputStream()), out);
                            out.flush();
                        } catch (Exception broken) {
                            // A handler that throws drops the connection with a reset, as a broken network does.
                            socket.setSoLinger(true, 0);
                        }
                    } catch (Exception ignored) {
                    }
                }).start();
            }
        }).start();
    }

    @Override
    public void close() throws IOException {
        server.close();
    }

    /** Runs the main looper, as the phone would while the app's threads work, until the condition holds. */
    static void until(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Clicks the view that shows this text, as a finger would. */
    static void click(Activity activity, int text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(text), View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    /** The rows a list shows, once laid out. */
    static List<View> rows(Activity activity) throws InterruptedException {
        RecyclerView list = activity.findViewById(R.id.recycleView);
        until(() -> !list.isLayoutRequested() && !list.hasPendingAdapterUpdates());
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        return rows;
    }

    static List<String> texts(List<View> rows, int id) {
        List<String> texts = new ArrayList<>();
        for (View row : rows) texts.add(((TextView) row.findViewById(id)).getText().toString());
        return texts;
    }
}
