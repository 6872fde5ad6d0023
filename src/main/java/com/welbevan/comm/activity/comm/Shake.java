/*
 * Plays one shake animation, loaded once from resources, on every view registered with addView;
 * the same Animation object is started on each view.
 */
package com.welbevan.comm.activity.comm;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.syrorio.power.en.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 抖动工具类
 */
public class Shake {

    private List<View> views = new ArrayList<>();

    private Animation shake;

    public Shake(Context context) {
        shake = AnimationUtils.loadAnimation(context, R.anim.shake);
    }

    public void shake() {
        for (View v : views) {
            v.startAnimation(shake);
        }
    }

    public void addView(View v) {
        this.views.add(v);
    }

    /**
     * Drops all registered views, so later shake calls affect none of them.
     */
    public void clearView() {
        this.views.clear();
    }

}
