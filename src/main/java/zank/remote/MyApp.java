/*
 * Application subclass with no behaviour of its own, carrying a started flag and an Activity
 * reference.
 */
package zank.remote;

import android.app.Activity;
import android.app.Application;

public class MyApp extends Application {
    boolean started = false;
    Activity currentActivity = null;

}
