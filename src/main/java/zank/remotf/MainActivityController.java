/*
 * Drives a remote music player from this device: each button sends an int command to the host
 * named in the launching intent, over a fresh TCP connection to port 1027 on its own thread, and
 * the reply is posted back to the UI thread to update the song text and the play button icon.
 * Child playlist screens return results that lead to playing an index, uploading one file, sending
 * a batch or deleting songs. The fetched playlist is saved to the private file "list" for the
 * delete screen. The returnedFromActivity flag links onActivityResult with onResume.
 */
package zank.remotf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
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

public class MainActivityController extends Activity{
    /**
     * Wires every button to a command code and requests storage permissions; the status request
     * itself comes later from onResume, which runs after onCreate while returnedFromActivity is
     * still false.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every socket opened by this screen and by SongSender connects to this host;
        // getStringExtra gives null when the extra is missing.
        host=getIntent().getStringExtra("host");
        // getList ignores its view argument, so passing songTextView before it is assigned still
        // just starts a background 5006 fetch of the playlist into the "list" file.
        getList(songTextView);
        setContentView(R.layout.activity_main_controller);
        prevButton=findViewById(R.id.btPrev);
        playButton=findViewById(R.id.btPlay);
        nextButton=findViewById(R.id.btNext);
        openListButton=findViewById(R.id.btOpenList);
        volumeUpButton=findViewById(R.id.btvlUp);
        volumeDownButton=findViewById(R.id.btvlDown);
        songTextView=findViewById(R.id.tvSong);
        // Each plain click sends one code, and sendCommand picks from that code which reply to
        // read, so a new button code needs a matching case there.
        volumeUpButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                sendCommand(5003);
            }
        });
        volumeDownButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                sendCommand(5004);
            }
        });
        prevButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                sendCommand(5002);
            }
        });
        prevButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return false;
            }
        });
        playButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                sendCommand(5000);
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                sendCommand(5001);
            }
        });
        openListButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Request code 12; onActivityResult ignores request codes and branches only on the
                // result code the child sets.
                startActivityForResult(new Intent(MainActivityController.this,PlaylistActivityForSendIndex.class),12);
            }
        });
        // Returning false marks the long press as unhandled, so Android still delivers the click
        // when the finger lifts and 5003 follows 5007.
        volumeUpButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                sendCommand(5007);
                return false;
            }
        });
        // Runtime permissions exist from API 23; only the write permission is checked, but read
        // and write are requested together under request code 1.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED){
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE},1);
            }
        }
        SharedPreferences prefGroup =getSharedPreferences("setting",MODE_PRIVATE);
        prefGroup.getBoolean("remote1",false);
        // the ad view is hidden regardless of the stored setting
        findViewById(R.id.adView3).setVisibility(View.GONE);
    }
    /**
     * grantResults follows the requested order, so index 0 is the read permission; an empty array,
     * as when the request is interrupted, also closes the screen.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED){
            this.finish();
        }
    }
    /**
     * Views are looked up in onCreate after setContentView; worker threads touch them only through
     * runOnUiThread.
     */
    ImageButton prevButton;
    ImageButton playButton;
    ImageButton nextButton;
    ImageButton openListButton;
    ImageButton volumeUpButton;
    ImageButton volumeDownButton;
    TextView songTextView;
    /**
     * Set once in onCreate and read on worker threads by sendCommand, the batch and delete
     * senders, and SongSender.
     */
    String host;
    /**
     * Set by onActivityResult and consumed by the next onResume, so returning from a child screen
     * skips the status request that a normal resume makes.
     */
    boolean returnedFromActivity =false;
    /**
     * The 5010 reply carries a playing flag and a title, which set the play icon and the song
     * text.
     */
    public void requestStatus() {
        sendCommand(5010);
    }

    /**
     * A Toast must be shown on the UI thread, so this wrapper lets worker threads such as
     * sendCommand's catch and SongSender report errors.
     */
    public void showToast(final String message){
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(MainActivityController.this,message,Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Request code 16; the delete screen returns result 16 with the chosen positions, or 13 with
     * one song to upload after a long press.
     */
    public void deleteSong(View view) {
        startActivityForResult(new Intent(this, PlayListActivityDeleteSong.class),16);
    }

    /**
     * Sends the positions in one message: code 5011, their count, then each position, so [0, 2]
     * puts 5011, 2, 0, 2 on the stream. The boolean reply is only waited for, then success
     * refreshes the playlist file with 5006 from this worker thread.
     */
    public void deleteSongs(final ArrayList<Integer> songIndexes) {
        // Runs on the caller's thread, which is the UI thread when reached from onActivityResult.
        songTextView.setText(getString(R.string.deleting));
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Socket socket = new Socket(host, 1027);
                    DataOutputStream outputStream = new DataOutputStream(socket.getOutputStream());
                    outputStream.writeInt(5011);
                    outputStream.writeInt(songIndexes.size());
                    for (Integer i : songIndexes) {
                        outputStream.writeInt(i);
                    }
                    outputStream.flush();
                    DataInputStream dataInputStream = new DataInputStream(socket.getInputStream());
                    dataInputStream.readBoolean();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            songTextView.setText(getString(R.string.deleteDone));
                        }
                    });
                    sendCommand(5006);
                }catch (Exception e){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(MainActivityController.this,e.toString(),Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Passes host along in the intent; no result is expected back.
     */
    public void changePlayMode(View view) {
        startActivity(new Intent(this,ChangePlayModePopupActivity.class).putExtra("host",host));
    }

    /**
     * The view argument is ignored; the call only starts a 5006 fetch whose reply overwrites the
     * "list" file.
     */
    public void getList(View view) {
        sendCommand(5006);
    }

    /**
     * Request code 13; the outcome arrives in onActivityResult, which branches on the result code
     * rather than on this value.
     */
    public void sendSong(View view) {
        startActivityForResult(new Intent(this, PlayListActivitySendSong.class),13);
    }

    /**
     * Android calls this before onResume when a child finishes, so setting the flag first makes
     * onResume skip its status request. Null data, as when a child is left with back, changes
     * nothing else.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        returnedFromActivity =true;
        if (data!=null){
            // Result 15 sends the chosen index itself as the command value; an index like 3
            // matches no case in sendCommand, so the default branch reads back a title and shows
            // the pause icon. A missing extra sends 0.
            if (resultCode==15){
                songTextView.setText(data.getStringExtra("songTitle"));
                sendCommand(data.getIntExtra("songIndex",0));
            }else if (resultCode==13){
                // Result 13 uploads one file through SongSender on its own thread.
                uploadSong(data.getStringExtra("songPath"),data.getStringExtra("songTitle"),
                        data.getBooleanExtra("autoPlay",false));
            }else if (resultCode==14){
                // Result 14 carries serializable SongItems, each uploaded over its own connection
                // by sendSongList.
                sendSongList((ArrayList<Songs.SongItem>) data.getSerializableExtra("listToSend"));
            }else if (resultCode==16){
                // Result 16 carries positions in the delete screen's full list, sent to the host
                // unchanged.
                deleteSongs((ArrayList<Integer>) data.getSerializableExtra("listToDelete"));
            }
        }
    }

    /**
     * Uploads the songs one after another on a single worker thread, one connection each, with the
     * same handshake as SongSender and autoPlay false. The counter advances whether the host takes
     * the file or reports it present, so 3 songs show 0/3, 1/3, 2/3, 3/3. An exception on any song
     * ends the loop and later songs are not sent.
     */
    public void sendSongList(final ArrayList<Songs.SongItem> songs) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            songTextView.setText("Sending: 0/" + songs.size());
                        }
                    });
                    for (int i=0;i<songs.size();i++) {
                        Socket socket = new Socket(host, 1027);
                        DataInputStream dataInputStream = new DataInputStream(socket.getInputStream());
                        DataOutputStream outputStream = new DataOutputStream(socket.getOutputStream());
                        File file=new File (songs.get(i).path);
                        FileInputStream fileInputStream=new FileInputStream(file);
                        String fileName = file.getName();
                        outputStream.writeInt(5005);
                        outputStream.writeBoolean(false);
                        outputStream.writeUTF(fileName);
                        final int sentIndex = i;
                        // A false reply means the host lacks the file, so its bytes follow in
                        // 1024-byte chunks; no length is written, so closing the stream marks the
                        // end.
                        if (!dataInputStream.readBoolean()) {
                            byte[] bytes = new byte[1024];
                            int n=0;
                            while ((n = fileInputStream.read(bytes, 0, 1024)) != -1) {
                                outputStream.write(bytes, 0, n);
                            }
                            outputStream.flush();
                            outputStream.close();
                            socket.close();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    songTextView.setText("Sending: " + (sentIndex + 1) + "/" + songs.size());
                                }
                            });
                        }else{
                            // A true reply skips the file; the connection closes with nothing more
                            // sent.
                            outputStream.flush();
                            outputStream.close();
                            socket.close();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    songTextView.setText("Sending: " + (sentIndex + 1) + "/" + songs.size());
                                }
                            });
                        }
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            songTextView.setText(getString(R.string.sendComlete));
                            Toast.makeText(MainActivityController.this,getString(R.string.sendComlete),Toast.LENGTH_SHORT).show();
                        }
                    });
                    // Waits a second before fetching the playlist again, the same pause SongSender
                    // uses after a single upload.
                    SystemClock.sleep(1000);
                    sendCommand(5006);
                }catch (Exception e){
                    // Also reached when a local path cannot be opened, since FileInputStream
                    // throws for it.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            songTextView.setText("Send fail!");
                            Toast.makeText(MainActivityController.this,"Send fail! "+e.toString(),Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Returns at once; SongSender reports progress and completion back through this activity.
     */
    public void uploadSong(String path, String title, boolean autoPlay) {
        new Thread(new SongSender(this,path,autoPlay,title)).start();
    }

    /**
     * The first resume after onCreate and resumes from other apps request status; a resume right
     * after onActivityResult only clears the flag.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!returnedFromActivity) {
            requestStatus();
        }else{
            returnedFromActivity =false;
        }
    }

    /**
     * Opens a new socket per command with a 3000 ms connect timeout, writes the code and reads a
     * reply whose shape depends on that code, so each case must match what the host writes for it.
     * Any exception, from connecting or reading, shows only the can't-connect toast.
     */
    public void sendCommand(final int value) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Socket socket = new Socket();
                    socket.connect(new InetSocketAddress(host, 1027), 3000);
                    DataOutputStream dataOutputStream=new DataOutputStream(socket.getOutputStream());
                    DataInputStream dataInputStream =new DataInputStream(socket.getInputStream());
                    dataOutputStream.writeInt(value);
                    dataOutputStream.flush();
                    switch (value){
                        case 5006:
                            // readUTF takes a two-byte length prefix, so the whole list arrives as
                            // one modified-UTF-8 string.
                            String list=dataInputStream.readUTF();
                            // Each fetch overwrites the file. PlayListActivityDeleteSong parses it
                            // as a count line followed by two lines per song.
                            // A local stream, so overlapping fetches never share one.
                            FileOutputStream listOutputStream=openFileOutput("list",MODE_PRIVATE);
                            listOutputStream.write(list.getBytes());
                            listOutputStream.close();
                            break;
                        case 5000 :
                            // Play and status replies share one shape, a playing flag then the
                            // title; true shows the pause icon.
                            final boolean playing=dataInputStream.readBoolean();
                            final String title=dataInputStream.readUTF();
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    if (playing){ playButton.setImageResource(R.drawable.btn_pause); }
                                    else{ playButton.setImageResource(R.drawable.btn_play); }
                                    songTextView.setText(title);
                                }
                            });
                            break;
                        case 5010:
                            boolean statePlaying=dataInputStream.readBoolean();
                            final String stateTitle=dataInputStream.readUTF();
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    if (statePlaying){ playButton.setImageResource(R.drawable.btn_pause); }
                                    else{ playButton.setImageResource(R.drawable.btn_play); }
                                    songTextView.setText(stateTitle);
                                }
                            });
                            break;
                        case 5001:
                            // After next or previous only a title is read, and the icon is set to
                            // pause.
                            final String nextTitle=dataInputStream.readUTF();
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    songTextView.setText(nextTitle);
                                    playButton.setImageResource(R.drawable.btn_pause);
                                }
                            });
                            break;
                        case 5002:
                            final String previousTitle=dataInputStream.readUTF();
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    songTextView.setText(previousTitle);
                                    playButton.setImageResource(R.drawable.btn_pause);
                                }
                            });
                            break;
                        case 5003:
                            // Volume replies are one int shown with a percent sign, so 40 becomes
                            // "40%".
                            final int upVolume=dataInputStream.readInt();
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    songTextView.setText(upVolume+"%");
                                }
                            });
                            break;
                        case 5004:
                            final int downVolume=dataInputStream.readInt();
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    songTextView.setText(downVolume+"%");
                                }
                            });
                            break;
                        // No reply is read for 5005 and 5007; the socket closes right after the
                        // code is sent.
                        case 5005:
                            break;
                        case 5007:
                            break;
                        // Reached by song indexes sent from onActivityResult and by any other
                        // unmatched value.
                        default:
                            final String label=dataInputStream.readUTF();
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    songTextView.setText(label);
                                    playButton.setImageResource(R.drawable.btn_pause);
                                }
                            });
                            break;
                    }
                    dataOutputStream.close();
                    dataInputStream.close();
                    socket.close();
                }catch(Exception e){
                    showToast(getString(R.string.canntConnect));
                }
            }
        }).start();
    }
}
