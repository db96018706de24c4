/*
 * Follows the start flow on Robolectric's main looper. The looper is idled for set durations to
 * pin when the wait text appears, and it is polled until the preload thread's started activity
 * shows up. The start screen's state is checked before the tap, after it, and after the screen
 * comes back. The viewer is only built and printed.
 */
package com.velvaro.onedirection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.talnelix.Engine;
import com.talnelix.embed.EmbedActivity;
import com.velvaro.VelvaroEmbed;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * Starts the app as the Android host would, and prints what each screen shows: the launcher
 * activity of the package's launch intent, a tap on Start, and the viewer that it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class OneDirectionTest {

	@Test
	public void startPreloadsTheContentAndOpensTheViewer() throws Exception
	{
		Engine.reset();
		Context app = RuntimeEnvironment.getApplication();
		// The class comes from the launch intent, so the test follows whichever activity the
		// manifest marks as the launcher.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		ActivityController<? extends Activity> start = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
		Activity screen = start.get();
		View button = screen.findViewById(R.id.startButton);
		View wait = screen.findViewById(R.id.pleaseWaitLayout);
		View waitText = screen.findViewById(R.id.pleaseWaitText);
		print("Start screen", screen);
		assertEquals(View.GONE, wait.getVisibility());
		assertEquals(View.INVISIBLE, waitText.getVisibility());
		// A PopupMenu here only supplies a real Menu for onCreateOptionsMenu to fill.
		Menu menu = new PopupMenu(screen, button).getMenu();
		assertTrue(screen.onCreateOptionsMenu(menu));
		assertEquals("Settings", menu.findItem(R.id.menu_settings).getTitle());

		// performClick returns true only when a click listener is set.
		assertTrue(button.performClick());
		print("After tapping Start", screen);
		assertFalse(button.isEnabled());
		assertEquals(View.VISIBLE, wait.getVisibility());
		// Idling 499 ms and then 1 ms pins the wait text to appear exactly 500 ms after the tap,
		// and not earlier.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
		assertEquals(View.INVISIBLE, waitText.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		assertEquals(View.VISIBLE, waitText.getVisibility());
		print("After 500 ms", screen);

		// The preload runs on its own thread, then launches the viewer on the UI thread.
		Intent started = null;
		// The loop polls for up to ten seconds and idles the looper each time, so that the launch
		// posted from the preload thread can run.
		for (int i = 0; started == null && i < 1000; i++)
		{
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
			started = shadowOf(screen).getNextStartedActivity();
		}
		assertEquals(EmbedActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("onedirection", started.getStringExtra(VelvaroEmbed.CONTENT_KEY));
		// The content is already unpacked under its key folder by the time the viewer is started.
		assertTrue(new java.io.File(app.getFilesDir(), "onedirection/package.txt").exists());

		print("Viewer", Robolectric.buildActivity(EmbedActivity.class, started).setup().get());

		// Running pause, stop, restart, start and resume must return the screen to its first
		// state, with the button enabled and the wait views hidden.
		start.pause().stop().restart().start().resume();
		print("Start screen again", screen);
		assertTrue(button.isEnabled());
		assertEquals(View.GONE, wait.getVisibility());
		assertEquals(View.INVISIBLE, waitText.getVisibility());
	}

	private static void print(String title, Activity activity)
	{
		System.out.println("== " + title + ": " + activity.getClass().getName());
		print(activity.findViewById(android.R.id.content), "  ");
	}

	/** Prints the views that show, with their ids, texts and descriptions. */
	private static void print(View view, String indent)
	{
		// An invisible or gone view is skipped together with its whole subtree.
		if (view.getVisibility() != View.VISIBLE)
			return;
		// Ids print by resource entry name. Texts are quoted, descriptions are bracketed, and
		// disabled views are marked.
		System.out.println(indent + view.getClass().getSimpleName()
				+ (view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId()))
				+ (view instanceof TextView ? " \"" + ((TextView)view).getText() + "\"" : "")
				+ (view.getContentDescription() == null ? "" : " [" + view.getContentDescription() + "]")
				+ (view.isEnabled() ? "" : " (disabled)"));
		// Each level of children is indented two more spaces.
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++)
				print(((ViewGroup)view).getChildAt(i), indent + "  ");
	}
}
