/*
 * Static helpers that hand an Activity a pair of enter and exit animation resources through
 * overridePendingTransition; call one right after startActivity or finish so the transition
 * applies.
 */
package com.welbevan.comm.utils;

import android.app.Activity;

import com.syrorio.power.en.R;

public final class AnimUtils {

    private AnimUtils() {
        super();
    }

    public static void fadeAndHold(Activity activity) {
        activity.overridePendingTransition(R.anim.fade, R.anim.hold);
    }

    public static void pushUp(Activity activity) {
        activity.overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
    }

    public static void slideUpToDown(Activity activity) {
        activity.overridePendingTransition(R.anim.slide_up_in, R.anim.slide_down_out);
    }
}
