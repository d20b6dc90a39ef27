/*
 * Checks under Robolectric that ForgroundNotiService, started with the "wakelock" extra, runs in
 * the foreground and holds a wake lock, and that destroying it releases the lock and leaves the
 * foreground.
 */
package zank.remotf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.PowerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class ServiceTest {
    @Test
    public void transfersKeepThePhoneAwakeUntilTheServiceIsDestroyed() {
        // Each upload or download starts the service with "wakelock".
        ServiceController<ForgroundNotiService> service = Robolectric.buildService(ForgroundNotiService.class,
                new Intent().putExtra("wakelock", true)).create().startCommand(0, 1).startCommand(0, 2);
        // The service gets two start commands before any check, as two transfers would give it,
        // and must have posted its foreground notification under id 1344152.
        assertEquals(1344152, shadowOf(service.get()).getLastForegroundNotificationId());
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        service.destroy();
        // One destroy must release the lock even though two start commands ran.
        assertFalse(lock.isHeld());
        assertTrue(shadowOf(service.get()).isForegroundStopped());
    }
}
