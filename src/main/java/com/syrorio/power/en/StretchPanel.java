package com.syrorio.power.en;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;

/**
 * A content view with a stretch view below it; a click on the handle view shows or hides the
 * stretch view with a fade. The visibility changes at once, the fade only follows it.
 */
public class StretchPanel extends LinearLayout {

	private View contentView;
	private View stretchView;
	private int animationDuration = 200;

	public StretchPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	/**
	 * Put at the top.
	 */
	public void setContentView(View view) {
		contentView = view;
		// Index 0 keeps the content first even when setStretchView ran earlier.
		addView(view, 0);
	}

	/**
	 * Put below the content view; it starts hidden.
	 */
	public void setStretchView(View view) {
		stretchView = view;
		view.setVisibility(View.GONE);
		addView(view);
	}

	/**
	 * setStretchView must have run before the first click, since toggle uses stretchView.
	 */
	public void setHandleClikeEventOnThis(View view) {
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toggle();
			}
		});
	}

	public void setStretchAnimationDuration(int duration) {
		animationDuration = duration;
	}

	public View getContentView() {
		return contentView;
	}

	public View getStretchView() {
		return stretchView;
	}

	private void toggle() {
		// INVISIBLE counts as closed too, so the click opens it.
		boolean open = stretchView.getVisibility() != View.VISIBLE;
		Animation animation = open ? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f);
		animation.setDuration(animationDuration);
		// GONE, not INVISIBLE, so the closed view takes no space.
		stretchView.setVisibility(open ? View.VISIBLE : View.GONE);
		stretchView.startAnimation(animation);
	}
}
