package com.solverex;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solverex.framework.UiLogicActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the program the way its host does: the backend stand-in, then the launcher activity
 * (framework.UiLogicActivity). Writes a picture of the first screen to target/first-screen.png and
 * prints the texts on it. Not a test (its name doesn't end with Test); run it with
 * mvn -B test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		Backend.start();
		UiLogicActivity activity = Robolectric.buildActivity(UiLogicActivity.class).setup().get();
		// the first requests to the stand-in finish (images load in the background)
		long end = System.currentTimeMillis() + 2000;
		Backend.waitFor(() -> System.currentTimeMillis() > end);
		View root = activity.getWindow().getDecorView().getRootView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/first-screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("First screen: " + png.getAbsolutePath());
		printTexts(root);
		android.content.Intent next = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
		if (next != null) {
			// the first start opens the guide over the main frame
			System.out.println("Started over it: " + next.getComponent().getClassName());
		}
	}

	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
