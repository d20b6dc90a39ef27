package zank.remotf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.StrictMode;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * The start screen: the box's address, the touchpad and its keys. Touchpad gestures and keys go to
 * the box as text datagrams on UDP port; the music and file screens get the address as "host".
 */
public class MainActivity extends Activity {
    public SharedPreferences prefs;
    /**
     * Set with lastVersionCode by a forced update, so that the next touch on the pad closes the
     * screen.
     */
    public boolean forceExit;
    public int lastVersionCode;
    /**
     * True: taps, drags and long presses. False: swipes.
     */
    public boolean gestureMode = true;
    /**
     * Set by back, so that the listener turns taps into dpadCenter until the next drag.
     */
    public boolean backPressed = false;
    /**
     * Set when a long click was sent, so that its release sends no click.
     */
    public boolean longClickSent = false;
    public float scaleValue = 1.5f;
    public int port = 1028;
    public InetAddress serverAddress;
    public DatagramSocket commandSocket;
    public View touchpadView;
    String host;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The touchpad listeners and the file manager's dialogs send from the UI thread.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        setContentView(R.layout.activity_main);
        prefs = getSharedPreferences("setting", MODE_PRIVATE);
        forceExit = prefs.getBoolean("FC", false);
        lastVersionCode = prefs.getInt("lastVersionCode", 0);
        touchpadView = findViewById(R.id.touchpad);
        touchpadView.setOnTouchListener(new TrackpadTouchListener(this,
                findViewById(R.id.btBack), findViewById(R.id.btRecent)));
        new Thread(new UpdateChecker(this)).start();
    }

    public void connect(View view) {
        host = ((EditText) findViewById(R.id.etHost)).getText().toString().trim();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    serverAddress = InetAddress.getByName(host);
                    commandSocket = new DatagramSocket();
                } catch (Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(MainActivity.this, getString(R.string.canntConnect), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }

    void send(String command) {
        try {
            byte[] bytes = command.getBytes();
            commandSocket.send(new DatagramPacket(bytes, bytes.length, serverAddress, port));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void back(View view) {
        send("back");
        backPressed = true;
    }

    public void recent(View view) {
        send("recent");
    }

    public void dpadCenter(View view) {
        send("dpadCenter");
    }

    public void changeMode(View view) {
        gestureMode = !gestureMode;
        ((Button) view).setText(gestureMode ? R.string.mouseMode : R.string.swipeMode);
    }

    public void music(View view) {
        startActivity(new Intent(this, MainActivityController.class).putExtra("host", host));
    }

    public void files(View view) {
        startActivity(new Intent(this, FileManagerActivity.class).putExtra("host", host));
    }

    public void vibrateShort() {
        ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(30);
    }
}
