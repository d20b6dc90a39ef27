/*
 * Runs MainActivity's update check against a Peer on port 1025 that answers with twelve lines,
 * then checks the dialog, notification, install link and forced-update state that follow.
 * startAnswering treats the "needUnlock" preference as the sign that the check is done, so tests
 * remove it before starting the activity again.
 */
package zank.remotf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zank.remotf.Peer.until;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    final Context app = RuntimeEnvironment.getApplication();
    final SharedPreferences prefs = app.getSharedPreferences("setting", 0);
    final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /** Starts MainActivity while the update server answers with these lines, and waits for its check. */
    MainActivity startAnswering(String... lines) throws Exception {
        // A one-element array lets the server lambda hand the request back to the test thread.
        String[] asked = new String[1];
        // One UTF request in, all lines out as a single newline-joined UTF string;
        // try-with-resources closes the server once the activity has been checked.
        try (Peer server = new Peer(1025, (in, out) -> {
            asked[0] = in.readUTF();
            out.writeUTF(String.join("\n", lines));
        })) {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            until(() -> prefs.contains("needUnlock"));
            assertEquals("updateAndroidRemoteN", asked[0]);
            return activity;
        }
    }

    /**
     * Index 0 is the version code, 5 the message id and 9 the force flag; the tests vary only
     * these.
     */
    static String[] answer(String version, String messageId, String force) {
        return new String[]{version, "New version", "Please update", "http://127.0.0.1/app.apk", "notify", messageId,
                "Line one", "Line two", "http://127.0.0.1/news", force, "showA", "no"};
    }

    @Test
    public void newerVersionShowsTheDialogAndNotifiesOncePerMessage() throws Exception {
        MainActivity activity = startAnswering(answer("25", "7", "no"));
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).isCancelable());
        assertEquals(1, notifications.getActiveNotifications().length);
        // Without a forced update the positive button opens the APK link with ACTION_VIEW and
        // leaves the activity running.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("http://127.0.0.1/app.apk", install.getDataString());
        assertFalse(activity.isFinishing());

        notifications.cancelAll();
        prefs.edit().remove("needUnlock").apply();
        startAnswering(answer("25", "7", "no"));
        // The same message id 7 posts no notification again, while the new id 8 posts one.
        assertEquals(0, notifications.getActiveNotifications().length);
        prefs.edit().remove("needUnlock").apply();
        startAnswering(answer("25", "8", "no"));
        assertEquals(1, notifications.getActiveNotifications().length);
    }

    @Test
    public void forcedUpdateClosesTheAppAtTheNextTouchAlsoAfterARestart() throws Exception {
        MainActivity activity = startAnswering(answer("25", "7", "forceUpdate"));
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // With "forceUpdate" the dialog can't be cancelled, and FC and the served version 25 are
        // stored in preferences.
        assertFalse(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).isCancelable());
        assertTrue(prefs.getBoolean("FC", false));
        assertEquals(25, prefs.getInt("lastVersionCode", 0));
        touch(activity);
        assertTrue(activity.isFinishing());

        // No Peer listens on 1025 any more, so only what was stored in preferences can make the
        // first touch finish this activity.
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class).setup().get();
        touch(restarted);
        assertTrue(restarted.isFinishing());
    }

    @Test
    public void currentVersionLiftsTheForcedUpdate() throws Exception {
        // A forced update is stored for version 25, then version 19 is served; FC is cleared and
        // no dialog appears.
        prefs.edit().putBoolean("FC", true).putInt("lastVersionCode", 25).apply();
        MainActivity activity = startAnswering(answer("19", "7", "forceUpdate"));
        assertFalse(prefs.getBoolean("FC", true));
        touch(activity);
        assertFalse(activity.isFinishing());
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }

    /**
     * A single ACTION_DOWN with no sleep after it, so the tests expect the activity to react
     * within dispatchTouchEvent.
     */
    static void touch(MainActivity activity) {
        activity.touchpadView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
    }
}
