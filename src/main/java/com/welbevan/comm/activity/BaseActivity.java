package com.welbevan.comm.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

/**
 * Common base of the screens: subclasses look up their views in findViewById() and wire them in
 * initView(), and share the toast, dialog and restart helpers below.
 */
public abstract class BaseActivity extends Activity {

	private ProgressDialog progressDialog;

	protected abstract void findViewById();

	protected abstract void initView();

	public void DisplayToast(String str) {
		Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Like DisplayToast, but stays on screen longer.
	 */
	public void DisPlay(String str) {
		Toast.makeText(this, str, Toast.LENGTH_LONG).show();
	}

	/**
	 * Two-button dialog; the chosen listener gets the pressed dialog button and the dialog closes.
	 */
	public void showAlertDialog(String title, String message, String okText,
			final View.OnClickListener ok, String cancelText, final View.OnClickListener cancel) {
		new AlertDialog.Builder(this)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(okText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Both listeners must be non-null; each gets the pressed Button of the
						// dialog as its View.
						ok.onClick(((AlertDialog) dialog).getButton(which));
					}
				})
				.setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						cancel.onClick(((AlertDialog) dialog).getButton(which));
					}
				})
				.show();
	}

	/**
	 * Shows a waiting dialog the user cannot dismiss; closeProgressDialog() takes it away.
	 */
	public void showProgressDialog(String message) {
		// Closing first keeps at most one dialog; otherwise the old one would stay up with no
		// reference left to dismiss it.
		closeProgressDialog();
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(message);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	public void closeProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Cleared so a second close call does nothing.
			progressDialog = null;
		}
	}

	/**
	 * Starts the app again from its launcher screen, so a changed language applies everywhere.
	 */
	public void restartApplication() {
		Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
		// CLEAR_TOP drops the screens above the launcher screen if it is still in the task, so
		// every screen is built again.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		finish();
	}
}
