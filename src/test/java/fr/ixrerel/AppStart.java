package fr.ixrerel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import fr.teltaria.android.list.PoolCellCommunicator;

import stubserver.StubServer;

/**
 * The start: Robolectric plays the host. It starts the replacement servers (stubs/) and the
 * manifest's launcher activity, follows each
 * activity the app starts, prints what the last screen shows and writes a screenshot to target/.
 * Run with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	/** Lets the main looper run for about pMillis, with the app's background threads. */
	public static void run(long pMillis) throws InterruptedException {
		// Each step really sleeps 100 ms so background threads progress, then advances the main
		// looper's clock by the same amount. Steps are whole, so 250 runs three steps (about 300
		// ms) and 0 runs none.
		for (long lWaited = 0; lWaited < pMillis; lWaited += 100) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	/** Starts the launcher activity and follows the started ones until the app rests. */
	public static Activity start() throws Exception {
		// The servers come first, so the launcher's first requests find them.
		StubServer.start();
		// Frames at a fixed pace, so that endless animations (PlayAnim) let the looper rest.
		ShadowChoreographer.setPostFrameCallbackDelay(16);
		// A new process has no cells yet: Robolectric keeps earlier tests' screens (never destroyed).
		PoolCellCommunicator.getInstance().pool.clear();
		Intent lIntent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity lActivity = null;
		while (lIntent != null) {
			// The launch intent must name its class; an intent with no component would throw here.
			Class<? extends Activity> lClass = Class.forName(lIntent.getComponent().getClassName()).asSubclass(Activity.class);
			System.out.println("> " + lClass.getSimpleName());
			lActivity = Robolectric.buildActivity(lClass, lIntent).setup().get();
			// Waits up to 25 × 200 ms, about 5 s, for the next started activity. When none comes,
			// the app is taken as resting and the last activity built is returned.
			for (int i = 0; i < 25 && (lIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) == null; i++)
				run(200);
		}
		return lActivity;
	}

	/**
	 * A view that is not visible is skipped together with its whole subtree. Each nesting level
	 * adds one space of indent.
	 */
	private static void printTexts(View pView, String pIndent) {
		if (pView.getVisibility() != View.VISIBLE)
			return;
		if (pView instanceof TextView && ((TextView) pView).getText().length() > 0)
			System.out.println(pIndent + ((TextView) pView).getText());
		if (pView instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) pView).getChildCount(); i++)
				printTexts(((ViewGroup) pView).getChildAt(i), pIndent + " ");
	}

	@Test
	public void start_() throws Exception {
		Activity lActivity = start();
		if (lActivity instanceof ActionBarActivity)
			System.out.println("Title: " + ((ActionBarActivity) lActivity).getSupportActionBar().getTitle());
		View lDecor = lActivity.getWindow().getDecorView();
		printTexts(lDecor, "");
		// Uses the decor's laid-out size after setup. The native graphics mode set on the class is
		// what lets the draw below produce pixels.
		Bitmap lBitmap = Bitmap.createBitmap(lDecor.getWidth(), lDecor.getHeight(), Bitmap.Config.ARGB_8888);
		lDecor.draw(new Canvas(lBitmap));
		// A relative path resolves against the working directory. The target/ directory must
		// already exist, or the stream fails to open.
		File lFile = new File("target/start.png");
		try (FileOutputStream lOut = new FileOutputStream(lFile)) {
			lBitmap.compress(Bitmap.CompressFormat.PNG, 100, lOut);
		}
		System.out.println("Screenshot: " + lFile.getAbsolutePath());
	}
}
