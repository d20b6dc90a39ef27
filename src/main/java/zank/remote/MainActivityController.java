/*
 * Drives a remote music player over TCP port 1027. Buttons and returned picker results send an
 * integer command code, and the reply fills the song label and the play icon. Each request runs on
 * a fresh background thread, and every view change is posted back with runOnUiThread. Result codes
 * 13 to 16 from picker activities become a single upload, a batch upload, a play-by-index request
 * or a delete. After uploads and deletes the playlist is fetched again with command 5006, so the
 * private "list" file stays current. onResume refreshes the play state unless a result has just
 * arrived.
 */
package zank.remote;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;

import zank.remote.MediaLibrary.SongItem;
import zank.remotf.ChangePlayModePopupActivity;
import zank.remotf.R;

public class MainActivityController extends Activity {

    /**
     * Bound in onCreate after setContentView and null until then, so only code paths that touch no
     * view may run before that.
     */
    ImageButton btnPrev, btnPlay, btnNext, btnOpenList, btnVolumeUp, btnVolumeDown;
    TextView songLabel;
    /**
     * Address of the player, read from the launching intent's "host" extra. Every socket uses it,
     * and it is passed on to the play-mode popup.
     */
    String host;
    /**
     * Set by onActivityResult and cleared by onResume, so the status refresh is skipped once after
     * returning with a result.
     */
    boolean returningFromActivity = false;

    /**
     * Asks the player, on a background thread, to delete playlist entries by their position in the
     * stored list. Any exception, such as a refused connection, shows its text in a toast, and the
     * label keeps the deleting message.
     */
    public void deleteSongs(final ArrayList<Integer> indices) {
        songLabel.setText(getString(R.string.deleting));

        Thread th = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    Socket socket = new Socket(host, 1027);

                    DataOutputStream dos = new DataOutputStream(socket.getOutputStream());
                    dos.writeInt(5011);
                    // The wire format is code 5011, the count, then one int per index. Deleting
                    // positions 2 and 5 sends 5011, 2, 2, 5, and an empty list sends only 5011 and
                    // 0.
                    dos.writeInt(indices.size());
                    for (int i : indices)
                        dos.writeInt(i);

                    dos.flush();

                    DataInputStream dis = new DataInputStream(socket.getInputStream());
                    // Blocks until the player answers. The boolean's value is ignored; it only
                    // marks that the deletion has finished.
                    dis.readBoolean();
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            songLabel.setText(getString(R.string.deleteDone));
                        }
                    });
                    // Positions have shifted on the player, so the playlist is fetched again and
                    // the "list" file is rewritten before the next delete relies on it.
                    sendCommand(5006);
                } catch (final Exception e) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            Toast.makeText(MainActivityController.this, e.toString(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
        th.start();
    }

    /**
     * Asks for the current play flag and title with code 5010; onResume calls this.
     */
    public void refreshStatus() {
        sendCommand(5010);
    }

    public void showToast(final String str) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(MainActivityController.this, str, Toast.LENGTH_SHORT).show();

            }
        });
    }

    /**
     * The popup gets the player address as its "host" extra.
     */
    public void changePlayMode(View view) {
        Intent intent = new Intent(MainActivityController.this, ChangePlayModePopupActivity.class).putExtra("host", host);
        startActivity(intent);
    }

    /**
     * Sends one command code on its own thread and connection, then reads a reply whose layout
     * depends on the code. The connect times out after 3000 ms. A timeout, an I/O error or a
     * misread reply all land in the catch. Calls are not serialised, so two quick taps open two
     * connections whose replies may update the label in either order.
     */
    public void sendCommand(final int cmd) {

        Thread th = new Thread(new Runnable() {

            @Override
            public void run() {

                // Assigned only in the branches that read a text reply. Being final lets the
                // UI-thread runnables capture it.
                final String str;

                try {
                    Socket socket = new Socket();
                    socket.connect(new InetSocketAddress(host, 1027), 3000);

                    DataOutputStream dos = new DataOutputStream(socket.getOutputStream());
                    DataInputStream dis = new DataInputStream(socket.getInputStream());
                    // Only the code is written. The reads below assume the reply layout that goes
                    // with that code; any other layout misparses the stream.
                    dos.writeInt(cmd);
                    dos.flush();

                    switch (cmd) {
                        case 5000: // play / pause
                            // The reply is the playing flag, then the title. True shows the pause
                            // icon and false shows the play icon.
                            final boolean playing = dis.readBoolean();
                            str = dis.readUTF();
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    if (playing)
                                        btnPlay.setImageResource(R.drawable.btn_pause);
                                    else
                                        btnPlay.setImageResource(R.drawable.btn_play);
                                    songLabel.setText(str);
                                }
                            });
                            break;
                        case 5010: // current state
                            // The reply has the same layout as 5000: the playing flag, then the
                            // title.
                            final boolean isPlaying = dis.readBoolean();
                            str = dis.readUTF();
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    if (isPlaying)
                                        btnPlay.setImageResource(R.drawable.btn_pause);
                                    else
                                        btnPlay.setImageResource(R.drawable.btn_play);
                                    songLabel.setText(str);
                                }
                            });
                            break;
                        case 5002: // previous
                            // Only a title comes back, so the pause icon is set whatever the
                            // actual state is.
                            str = dis.readUTF();
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    songLabel.setText(str);
                                    btnPlay.setImageResource(R.drawable.btn_pause);
                                }
                            });
                            break;
                        case 5001: // next
                            // Same reply and handling as previous.
                            str = dis.readUTF();
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    songLabel.setText(str);
                                    btnPlay.setImageResource(R.drawable.btn_pause);
                                }
                            });
                            break;

                        case 5006: // play list, stored in the "list" file
                            // The reply text is saved whole to the private file "list", replacing
                            // the previous copy. PlayListActivityDeleteSong reads it back as a
                            // count line, then a path line and a title line per song. No view
                            // is touched here, so this branch works before the layout exists.
                            str = dis.readUTF();
                            // A local stream, so overlapping fetches never share one.
                            FileOutputStream listOutput = openFileOutput("list", MODE_PRIVATE);
                            // getBytes uses the platform default charset, and the reader in
                            // PlayListActivityDeleteSong decodes with InputStreamReader's default,
                            // so the two match on one device.
                            listOutput.write(str.getBytes());
                            listOutput.close();
                            break;
                        case 5003: // volume up
                            // The reply is the new volume as an int percentage; for example, 40
                            // shows "40%".
                            final int volup = dis.readInt();
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    songLabel.setText(String.valueOf(volup) + "%");

                                }
                            });
                            break;
                        case 5004: // volume down
                            final int voldown = dis.readInt();

                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    songLabel.setText(String.valueOf(voldown) + "%");
                                }
                            });
                            break;
                        // For these two codes the streams and socket are closed right after the
                        // code is written.
                        case 5005:
                        case 5007:
                            // no reply is read
                            break;
                        default:
                            // Reached by any unlisted code, including a song index sent from
                            // onActivityResult. A title comes back and is shown together with the
                            // pause icon.
                            str = dis.readUTF();
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    songLabel.setText(str);
                                    btnPlay.setImageResource(R.drawable.btn_pause);
                                }
                            });
                            break;

                    }
                    dos.close();
                    dis.close();
                    socket.close();
                } catch (Exception e) {
                    // Every failure, including a reply of the wrong shape, is reported as a
                    // connection failure.
                    showToast(getString(R.string.canntConnect));

                }
            }

        });
        th.start();
    }

    /**
     * Opens the delete picker with request 16. Its confirmed choice comes back as result 16 with
     * the "listToDelete" extra.
     */
    public void deleteSong(View view) {
        startActivityForResult(new Intent(MainActivityController.this, PlayListActivityDeleteSong.class), 16);
    }

    /**
     * Uploads several songs in list order, one connection per song, with autoPlay false. For 3
     * songs the label shows "Sending: 0/3", then 1/3, 2/3 and 3/3. Songs the player already has
     * are skipped but still counted. The first exception stops the remaining songs and shows "Send
     * fail!" with the error.
     */
    public void sendSongs(final ArrayList<SongItem> songs) {
        Thread th = new Thread(new Runnable() {

            @Override
            public void run() {

                try {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            songLabel.setText("Sending: " + "0/" + songs.size());

                        }
                    });

                    for (int songIndex = 0; songIndex < songs.size(); songIndex++) {

                        Socket socket = new Socket(host, 1027);

                        DataInputStream dis = new DataInputStream(socket.getInputStream());
                        DataOutputStream dos = new DataOutputStream(socket.getOutputStream());

                        File fileToSend = new File(songs.get(songIndex).path);
                        FileInputStream fis = new FileInputStream(fileToSend);
                        byte[] byteToSend = new byte[1024];
                        String fileName = fileToSend.getName();

                        // The header matches SendSongTask: code 5005, the autoPlay flag, then the
                        // file name. The player answers whether it already has that name.
                        dos.writeInt(5005);
                        dos.writeBoolean(false);
                        dos.writeUTF(fileName);
                        boolean existResult = dis.readBoolean();

                        if (!existResult) {
                            int i;
                            // No byte count is written before the data, so closing the stream and
                            // socket right after the loop is what marks the end of the file.
                            while ((i = fis.read(byteToSend, 0, byteToSend.length)) != -1) {

                                dos.write(byteToSend, 0, i);
                            }

                            dos.flush();
                            dos.close();
                            socket.close();
                            final int finalSongIndex = songIndex;

                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    songLabel.setText("Sending: " + String.valueOf(finalSongIndex + 1) + "/" + String.valueOf(songs.size()));

                                }
                            });
                        } else {
                            // The file already exists on the player, so no bytes are sent; the
                            // connection is closed and the song still counts as done.
                            dos.flush();
                            dos.close();
                            socket.close();
                            final int finalSongIndex = songIndex;

                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    songLabel.setText("Sending: " + (finalSongIndex + 1) + "/" + (songs.size()));
                                }
                            });

                        }
                    }
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            songLabel.setText(getString(R.string.sendComlete));
                            Toast.makeText(MainActivityController.this, getString(R.string.sendComlete), Toast.LENGTH_SHORT).show();
                        }
                    });
                    // After a one-second pause the playlist is fetched again, so the stored "list"
                    // includes the new songs.
                    SystemClock.sleep(1000);
                    sendCommand(5006);

                } catch (final Exception e) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            songLabel.setText("Send fail!");
                            Toast.makeText(MainActivityController.this, "Send fail! " + e.toString(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
        th.start();

    }

    /**
     * Single-song upload run by SendSongTask on its own thread. When autoPlay is set, the label
     * ends on the song title.
     */
    public void uploadSong(final String songPath, final String songTitle, final boolean autoPlay) {
        Thread th = new Thread(new SendSongTask(this, songPath, autoPlay, songTitle));
        th.start();
    }

    /**
     * Button handler whose view argument is unused, which lets onCreate call it before any view
     * exists.
     */
    public void getList(View view) {

        sendCommand(5006);
    }

    /**
     * Always raises returningFromActivity, so the next onResume skips its refresh. A result with
     * no data, such as a cancelled picker, only sets that flag.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        returningFromActivity = true;
        // The request code is not checked; only the result code counts. 15 plays by index, 13
        // uploads one song, 14 uploads a list and 16 deletes positions. Any other code is ignored.
        if (data != null) {
            if (resultCode == 15) {
                songLabel.setText(data.getStringExtra("songTitle"));
                // The chosen index, 0 if missing, is itself sent as the command code. Unless it
                // equals one of the listed codes, the default branch reads the reply.
                int index = data.getIntExtra("songIndex", 0);
                sendCommand(index);
            } else if (resultCode == 13) {
                // Result 13 carries one song, for example from a long press in the delete picker,
                // and SendSongTask uploads it.
                String path = data.getStringExtra("songPath");
                String title = data.getStringExtra("songTitle");
                boolean autoPlay = data.getBooleanExtra("autoPlay", false);
                uploadSong(path, title, autoPlay);
            } else if (resultCode == 14)
                sendSongs((ArrayList<SongItem>) data.getSerializableExtra("listToSend"));
            else if (resultCode == 16)
                deleteSongs((ArrayList<Integer>) data.getSerializableExtra("listToDelete"));
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read first, because getList just below already opens a socket to this host.
        host = getIntent().getStringExtra("host");

        // Starts the playlist fetch before the layout is set, while songLabel is still null.
        getList(songLabel);
        setContentView(R.layout.activity_main_controller);

        btnPrev = findViewById(R.id.btPrev);
        btnPlay = findViewById(R.id.btPlay);
        btnNext = findViewById(R.id.btNext);
        btnOpenList = findViewById(R.id.btOpenList);
        btnVolumeUp = findViewById(R.id.btvlUp);
        btnVolumeDown = findViewById(R.id.btvlDown);
        songLabel = findViewById(R.id.tvSong);

        // The volume, track and play buttons each send one command code, and the replies update
        // the label when they arrive.
        btnVolumeUp.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                sendCommand(5003);
            }

        });
        btnVolumeDown.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                sendCommand(5004);
            }

        });

        btnPrev.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                sendCommand(5002);
            }

        });
        // Returning false leaves the long press unconsumed, so the normal click and its 5002 still
        // fire on release.
        btnPrev.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                return false;
            }

        });

        btnPlay.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                sendCommand(5000);
            }

        });

        btnNext.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                sendCommand(5001);
            }

        });

        btnOpenList.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Request 12 opens the index picker; onActivityResult acts only on the result code
                // it returns.
                startActivityForResult(new Intent(MainActivityController.this, PlaylistActivityForSendIndex.class), 12);
            }

        });

        // Sends 5007 on long press. Because it returns false, the click's 5003 also follows on
        // release.
        btnVolumeUp.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                sendCommand(5007);
                return false;
            }
        });

        // Only the write permission is checked, yet read and write are both requested. Below API
        // 23 the permissions granted at install apply.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        // get preferences shared
        boolean remoteFlavor = getSharedPreferences("setting", MODE_PRIVATE).getBoolean("remote1", false);
        // the ad banner is always hidden, whatever the preference says
        remoteFlavor = true;

        if (remoteFlavor == true) {
            findViewById(R.id.adView3).setVisibility(View.GONE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)
            finish();
    }

    @Override
    protected void onResume() {
        // onResume runs after onActivityResult, so the flag tells a return with a result apart
        // from a first start or a return from the play-mode popup, and both of those refresh.
        super.onResume();
        if (returningFromActivity)
            returningFromActivity = false;
        else
            refreshStatus();
        returningFromActivity = false;
    }

    /**
     * Opens the send picker with request 13.
     */
    public void sendSong(View view) {
        startActivityForResult(new Intent(MainActivityController.this, PlayListActivitySendSong.class), 13);
    }

}
