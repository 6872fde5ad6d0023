package com.welbevan.comm;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Screenshot of an activity's window, saved as a JPEG.
 */
public final class ScreenShot {

	private ScreenShot() {
		super();
	}

	/**
	 * Draws the window's decor view, which must be laid out, into the app's external Pictures
	 * folder as screenshot_&lt;time&gt;.jpg and returns the file's absolute path.
	 */
	public static String shoot(Activity activity) {
		View view = activity.getWindow().getDecorView();
		// A view not yet laid out has width or height 0, and createBitmap then throws.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		dir.mkdirs();
		// Names resolve to the second, so two shots within one second share a file.
		File file = new File(dir, "screenshot_" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".jpg");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Recycled in finally, so the pixels are freed even when the write fails.
			bitmap.recycle();
		}
		return file.getAbsolutePath();
	}
}
