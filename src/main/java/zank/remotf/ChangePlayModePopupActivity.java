/*
 * Shows one row per entry of the playModes string array through a ChoiceAdapter and handles taps
 * on those rows. A tap reads the row's index, highlights the row on the UI thread, and then hands
 * the network send to a new worker thread. That thread finishes the activity on success or posts a
 * canntConnect toast back to the UI thread on failure. The host comes from the intent's "host"
 * extra and is shared by every tap.
 */
package zank.remotf;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.DataOutputStream;
import java.net.Socket;
import java.util.ArrayList;

/**
 * Lists the box player's play modes. A tap sends 5008 and the mode's index to host on port 1027,
 * then closes the popup.
 */
public class ChangePlayModePopupActivity extends Activity {
    ChoiceAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_play_mode);
        final String host = getIntent().getStringExtra("host");
        ArrayList<ChoiceAdapter.ChoiceItem> modes = new ArrayList<>();
        for (String mode : getResources().getStringArray(R.array.playModes))
            modes.add(new ChoiceAdapter.ChoiceItem(mode, null));
        adapter = new ChoiceAdapter(modes);
        adapter.onItemClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The index is read from the row's position TextView rather than from the click
                // itself, so it matches the item's index in the array. For example, tapping the
                // second row sends 1, which MusicTest expects as "5008 1".
                final int mode = Integer.valueOf(((TextView) view.findViewById(R.id.position)).getText().toString());
                // The highlight is set before the send and is not undone if the send fails.
                adapter.items.get(mode).selected = true;
                adapter.notifyItemChanged(mode);
                // The connect and the writes run off the UI thread, and each tap opens its own
                // connection.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Socket socket = new Socket(host, 1027);
                            DataOutputStream outputStream = new DataOutputStream(socket.getOutputStream());
                            // Each writeInt puts four big-endian bytes on the stream, so the box
                            // reads exactly eight bytes in all.
                            outputStream.writeInt(5008);
                            outputStream.writeInt(mode);
                            outputStream.flush();
                            socket.close();
                            // The popup closes only after a successful write, so after a failure
                            // the user can tap again.
                            finish();
                        } catch (Exception e) {
                            // The toast has to be shown on the UI thread, not on this worker
                            // thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(ChangePlayModePopupActivity.this, getString(R.string.canntConnect), Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                }).start();
            }
        };
        RecyclerView recyclerView = findViewById(R.id.recycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }
}
