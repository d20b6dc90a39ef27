/*
 * Application subclass carrying a listening flag and a current-activity reference.
 */
package zank.remotf;

import android.app.Activity;
import android.app.Application;

public class MyApp extends Application {
    boolean listening=false;
    Activity currentActivity=null;
}
