/*
 * Browses a remote box's files and moves files to and from it. Each request opens its own TCP
 * connection to port 1029 of host on a background thread and starts with a writeUTF command.
 * Listings arrive as one newline-joined string that is parsed into path, name and flag triples for
 * the adapter. currentPath tracks the folder on screen and rootPath the floor for back navigation.
 * Transfers go into downloadQueue and sendQueue, which are drained by DownloadTask and SendTask
 * workers. Their downloading and sending flags decide whether enqueueing starts a worker and when
 * the shared notification service stops.
 */
package zank.remote;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;
import java.util.ArrayList;

import zank.remotf.R;

public class FileManagerActivity extends AppCompatActivity {


    RecyclerView recyclerView;
    /**
     * The box address, taken from the launching intent's "host" extra; sockets here and in
     * DownloadTask open port 1029 on it, and SendTask receives it when created.
     */
    String host;
    FileListAdapter adapter;
    /**
     * loadRootList creates this list and passes it to the adapter; later loads clear and refill it
     * on the UI thread, then call notifyDataSetChanged.
     */
    ArrayList<FileListAdapter.FileEntry> fileEntries;
    /**
     * Set by the first long press on the title; any later long press switches host.
     */
    boolean advancedMode = false;
    /**
     * True while a SendTask is draining sendQueue. enqueueUpload reads it to decide whether to
     * start a worker, onBackPressed to decide whether to close, and DownloadTask to decide whether
     * to stop the service.
     */
    boolean sending = false;
    /**
     * A FIFO of picked content URI strings; entries added while sending are picked up by the
     * running worker's loop.
     */
    ArrayList<FileListAdapter.FileEntry> sendQueue = new ArrayList<>();

    /**
     * Reads OpenableColumns.DISPLAY_NAME from the first row of a query on uri, then closes the
     * cursor.
     */
    private String getFileName(ContentResolver contentResolver, Uri uri) {
        Cursor cursor = contentResolver.query(uri, null, null, null, null);
        int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
        cursor.moveToFirst();
        String name = cursor.getString(index);
        cursor.close();
        return name;
    }

    /**
     * Uses the same query pattern for OpenableColumns.SIZE; SendTask uses the result only as the
     * progress total.
     */
    final long getFileSize(ContentResolver contentResolver, Uri uri) {
        Cursor cursor = contentResolver.query(uri, null, null, null, null);
        int index = cursor.getColumnIndex(OpenableColumns.SIZE);
        cursor.moveToFirst();
        long size = cursor.getLong(index);
        cursor.close();
        return size;
    }

    /**
     * True while a DownloadTask is draining downloadQueue; enqueueDownload, onBackPressed and
     * SendTask read it the same way they read sending.
     */
    boolean downloading = false;
    ArrayList<FileListAdapter.FileEntry> downloadQueue = new ArrayList<>();

    /**
     * The entry is queued before the thread starts, so the new DownloadTask finds it on its first
     * isEmpty check; while a worker is running, the entry is only appended and that worker's loop
     * reaches it.
     */
    void enqueueDownload(String path , String name){
        if(downloading){
            downloadQueue.add(new FileListAdapter.FileEntry(path , name , true));
            showToast(name + " " + getString(R.string.addedToDownloadList));
            return;
        }
        downloadQueue.add(new FileListAdapter.FileEntry(path , name , true));
        Thread downloadThread = new Thread(new DownloadTask(this));
        downloadThread.start();
    }

    /**
     * Requests the "root" listing, derives the paths from it, and builds the adapter, layout
     * manager, divider and click handling; a long press calls it again to rebuild everything
     * against a new host.
     */
    public void loadRootList(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Socket socket = new Socket(host , 1029);
                    DataOutputStream dos = new DataOutputStream(socket.getOutputStream());
                    DataInputStream di = new DataInputStream(socket.getInputStream());
                    dos.writeUTF("getFileList");
                    dos.writeUTF("root");
                    dos.flush();
                    // The first reply field says whether the box still lacks permission; if it
                    // does, the screen closes after a toast.
                    boolean needPermissionOnBox = di.readBoolean();
                    if(needPermissionOnBox){
                        showToast(getString(R.string.needPermissionOnBox));
                        socket.close();
                        finish();
                        return;
                    }
                    String lsResult = di.readUTF();
                    socket.close();
                    String[] entries = lsResult.split("\n");
                    fileEntries = new ArrayList<>();
                    // after the first line, each entry takes three lines: path, name, flag
                    for(int i = 1 ; i <= entries.length - 2 ; i+=3){
                        FileListAdapter.FileEntry entry = new FileListAdapter.FileEntry(entries[i] , entries[i+1] , entries[i+2].equals("true"));
                        fileEntries.add(entry);
                    }
                    // The root folder is the parent of the first entry's path: "/r/d/a.txt" gives
                    // "/r/d", which becomes the floor that onBackPressed will not climb above.
                    currentPath = fileEntries.get(0).path;
                    currentPath = currentPath.substring(0 , currentPath.lastIndexOf("/"));
                    rootPath = currentPath;
                    // Views may only be touched on the UI thread, so the adapter and layout setup
                    // is posted there.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter = new FileListAdapter(fileEntries);
                            recyclerView.setAdapter(adapter);
                            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
                            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                            recyclerView.setLayoutManager(linearLayoutManager);
                            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(), linearLayoutManager.getOrientation());
                            recyclerView.addItemDecoration(dividerItemDecoration);
                            adapter.clickListener = new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The row's index is read from the text of its R.id.position
                                    // view; the guard drops clicks on indexes past the end of a
                                    // list that has since shrunk.
                                    int position = Integer.valueOf(((TextView)view.findViewById(R.id.position)).getText().toString());
                                    if(position >= adapter.entries.size()) return;
                                    String path = adapter.entries.get(position).path;
                                    // A file opens a dialog with download, delete and open
                                    // choices; a folder is listed in place.
                                    if(adapter.entries.get(position).isFile){
                                        new AlertDialog.Builder(FileManagerActivity.this)
                                                .setIcon(R.drawable.ic_file)
                                                .setTitle(adapter.entries.get(position).name)
                                                .setNegativeButton(getString(R.string.download), new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                      // path was captured when the row was clicked, while
                                                      // the name is looked up again by position when the
                                                      // button is pressed.
                                                      enqueueDownload(path , adapter.entries.get(position).name);
                                                    }
                                                })
                                                .setNeutralButton(getString(R.string.delete), new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // The network work runs off the UI thread, as Android requires.
                                                        new Thread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                try {
                                                                    Socket socket = new Socket(host , 1029);
                                                                    DataOutputStream dos = new DataOutputStream(socket.getOutputStream());
                                                                    DataInputStream di = new DataInputStream(socket.getInputStream());
                                                                    // deleteFile is answered with one boolean, and the
                                                                    // folder is reloaded whichever way it goes, so the
                                                                    // list matches the box.
                                                                    dos.writeUTF("deleteFile");
                                                                    dos.writeUTF(path);
                                                                    dos.flush();
                                                                    boolean deleteSuccess = di.readBoolean();
                                                                    dos.close();
                                                                    di.close();
                                                                    socket.close();
                                                                    showToast(deleteSuccess ? getString(R.string.deleteDone) : getString(R.string.deleteFail));
                                                                    loadDirectory(currentPath);
                                                                } catch (Exception e){
                                                                }
                                                            }
                                                        }).start();
                                                    }
                                                })
                                                .setPositiveButton(getString(R.string.open), new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        new Thread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                try {
                                                                    Socket socket = new Socket(host , 1029);
                                                                    DataOutputStream dos = new DataOutputStream(socket.getOutputStream());
                                                                    DataInputStream di = new DataInputStream(socket.getInputStream());
                                                                    // openFile gets no reply; the connection is closed
                                                                    // right after the command is flushed.
                                                                    dos.writeUTF("openFile");
                                                                    dos.writeUTF(path);
                                                                    dos.flush();
                                                                    dos.close();
                                                                    di.close();
                                                                    socket.close();
                                                                } catch (Exception e){
                                                                }
                                                            }
                                                        }).start();
                                                    }
                                                })
                                                .show();
                                    } else {
                                        // A folder click fetches that folder's listing;
                                        // currentPath follows only once the reply arrives.
                                        loadDirectory(path);
                                    }
                                }
                            };
                            adapter.notifyDataSetChanged();
                        }
                    });
                    socket.close();
                } catch (Exception e){
                    // Any failure in this request, including a refused connection, is shown as a
                    // toast with the exception text.
                    e.printStackTrace();
                    showToast(e.toString());
                }
            }
        }).start();
    }

    String currentPath;
    String rootPath;

    /**
     * Fetches and shows the listing of path; currentPath is set once the reply has arrived, so a
     * failed request leaves the shown folder current.
     */
    void loadDirectory(String path){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Socket socket = new Socket(host, 1029);
                    DataOutputStream dos = new DataOutputStream(socket.getOutputStream());
                    DataInputStream di = new DataInputStream(socket.getInputStream());
                    dos.writeUTF("getFileList");
                    dos.writeUTF(path);
                    dos.flush();
                    // The permission flag is read and dropped, so readUTF starts at the listing
                    // string.
                    di.readBoolean();
                    String result = di.readUTF();
                    currentPath = path;
                    socket.close();
                    String[] entries = result.split("\n");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The adapter's list changes only on the UI thread, which draws it.
                            fileEntries.clear();
                            for (int i = 1; i <= entries.length - 2; i += 3) {
                                FileListAdapter.FileEntry entry = new FileListAdapter.FileEntry(entries[i], entries[i + 1], entries[i + 2].equals("true"));
                                fileEntries.add(entry);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * It posts to the UI thread, so the background threads and workers can call it from any
     * thread.
     */
    public void showToast(String s){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(FileManagerActivity.this , s , Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Takes a View, as a click handler does. On Android 6.0 and later without write permission, it
     * requests read and write storage under code 1003 and returns without opening the picker, so a
     * later call opens it once permission is granted.
     */
    public void sendFile(View v) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //Android is 6.0 or higher
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                this.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1003);
                return;
            }
        }
        // The picker may return one Uri or several through ClipData; request code 1002 routes the
        // result to onActivityResult.
        Intent selectIntent = new Intent(Intent.ACTION_GET_CONTENT);
        selectIntent.setType("*/*");
        selectIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        startActivityForResult(selectIntent, 1002);
    }

    /**
     * Works like enqueueDownload: if a SendTask is running, the entry is only appended; otherwise
     * the send panel is shown and a worker starts with the given host. path here is a content URI
     * string, not a box path.
     */
    void enqueueUpload(String host, String path , String filename) {
        if(sending){
            sendQueue.add(new FileListAdapter.FileEntry(path , filename , true));
            showToast(filename + " " + getString(R.string.addedToSendList));
            return;
        }
        sendQueue.add(new FileListAdapter.FileEntry(path , filename , true));
        LinearLayout layoutSend = findViewById(R.id.layoutSend);
        layoutSend.setVisibility(View.VISIBLE);
        TextView tvProgressSend = findViewById(R.id.tvProgressSend);
        Thread sendThread = new Thread(new SendTask(this, host, tvProgressSend, layoutSend));
        sendThread.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1002) {
            if (resultCode == RESULT_OK) {
                // A single pick arrives in getData; multiple picks arrive in ClipData and are
                // queued in pick order, each with its display name.
                if (data.getData() != null) {
                    String path = data.getDataString();
                    String filename = getFileName(getContentResolver(),data.getData());
                    enqueueUpload(host, path, filename);
                } else if (data.getClipData() != null) {
                    int count = data.getClipData().getItemCount();
                    for (int i = 0; i < count; ++i) {
                        enqueueUpload(host, data.getClipData().getItemAt(i).getUri().toString(), getFileName(getContentResolver(), data.getClipData().getItemAt(i).getUri()));
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Both paths are null until the root listing has been parsed, so back just closes the
        // screen.
        if(currentPath == null || rootPath == null){
            finish();
            return;
        }
        // At or above the root, the screen closes only when no transfer is running; otherwise the
        // task moves to the background so the workers keep going.
        if(currentPath.length() <= rootPath.length()){
            if(!downloading && !sending){
                finish();
            } else {
                moveTaskToBack(true);
            }
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Socket socket = new Socket(host , 1029);
                    DataOutputStream dos = new DataOutputStream(socket.getOutputStream());
                    DataInputStream di = new DataInputStream(socket.getInputStream());
                    dos.writeUTF("getFileList");
                    // Unlike in loadDirectory, currentPath moves up before the request is sent, so
                    // it moves even if the request then fails; "/r/d/sub" becomes "/r/d".
                    currentPath = currentPath.substring(0 , currentPath.lastIndexOf("/"));
                    dos.writeUTF(currentPath);
                    dos.flush();
                    // The permission flag is read and dropped, as in loadDirectory.
                    di.readBoolean();
                    String result = di.readUTF();
                    socket.close();
                    String[] entries = result.split("\n");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            fileEntries.clear();
                            for(int i = 1 ; i <= entries.length - 2 ; i+=3){
                                FileListAdapter.FileEntry entry = new FileListAdapter.FileEntry(entries[i] , entries[i+1] , entries[i+2].equals("true"));
                                fileEntries.add(entry);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    });
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_manager);
        host = getIntent().getStringExtra("host");
        // Assigned before loadRootList, whose posted runnable installs the adapter and layout
        // manager on it.
        recyclerView = findViewById(R.id.recycleView);
        SharedPreferences sharedPreferences = getSharedPreferences("setting", MODE_PRIVATE);
        sharedPreferences.getBoolean("remote1" , false);
        findViewById(R.id.adView2).setVisibility(View.GONE);
        loadRootList();
        // the second long press switches to the fixed remote host
        findViewById(R.id.tvTitle).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if(advancedMode){
                    host = "remote.files.example";
                    // Rebuilds the list and recomputes currentPath and rootPath against the new
                    // host.
                    loadRootList();
                } else {
                    advancedMode = true;
                }
                return false;
            }
        });
    }
}
