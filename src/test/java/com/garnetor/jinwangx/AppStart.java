/*
 * Starts the app through its launcher intent under Robolectric with native graphics, then waits
 * until the home screen shows a headline. It prints the visible text, notes any activity opened
 * over the home screen, and saves a PNG of the window. texts() walks the view tree and collects
 * the text of every visible TextView that is on screen; both the wait and the assertions read it.
 */
package com.garnetor.jinwangx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garnetor.jinwangx.activity.MainActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.Rule;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start, as Android does it: MyApplication from the manifest, then the launcher activity.
 * Run alone (see README) it prints the text the first screen shows and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	@Rule
	public TestRule drain = TestUtil.DRAIN;

	@Test
	public void startShowsHomeScreen() throws Exception {
		TestUtil.startBackend();
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// Checks that the manifest's launcher entry is MainActivity, then builds it with that same
		// intent.
		assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
		Activity home = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
		View root = home.getWindow().getDecorView();
		// the news tab loads its headline and first page
		assertTrue(texts(root), TestUtil.idleUntil(() -> texts(root).contains("江滨公园樱花进入盛花期")));
		String shown = texts(root);
		System.out.println("First screen shows:\n" + shown);
		// Printed rather than asserted, because the home activity may start no other activity.
		Intent over = org.robolectric.Shadows.shadowOf(home).getNextStartedActivity();
		if (over != null)
			System.out.println("On the first start it opens " + over.getComponent().getShortClassName() + " (the intro) over it.");
		assertTrue(shown, shown.contains("鲜料"));
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// FileOutputStream fails if the target folder does not exist in the working directory; the
		// PNG is written at quality 100.
		try (FileOutputStream out = new FileOutputStream(new File("target/start.png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** The texts of the views that show on the screen. */
	static String texts(View view) {
		// A view that is not visible, or has no part on screen, contributes nothing, and neither
		// do its children.
		if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new android.graphics.Rect()))
			return "";
		StringBuilder sb = new StringBuilder();
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			sb.append(((TextView) view).getText()).append('\n');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				sb.append(texts(((ViewGroup) view).getChildAt(i)));
		return sb.toString();
	}
}
