// Stand-in for the support library's ContextCompat (absent from support-v4 r7): checkSelfPermission
// hands on to the framework's Context.checkSelfPermission.
package android.support.v4.content;

import android.content.Context;

public class ContextCompat {

    /**
     * This needs API 23, unlike the support class.
     */
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
