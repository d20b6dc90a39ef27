/*
 * Runs FileManagerActivity against a Peer on port 1029 that plays the box's side. For each
 * connection, the Peer reads a UTF command and its arguments, answers from canned data, and
 * appends the command with its arguments to box. The tests then drive rows and dialog buttons
 * through the Peer helpers and wait with until(), which idles the main looper. Two latches hold
 * the box's answers back at chosen points, so a test can check what the app does while a transfer
 * or a delete is still open. RealSleep makes SystemClock.sleep take real time, so the progress
 * threads behave as on a phone.
 */
package zank.remotf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zank.remotf.Peer.click;
import static zank.remotf.Peer.rows;
import static zank.remotf.Peer.texts;
import static zank.remotf.Peer.until;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealSleep.class)
public class FilesTest {
    /**
     * A listing starts with the folder's path, followed by triples of path, name and a flag, where
     * false marks a folder. The third entry's name "../x" does not match its path, and the
     * download test uses it to check that the name is refused.
     */
    static final String ROOT = "/box\n/box/a.txt\na.txt\ntrue\n/box/dir\ndir\nfalse\n/box/b.txt\n../x\ntrue";
    /**
     * The "root" key answers the activity's first request, and "/box" answers the request made on
     * going back up from /box/dir.
     */
    static final Map<String, String> LISTINGS = Map.of("root", ROOT, "/box", ROOT, "/box/dir", "/box/dir\n/box/dir/inner.txt\ninner.txt\ntrue");
    /** What the box was sent, a line a connection. */
    final List<String> box = Collections.synchronizedList(new ArrayList<>());
    /**
     * Holds the box's answer to first.txt, so the next pick arrives while an upload is still
     * running and must be queued.
     */
    final CountDownLatch firstUpload = new CountDownLatch(1);
    /**
     * Holds the delete answer until the test has idled the main looper, so the test only passes if
     * the tap did not block the UI thread.
     */
    final CountDownLatch deleteAnswer = new CountDownLatch(1);
    /**
     * Becomes true only if the await timed out after 5 s, which would mean the test never got past
     * the idle.
     */
    volatile boolean deleteKeptWaiting;
    /**
     * The first answer to sendFile; when true, the handler stops there and the app has to give up
     * the upload.
     */
    boolean needPermission;
    Peer files;
    FileManagerActivity activity;

    @Before
    public void open() throws Exception {
        files = new Peer(1029, (in, out) -> {
            String line = in.readUTF();
            if (line.equals("getFileList")) {
                line += " " + in.readUTF();
                out.writeBoolean(false);
                // substring(12) drops "getFileList " (11 letters plus a space), so "getFileList
                // /box/dir" looks up "/box/dir".
                out.writeUTF(LISTINGS.get(line.substring(12)));
            } else if (line.equals("downloadFile")) {
                // A download is answered as a long length and then the bytes "bytes of <path>".
                byte[] bytes = ("bytes of " + in.readUTF()).getBytes();
                out.writeLong(bytes.length);
                out.write(bytes);
                // After the bytes are written, drop.txt throws, so Peer resets the connection and
                // the app sees the transfer break.
                if (new String(bytes).endsWith("drop.txt")) throw new IOException("dropped");
            } else if (line.equals("sendFile")) {
                out.writeBoolean(needPermission);
                // The flush lets the app read the permission flag before it sends the file name.
                out.flush();
                if (needPermission) return;
                line += " " + in.readUTF();
                if (line.endsWith("first.txt")) firstUpload.await();
                // True only for has.txt, meaning the box already has the file; the app must then
                // skip it and send no bytes.
                out.writeBoolean(line.endsWith("has.txt"));
                out.flush();
                // For drop.txt, the box reads 10 bytes and then resets the connection while the
                // app is still writing.
                if (line.endsWith("drop.txt") && in.readNBytes(10).length == 10) throw new IOException("dropped");
                // Reads until the app closes its output, so a finished upload is recorded as, for
                // example, "sendFile /box/first.txt bytes of first.txt".
                line += " " + new String(in.readAllBytes());
            } else {
                // Covers deleteFile and openFile. Only a path ending in a.txt gets true, so the
                // third row, whose path is /box/b.txt, fails.
                if (line.equals("deleteFile")) deleteKeptWaiting = !deleteAnswer.await(5, TimeUnit.SECONDS);
                line += " " + in.readUTF();
                out.writeBoolean(line.endsWith("a.txt"));
            }
            // trim drops the trailing space left by a reply without content, as in "sendFile
            // /box/has.txt".
            box.add(line.trim());
        });
        activity = Robolectric.buildActivity(FileManagerActivity.class, new Intent().putExtra("host", "127.0.0.1")).setup().get();
        until(() -> activity.adapter != null);
    }

    @After
    public void close() throws Exception {
        // Closing the server frees port 1029 for the next test's Peer.
        files.close();
    }

    List<String> names() throws InterruptedException {
        return texts(rows(activity), R.id.fileName);
    }

    /** Taps the entry and the dialog's button. */
    void choose(int entry, int button) throws InterruptedException {
        rows(activity).get(entry).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
    }

    @Test
    public void browsesFoldersAndGoesBackUp() throws Exception {
        assertEquals(Arrays.asList("a.txt", "dir", "../x"), names());
        rows(activity).get(1).performClick();
        until(() -> box.contains("getFileList /box/dir") && activity.fileList.size() == 1);
        assertEquals(Arrays.asList("inner.txt"), names());
        // The first back requests the parent folder again; the second, at the top, finishes the
        // activity.
        activity.onBackPressed();
        until(() -> box.contains("getFileList /box") && activity.fileList.size() == 3);
        assertEquals(Arrays.asList("a.txt", "dir", "../x"), names());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void downloadWritesTheFileIntoItsFolderOnly() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "AndroidBoxRemote");
        // In the entry dialog, the negative button downloads, the neutral button deletes and the
        // positive button opens.
        choose(0, AlertDialog.BUTTON_NEGATIVE);
        until(() -> ShadowToast.showedToast(activity.getString(R.string.downloadCompleted)));
        assertEquals("a.txt", ((TextView) activity.findViewById(R.id.tvTitleRecei)).getText().toString());
        assertEquals("bytes of /box/a.txt", Files.readString(new File(folder, "a.txt").toPath()));

        choose(2, AlertDialog.BUTTON_NEGATIVE);
        until(() -> ShadowToast.showedToast("Invalid file name: ../x"));
        // The folder still holds only a.txt, and nothing named x was written one level up, so the
        // "../x" name was refused before any file was made.
        assertEquals(Arrays.asList("a.txt"), Arrays.asList(folder.list()));
        assertFalse(new File(Environment.getExternalStorageDirectory(), "x").exists());
    }

    /** Whether a transfer's progress updates still run. */
    static boolean progressRuns() {
        // Checks every live thread, because a broken transfer has to end its progress thread as
        // well as its download or upload.
        return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> (t instanceof SendProgressThread
                || t instanceof ReceiveProgressThread) && t.isAlive());
    }

    @Test
    public void aDroppedDownloadStopsItsProgress() throws Exception {
        // The box's bytes for this path end in drop.txt, so the connection is reset after the
        // data.
        activity.queueDownload("/box/drop.txt", "drop.txt");
        until(() -> ShadowToast.getLatestToast() != null && !activity.downloading);
        until(() -> !progressRuns());
    }

    @Test
    public void deleteSaysWhatTheBoxDidAndOpenSendsThePath() throws Exception {
        // The tap returns at once; the box's answer comes to a worker thread.
        choose(0, AlertDialog.BUTTON_NEUTRAL);
        // The tap has returned and the looper has run while the box still holds its answer.
        shadowOf(Looper.getMainLooper()).idle();
        deleteAnswer.countDown();
        until(() -> ShadowToast.showedToast(activity.getString(R.string.deleteDone)) && box.contains("getFileList /box"));
        assertTrue(box.contains("deleteFile /box/a.txt"));
        assertFalse(deleteKeptWaiting);
        choose(2, AlertDialog.BUTTON_NEUTRAL);
        until(() -> ShadowToast.showedToast(activity.getString(R.string.deleteFail)));
        choose(0, AlertDialog.BUTTON_POSITIVE);
        until(() -> box.contains("openFile /box/a.txt"));
    }

    /** Picks a file of the app's own, served by its GenericFileProvider, in the picker sendFile opens. */
    void pick(String name) throws Exception {
        // The permissions are granted so the app reaches the picker.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File file = new File(activity.getFilesDir(), name);
        if (!file.exists()) Files.writeString(file.toPath(), "bytes of " + name);
        click(activity, R.string.sendFile);
        // The picker is not run; its result is handed back as the app's own FileProvider URI under
        // the authority zank.remotf.provider.
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(FileProvider.getUriForFile(activity, "zank.remotf.provider", file)));
    }

    @Test
    public void uploadSendsPicksToTheFolderQueuedAndSkipsWhatTheBoxHas() throws Exception {
        needPermission = true;
        pick("refused.txt");
        until(() -> ShadowToast.showedToast(activity.getString(R.string.needPermissionOnBox))
                && activity.findViewById(R.id.layoutSend).getVisibility() == View.GONE);
        // A refused upload hides the send panel and stops the foreground notification service.
        assertEquals(ForgroundNotiService.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
        needPermission = false;

        pick("first.txt");
        // An empty queue means first.txt has been taken off it and is now held at the box.
        until(() -> activity.sendQueue.isEmpty());
        pick("second.txt");
        // second.txt arrives while first.txt is still open, so it is only queued, which the toast
        // confirms.
        until(() -> ShadowToast.showedToast("second.txt " + activity.getString(R.string.addedToSendList)));
        firstUpload.countDown();
        until(() -> box.contains("sendFile /box/second.txt bytes of second.txt") && !activity.sending);
        assertTrue(box.contains("sendFile /box/first.txt bytes of first.txt"));

        pick("has.txt");
        until(() -> ShadowToast.showedToast("has.txt " + activity.getString(R.string.fileExistedOnBox)));
        assertTrue(box.contains("sendFile /box/has.txt"));

        View panel = activity.findViewById(R.id.layoutSend);
        until(() -> panel.getVisibility() == View.GONE);
        // 10,000,000 zero bytes ensure the app is still writing when the box resets after 10
        // bytes.
        Files.write(new File(activity.getFilesDir(), "drop.txt").toPath(), new byte[10000000]);
        pick("drop.txt");
        until(() -> panel.getVisibility() == View.GONE);
        // The dropped upload must hide the panel and end its progress thread.
        until(() -> !progressRuns());
    }
}
