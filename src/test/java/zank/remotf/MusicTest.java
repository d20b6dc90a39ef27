/*
 * Runs MainActivityController and its list screens against a Peer on port 1027 that plays the
 * box's player. For each connection, the Peer reads an int code, reads that code's arguments,
 * writes the canned answer for the code, and appends the code with its arguments to box. Setup
 * waits until the controller has fetched the song list (5006) and shown the answer to 5010.
 * opened() builds the child activity from the intent the controller started, and returnResult()
 * hands that child's result back. Together they stand in for Android's activity switching, so each
 * test can go from controller to list and back.
 */
package zank.remotf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zank.remotf.Peer.click;
import static zank.remotf.Peer.rows;
import static zank.remotf.Peer.texts;
import static zank.remotf.Peer.until;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class MusicTest {
    /**
     * The first line is the count, followed by pairs of path and title. The accented titles let
     * the tests check that search ignores case, accents and "_" or "-": "TOI" finds "Tôi yêu" and
     * "hat moi" finds "Bai_Hat-Moi".
     */
    static final String LIST = "3\n/box/Tôi yêu.mp3\nTôi yêu\n/box/Bai_Hat-Moi.mp3\nBai_Hat-Moi\n/box/Nhảy.mp3\nNhảy";
    /** What the box was sent, a line a connection. */
    final List<String> box = Collections.synchronizedList(new ArrayList<>());
    /**
     * Holds the box's answer for old.mp3, so the label "Sending: 1/2" can be seen mid-transfer.
     */
    final CountDownLatch secondUpload = new CountDownLatch(1);
    Peer player;
    ActivityController<MainActivityController> screen;
    MainActivityController controller;

    @Before
    public void open() throws Exception {
        player = new Peer(1027, (in, out) -> {
            int code = in.readInt();
            String line = "" + code;
            if (code == 5000 || code == 5010) {
                // Only 5000 gets true, and the play button's icon follows this flag: btn_play
                // after 5010 and btn_pause after 5000.
                out.writeBoolean(code == 5000);
                out.writeUTF("Song " + code);
            } else if (code == 5001 || code == 5002) {
                out.writeUTF(code == 5001 ? "Next song" : "Previous song");
            } else if (code == 5003 || code == 5004) {
                // The controller shows these numbers with a percent sign, for example 55 becomes
                // "55%".
                out.writeInt(code == 5003 ? 55 : 50);
            } else if (code == 5005) {
                // An upload sends a boolean, which is true after a long press, and a file name
                // before the bytes.
                line += " " + in.readBoolean() + " " + in.readUTF();
                if (line.endsWith("old.mp3")) secondUpload.await();
                // True only for old.mp3, meaning the box already has it; the app then sends no
                // bytes and the entry stays "5005 false old.mp3".
                out.writeBoolean(line.endsWith("old.mp3"));
                out.flush();
                line += " " + new String(in.readAllBytes());
            } else if (code == 5006) {
                // The controller saves this reply to its "list" file, which the list screens read.
                out.writeUTF(LIST);
            } else if (code == 5008) {
                line += " " + in.readInt();
            } else if (code == 5011) {
                // Reads a count and then that many indexes, so "5011 0 2" deletes the first and
                // third songs of the full list.
                for (int n = in.readInt(); n > 0; n--) line += " " + in.readInt();
                out.writeBoolean(true);
            } else {
                // Any other code is a song index; choosing Bai_Hat-Moi sends 1, and the box
                // answers "Playing 1".
                out.writeUTF("Playing " + code);
            }
            box.add(line.trim());
        });
        screen = Robolectric.buildActivity(MainActivityController.class, new Intent().putExtra("host", "127.0.0.1")).setup();
        controller = screen.get();
        until(() -> box.contains("5006") && label().equals("Song 5010"));
    }

    @After
    public void close() throws Exception {
        // Closing the server frees port 1027 for the next test's Peer.
        player.close();
    }

    String label() {
        return controller.songTextView.getText().toString();
    }

    int icon() {
        return shadowOf(controller.playButton.getDrawable()).getCreatedFromResId();
    }

    /** Opens the screen the controller started, as Android would. */
    <T extends Activity> T opened(Class<T> type) {
        // peek leaves the intent queued, so returnResult can take it later with
        // getNextStartedActivity.
        Intent intent = shadowOf(controller).peekNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Hands the screen's result back to the controller, as Android would. */
    void returnResult(Activity child) {
        shadowOf(controller).receiveResult(shadowOf(controller).getNextStartedActivity(),
                shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    void search(Activity list, String text) {
        ((EditText) list.findViewById(R.id.etSearch)).setText(text);
    }

    @Test
    public void controllerShowsWhatTheBoxAnswers() throws Exception {
        assertEquals(LIST, new String(Files.readAllBytes(new File(controller.getFilesDir(), "list").toPath())));
        assertEquals(R.drawable.btn_play, icon());
        controller.playButton.performClick();
        until(() -> label().equals("Song 5000") && icon() == R.drawable.btn_pause);
        controller.nextButton.performClick();
        until(() -> label().equals("Next song"));
        controller.prevButton.performClick();
        until(() -> label().equals("Previous song"));
        controller.volumeUpButton.performClick();
        until(() -> label().equals("55%"));
        controller.volumeDownButton.performClick();
        until(() -> label().equals("50%"));

        // Each restart of the screen asks 5010 again, so two 5010 entries prove the status is
        // fetched on return.
        screen.pause().stop().restart().start().resume();
        until(() -> Collections.frequency(box, "5010") == 2);

        // With the server closed, the connection fails and the controller shows canntConnect.
        player.close();
        controller.playButton.performClick();
        until(() -> ShadowToast.showedToast(controller.getString(R.string.canntConnect)));
    }

    @Test
    public void chosenSongIsPlayedByItsIndexInTheFullList() throws Exception {
        controller.openListButton.performClick();
        PlaylistActivityForSendIndex list = opened(PlaylistActivityForSendIndex.class);
        assertEquals(Arrays.asList("Tôi yêu", "Bai_Hat-Moi", "Nhảy"), texts(rows(list), R.id.songTitle));
        search(list, "TOI");
        assertEquals(Arrays.asList("Tôi yêu"), texts(rows(list), R.id.songTitle));
        search(list, "hat moi");
        rows(list).get(0).performClick();
        returnResult(list);
        // The title is shown at once, before the box's answer replaces it.
        assertEquals("Bai_Hat-Moi", label());
        until(() -> box.contains("1") && label().equals("Playing 1"));
    }

    @Test
    public void noListFileSaysTheListIsEmpty() {
        // Without the saved list, the list screen shows listEmpty and finishes.
        controller.deleteFile("list");
        Activity list = Robolectric.buildActivity(PlaylistActivityForSendIndex.class).setup().get();
        assertTrue(ShadowToast.showedToast(list.getString(R.string.listEmpty)));
        assertTrue(list.isFinishing());
    }

    /** The phone's songs, as MediaStore lists them. */
    public static class Media extends ContentProvider {
        /**
         * Set by the test before the provider is created; the rows' paths point into this folder.
         */
        static File folder;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor songs = new MatrixCursor(new String[]{MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA});
            // The titles are upper-cased, so the list shows "A", "OLD" and "C" while the files
            // stay lower-case.
            for (String name : new String[]{"a", "old", "c"}) songs.addRow(new Object[]{name.toUpperCase(), new File(folder, name + ".mp3").getPath()});
            return songs;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void chosenSongsAreSentExceptOnesTheBoxHas() throws Exception {
        Media.folder = RuntimeEnvironment.getApplication().getCacheDir();
        for (String name : new String[]{"a", "old", "c"}) Files.writeString(new File(Media.folder, name + ".mp3").toPath(), name + " bytes");
        // Registering under MediaStore.AUTHORITY makes the app's MediaStore queries reach Media.
        Robolectric.buildContentProvider(Media.class).create(MediaStore.AUTHORITY);

        click(controller, R.string.sendSongs);
        PlayListActivitySendSong songs = opened(PlayListActivitySendSong.class);
        assertEquals(Arrays.asList("A", "OLD", "C"), texts(rows(songs), R.id.songTitle));
        rows(songs).get(0).performClick();
        rows(songs).get(1).performClick();
        click(songs, R.string.sendChosen);
        returnResult(songs);
        until(() -> label().equals("Sending: 1/2"));
        secondUpload.countDown();
        // After the uploads, the controller fetches the list again, which gives the second 5006.
        until(() -> label().equals(controller.getString(R.string.sendComlete)) && Collections.frequency(box, "5006") == 2);
        // Entries 0 and 1 are the setup's 5006 and 5010. a.mp3 is sent with its bytes, while
        // old.mp3, which the box has, is sent without bytes.
        assertEquals(Arrays.asList("5005 false a.mp3 a bytes", "5005 false old.mp3"), box.subList(2, 4));

        click(controller, R.string.sendSongs);
        songs = opened(PlayListActivitySendSong.class);
        // A long press sends just that song, with the flag true, and the label then shows its
        // title.
        rows(songs).get(2).performLongClick();
        returnResult(songs);
        until(() -> box.contains("5005 true c.mp3 c bytes") && label().equals("C"));
    }

    @Test
    public void deleteSendsTheChosenIndexesInTheFullList() throws Exception {
        click(controller, R.string.deleteSongs);
        PlayListActivityDeleteSong list = opened(PlayListActivityDeleteSong.class);
        search(list, "nhay");
        rows(list).get(0).performClick();
        search(list, "");
        // The search filtered the list down to Nhảy, index 2; clearing it puts Tôi yêu, index 0,
        // first again. The indexes go out as "0 2", in list order and not in the order they were
        // tapped.
        rows(list).get(0).performClick();
        click(list, R.string.deleteChosen);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        until(list::isFinishing);
        returnResult(list);
        until(() -> box.contains("5011 0 2") && Collections.frequency(box, "5006") == 2);
        until(() -> label().equals(controller.getString(R.string.deleteDone)));

        click(controller, R.string.deleteSongs);
        list = opened(PlayListActivityDeleteSong.class);
        click(list, R.string.deleteAllSongs);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        until(list::isFinishing);
        returnResult(list);
        // Deleting all songs sends every index of the three-song list.
        until(() -> box.contains("5011 0 1 2"));
    }

    @Test
    public void playModePopupSendsTheChosenMode() throws Exception {
        click(controller, R.string.playMode);
        ChangePlayModePopupActivity popup = opened(ChangePlayModePopupActivity.class);
        assertEquals(Arrays.asList("Repeat all", "Repeat one", "Shuffle"), texts(rows(popup), R.id.songTitle));
        rows(popup).get(1).performClick();
        // The middle row sends mode 1, and the popup finishes once the write succeeds.
        until(() -> box.contains("5008 1") && popup.isFinishing());
    }
}
