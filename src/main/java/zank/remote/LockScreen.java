/*
 * Empty DeviceAdminReceiver subclass; every device-admin callback keeps its default.
 */
package zank.remote;

import android.app.admin.DeviceAdminReceiver;

public class LockScreen extends DeviceAdminReceiver {

}
