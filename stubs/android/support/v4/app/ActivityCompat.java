// Stand-in for the support library's ActivityCompat: replaces (shadows) the r7 jar's class, which
// lacks requestPermissions; keeps that class's two methods, which the jar's TaskStackBuilder calls.
package android.support.v4.app;

import android.app.Activity;
import android.content.Intent;

public class ActivityCompat {

    /**
     * This needs API 23, unlike the support class, which has a path for older releases.
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }

    public static boolean invalidateOptionsMenu(Activity activity) {
        activity.invalidateOptionsMenu();
        return true;
    }

    public static boolean startActivities(Activity activity, Intent[] intents) {
        activity.startActivities(intents);
        return true;
    }
}
