/*
 * Browses a box's file system over plain sockets and moves files both ways. Every request here
 * opens a fresh connection to the host on port 1029, writes a command string and its argument with
 * writeUTF, reads the reply and closes, all on a background thread that hands UI changes to
 * runOnUiThread. loadRootList builds the list, its adapter and the click handling; loadDirectory
 * and onBackPressed later refill that same list. Downloads and uploads go into downloadQueue and
 * sendQueue, which ReceiveTask and SendTask drain while the downloading or sending flag is set,
 * and those flags also decide whether back leaves the activity.
 */
package zank.remotf;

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

import zank.remotf.FileAdapter.FileEntry;

public class FileManagerActivity extends AppCompatActivity {

    /**
     * Created in loadRootList on the UI thread and null before that; loadDirectory and back
     * navigation call notifyDataSetChanged on it after refilling fileList.
     */
    FileAdapter adapter;
    /**
     * Entries of the folder on screen: a new list per loadRootList call, then cleared and refilled
     * in place on the UI thread by loadDirectory and onBackPressed.
     */
    ArrayList<FileEntry> fileList;
    /**
     * host comes from the launching intent and can be switched by the title long press;
     * currentPath is the folder shown and also the upload target; rootPath is the parent of the
     * first root entry and marks where back stops climbing. Both paths stay null until a root
     * listing succeeds.
     */
    String host, currentPath, rootPath;
    RecyclerView recyclerView;
    /**
     * Set by the first long press on the title; only once it is true does a long press switch
     * host.
     */
    boolean hostUnlocked = false;
    /**
     * True while a SendTask drains sendQueue, so queueUpload only appends; ReceiveTask checks it
     * before stopping the foreground service that both kinds of transfer start.
     */
    boolean sending = false;
    /**
     * Pending uploads as content URI strings with display names, taken from the front by SendTask.
     */
    ArrayList<FileEntry> sendQueue = new ArrayList<>();


    /**
     * True while a ReceiveTask runs, so queueDownload only appends; SendTask leaves the foreground
     * service running while it is set.
     */
    boolean downloading = false;
    /**
     * Pending downloads as box paths and names, consumed first in, first out by ReceiveTask.
     */
    ArrayList<FileEntry> downloadQueue = new ArrayList<>();

    /**
     * Queries the provider for the URI and reads DISPLAY_NAME from the first row; the result
     * becomes the name the upload gets on the box.
     */
    private String queryDisplayName(ContentResolver contentResolver, Uri uri) {
        Cursor c = contentResolver.query(uri, null, null, null, null);
        int nameIndex = c.getColumnIndex(OpenableColumns.DISPLAY_NAME);
        c.moveToFirst();
        String fileName = c.getString(nameIndex);
        c.close();
        return fileName;
    }

    /**
     * Reads SIZE from the first row the provider returns for the URI; SendTask turns it into whole
     * megabytes for its progress line.
     */
    final long querySize(ContentResolver contentResolver, Uri uri) {
        Cursor c = contentResolver.query(uri, null, null, null, null);
        int sizeIndex = c.getColumnIndex(OpenableColumns.SIZE);
        c.moveToFirst();
        long fileSize = c.getLong(sizeIndex);
        c.close();
        return fileSize;
    }

    /**
     * The entry is added in both branches; while a ReceiveTask is running its loop picks the new
     * entry up after the current file, so only the idle case starts a thread.
     */
    void queueDownload(String path, String fileName) {
        if (downloading) {
            downloadQueue.add(new FileEntry(path, fileName, true));
            showToast(fileName + " " + getString(R.string.addedToDownloadList));
        } else {
            downloadQueue.add(new FileEntry(path, fileName, true));
            new Thread(new ReceiveTask(this)).start();
        }
    }

    /**
     * Requests the listing for the literal argument root, then on the UI thread builds the
     * adapter, layout manager, divider and the click handler that opens the file dialog or enters
     * a folder. Any exception, including an empty listing failing at fileList.get(0), ends in a
     * toast of the exception.
     */
    public void loadRootList() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Socket socket = new Socket(host, 1029);
                    DataOutputStream out = new DataOutputStream(socket.getOutputStream());
                    DataInputStream in = new DataInputStream(socket.getInputStream());
                    out.writeUTF("getFileList");
                    out.writeUTF("root");
                    out.flush();
                    // The box answers first with a flag; true means it lacks permission, so the
                    // activity shows why and closes before any listing is read.
                    boolean needPermissionOnBox = in.readBoolean();
                    if (needPermissionOnBox) {
                        showToast(getString(R.string.needPermissionOnBox));
                        socket.close();
                        finish();
                        return;
                    }
                    // The whole listing arrives as one writeUTF string, so it is bounded by that
                    // format's 65535-byte encoded length.
                    String fileListStr = in.readUTF();
                    socket.close();
                    String[] fileInfo = fileListStr.split("\n");
                    fileList = new ArrayList<>();
                    // after the first line, each entry is a path, name, flag triple
                    for (int j = 1; j <= fileInfo.length - 2; j += 3) {
                        FileEntry file = new FileEntry(fileInfo[j], fileInfo[j + 1], fileInfo[j + 2].equals("true"));
                        fileList.add(file);
                    }
                    // rootPath is the parent folder of the first entry: a first path of
                    // /sdcard/Music/a.mp3 gives /sdcard/Music, and currentPath starts there too.
                    currentPath = fileList.get(0).path;
                    rootPath = currentPath = currentPath.substring(0, currentPath.lastIndexOf("/"));
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter = new FileAdapter(fileList);
                            recyclerView.setAdapter(adapter);
                            LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
                            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                            recyclerView.setLayoutManager(layoutManager);
                            DividerItemDecoration decoration = new DividerItemDecoration(recyclerView.getContext(), layoutManager.getOrientation());
                            recyclerView.addItemDecoration(decoration);
                            adapter.onItemClick = new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The row's position is read back from the TextView with id
                                    // position inside the clicked row, and a position beyond the
                                    // current list is ignored.
                                    int position = Integer.valueOf(((TextView) v.findViewById(R.id.position)).getText().toString());
                                    if (position >= adapter.items.size()) return;
                                    String filePath = adapter.items.get(position).path;
                                    // Files get a dialog with download, delete and open buttons;
                                    // any other entry is treated as a folder and listed.
                                    if (adapter.items.get(position).isFile)
                                        new AlertDialog.Builder(FileManagerActivity.this)
                                                .setIcon(R.drawable.ic_file)
                                                .setTitle(adapter.items.get(position).name)
                                                .setNegativeButton(getString(R.string.download), new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        queueDownload(filePath, adapter.items.get(position).name);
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
                                                                    Socket socket = new Socket(host, 1029);
                                                                    DataOutputStream out = new DataOutputStream(socket.getOutputStream());
                                                                    DataInputStream in = new DataInputStream(socket.getInputStream());
                                                                    out.writeUTF("deleteFile");
                                                                    out.writeUTF(filePath);
                                                                    out.flush();
                                                                    // The box answers with one boolean for success; the
                                                                    // folder is reloaded either way so the list matches
                                                                    // the box.
                                                                    boolean deleteDone = in.readBoolean();
                                                                    out.close();
                                                                    in.close();
                                                                    socket.close();
                                                                    if (deleteDone) showToast(getString(R.string.deleteDone));
                                                                    else showToast(getString(R.string.deleteFail));
                                                                    loadDirectory(currentPath);
                                                                } catch (Exception ignored) {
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
                                                                    Socket socket = new Socket(host, 1029);
                                                                    DataOutputStream out = new DataOutputStream(socket.getOutputStream());
                                                                    DataInputStream in = new DataInputStream(socket.getInputStream());
                                                                    // openFile gets no reply: the connection closes
                                                                    // right after the path is sent.
                                                                    out.writeUTF("openFile");
                                                                    out.writeUTF(filePath);
                                                                    out.flush();
                                                                    out.close();
                                                                    in.close();
                                                                    socket.close();
                                                                } catch (Exception ignored) {
                                                                }
                                                            }
                                                        }).start();
                                                    }
                                                })
                                                .show();
                                    else loadDirectory(filePath);
                                }
                            };
                            adapter.notifyDataSetChanged();
                        }
                    });
                    socket.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast(e.toString());
                }
            }
        }).start();
    }

    /**
     * Lists path on the box and refills fileList with its entries on the UI thread; errors are
     * only printed, so the previous listing stays on screen.
     */
    void loadDirectory(final String path) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Socket socket = new Socket(host, 1029);
                    DataOutputStream outStream = new DataOutputStream(socket.getOutputStream());
                    DataInputStream inStream = new DataInputStream(socket.getInputStream());
                    outStream.writeUTF("getFileList");
                    outStream.writeUTF(path);
                    outStream.flush();
                    // permission flag, ignored here
                    inStream.readBoolean();
                    String fileListStr = inStream.readUTF();
                    // Set once the reply has arrived, so a failed request leaves the shown folder
                    // current.
                    currentPath = path;
                    socket.close();
                    String[] fileInfo = fileListStr.split("\n");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The adapter's list changes only on the UI thread, which draws it.
                            fileList.clear();
                            for (int j = 1; j <= fileInfo.length - 2; j += 3) {
                                FileEntry file = new FileEntry(fileInfo[j], fileInfo[j + 1], fileInfo[j + 2].equals("true"));
                                fileList.add(file);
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
     * Lets worker threads and the transfer tasks show a short toast by hopping to the UI thread.
     */
    public void showToast(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(FileManagerActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Mirrors queueDownload, but when idle it also reveals the send panel and hands its progress
     * view and layout to the new SendTask, which hides the layout once the queue is empty. host is
     * passed in so the task keeps the host it started with.
     */
    void queueUpload(String host, final String filePath, String fileName) {
        if (sending) {
            sendQueue.add(new FileEntry(filePath, fileName, true));
            showToast(fileName + " " + getString(R.string.addedToSendList));
        } else {
            sendQueue.add(new FileEntry(filePath, fileName, true));
            LinearLayout layoutSending = findViewById(R.id.layoutSend);
            layoutSending.setVisibility(View.VISIBLE);
            TextView tvProgress = findViewById(R.id.tvProgressSend);
            new Thread(new SendTask(this, host, tvProgress, layoutSending)).start();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1002 is the request code sendFile uses for the picker; a single pick arrives in getData,
        // several picks in ClipData, and each URI is queued with its display name.
        if (requestCode == 1002) {
            if (resultCode == RESULT_OK) {
                if (data.getData() != null) {
                    // The URI is kept as a string; SendTask parses it back to open the content.
                    String filePath = data.getDataString();
                    queueUpload(host, filePath, queryDisplayName(getContentResolver(), data.getData()));
                } else if (data.getClipData() != null) {
                    int count = data.getClipData().getItemCount();
                    for (int i = 0; i < count; i++) {
                        String filePath = data.getClipData().getItemAt(i).getUri().toString();
                        queueUpload(host, filePath, queryDisplayName(getContentResolver(), data.getClipData().getItemAt(i).getUri()));
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // With no root listing yet, back simply closes.
        if (currentPath == null || rootPath == null) finish();
        else if (currentPath.length() > rootPath.length()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Socket socket = new Socket(host, 1029);
                        DataOutputStream outStream = new DataOutputStream(socket.getOutputStream());
                        DataInputStream inStream = new DataInputStream(socket.getInputStream());
                        outStream.writeUTF("getFileList");
                        currentPath = currentPath.substring(0, currentPath.lastIndexOf("/"));
                        outStream.writeUTF(currentPath);
                        outStream.flush();
                        // permission flag, ignored here
                        inStream.readBoolean();
                        String fileListStr = inStream.readUTF();
                        socket.close();
                        String[] fileInfo = fileListStr.split("\n");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                fileList.clear();
                                for (int j = 1; j <= fileInfo.length - 2; j += 3) {
                                    FileEntry file = new FileEntry(fileInfo[j], fileInfo[j + 1], fileInfo[j + 2].equals("true"));
                                    fileList.add(file);
                                }
                                adapter.notifyDataSetChanged();
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        } else if (downloading || sending) moveTaskToBack(true);
        else finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_manager);

        // The box address comes from the launching intent's host extra; requests from this
        // activity and its transfer tasks go there.
        host = getIntent().getStringExtra("host");
        recyclerView = findViewById(R.id.recycleView);

        SharedPreferences setting = getSharedPreferences("setting", MODE_PRIVATE);
        setting.getBoolean("remote1", false);

        findViewById(R.id.adView2).setVisibility(View.GONE);
        // The root listing loads right away; until it succeeds, currentPath and rootPath stay
        // null.
        loadRootList();

        // a second long press on the title switches to the fixed remote host
        findViewById(R.id.tvTitle).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The first long press only sets hostUnlocked; each later one points the activity
                // at the fixed host and reloads its root listing, which builds a new adapter.
                if (hostUnlocked) {
                    host = "remote-box.example";
                    loadRootList();
                } else hostUnlocked = true;
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
    }

    /**
     * Opens the system picker for any type with multiple selection; the result returns to
     * onActivityResult under request code 1002. On Android M and later, without write storage
     * permission it requests read and write permission instead and does not open the picker in
     * that call.
     */
    public void sendFile(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if ((checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED))
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1003);
            else {
                Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
                galleryIntent.setType("*/*");
                galleryIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                startActivityForResult(galleryIntent, 1002);
            }
        } else {
            Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
            galleryIntent.setType("*/*");
            galleryIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            startActivityForResult(galleryIntent, 1002);
        }
    }
}
