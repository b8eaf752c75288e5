/*
 * Opens one screen of the app as the steps property asks and saves it for inspection. start picks
 * and opens the activity, calls settle, then hands it to write. write lays the window out at a
 * fixed 480 by 800 pixels, draws it into a PNG, and lists the visible texts beside it.
 */
package com.pelredor.tripigator;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

/**
 * The start (see README): launches CCLauncherActivity as the launcher intent would, under
 * Robolectric against the stand-in server, and writes what the screen shows to target/start/
 * (a PNG and the visible texts). -Dsteps=guest or -Dsteps=signup goes on as a user would.
 * Not part of the test run: surefire runs it only when named with -Dtest.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTripigator extends JobTestBase {

	@Test
	public void start() throws Exception {
		// Any value other than guest or signup, including the empty default, only starts the
		// launcher and captures its first screen.
		String steps = System.getProperty("steps", "");
		Activity shown;
		if (steps.equals("guest")) {
			shown = openHomeAsGuest();
		} else if (steps.equals("signup")) {
			shown = signUpAndOpenHome("Asha Rao");
		} else {
			shown = startLauncher().get();
		}
		settle(1500);
		write(shown, new File("target/start"));
	}

	private static void write(Activity activity, File dir) throws Exception {
		dir.mkdirs();
		View root = activity.getWindow().getDecorView();
		// Measuring and laying out by hand at a fixed size makes every run draw the same 480 by
		// 800 frame, whatever the window size.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(new File(dir, "screen.png"))) {
			// PNG is lossless, so the quality argument of 100 has no effect here.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		try (PrintWriter out = new PrintWriter(new File(dir, "screen.txt"), "UTF-8")) {
			// The first line names the activity; the texts follow in the depth-first order that
			// texts visits them.
			out.println(activity.getClass().getSimpleName());
			texts(root, out);
		}
		System.out.println("Screen written to " + dir.getAbsolutePath() + "/screen.png and screen.txt");
	}

	private static void texts(View view, PrintWriter out) {
		// A view that is not VISIBLE hides its whole subtree, so none of its children are written
		// either; empty texts are skipped too.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
