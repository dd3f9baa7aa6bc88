/*
 * Launches IndexActivity under Robolectric with the StandIns rule active, and takes the
 * LoginActivity screen that StandIns.next yields from it. It then prints that screen's visible
 * texts and saves a rendering of it to target/start.png.
 */
package com.example.risenstapp;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.example.risenstapp.activity.IndexActivity;
import com.example.risenstapp.activity.LoginActivity;
import java.io.FileOutputStream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the launcher from the manifest, with the stand-in servers on this machine, and
 * shows the screen it reaches (its texts, and target/start.png). Run with: mvn -q test -Dtest=RunApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {

	@Rule
	public StandIns standIns = new StandIns();

	@Test
	public void start() throws Exception {
		// setup() drives the activity through create, start and resume before anything is read.
		Activity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
		Activity screen = StandIns.next(index, LoginActivity.class);
		View root = screen.getWindow().getDecorView();
		System.out.println("Started " + index.getClass().getSimpleName() + " in "
				+ screen.getApplication().getClass().getSimpleName() + ", reached " + screen.getClass().getSimpleName());
		print(root, "  ");
		// The decor view's laid-out size sets the bitmap size, and native graphics mode makes draw
		// produce real pixels.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/start.png");
	}

	private static void print(View v, String indent) {
		// A hidden view hides its whole subtree, so the recursion stops here.
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			// An empty field is still printed when it shows a hint, with the hint in parentheses.
			String hint = t.length() == 0 && t.getHint() != null ? " (" + t.getHint() + ")" : "";
			if (t.length() > 0 || !hint.isEmpty()) {
				System.out.println(indent + v.getClass().getSimpleName() + " \"" + t.getText() + "\"" + hint);
			}
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				// Children keep the same indent, so the output is a flat list in tree order.
				print(((ViewGroup) v).getChildAt(i), indent);
			}
		}
	}
}
