/*
 * Looks up a string resource by name at runtime in the app's own package; an unknown key makes
 * getIdentifier return 0, and getString then throws Resources.NotFoundException.
 */
package com.welbevan.comm.utils;

import android.content.Context;
import android.content.res.Resources;

public final class DynamicResource {

    private Context context;
    private Resources resources;

    public DynamicResource(Context context) {
        super();
        this.context = context;
        this.resources = context.getResources();
    }

    public String getValueByKey(String key) {
        int resId = resources.getIdentifier(key, "string", context.getPackageName());
        return context.getString(resId);
    }
}
