/*
 * An empty DeviceAdminReceiver subclass that relies entirely on the framework's default handling.
 */
package zank.remotf;

import android.app.admin.DeviceAdminReceiver;

public class LockScreen extends DeviceAdminReceiver {
}
