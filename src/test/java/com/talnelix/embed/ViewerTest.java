/*
 * Exercises the embedded viewer activity under Robolectric. Setup must pass the content key to the
 * engine, and the camera must preview only between resume and pause. Links are routed by their
 * type, and a video lies over the scene until Back. Engine calls are checked through the text that
 * Engine.calls captures from System.err.
 */
package com.talnelix.embed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.talnelix.Engine;
import com.talnelix.MySurface;
import com.velvaro.VelvaroEmbed;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ViewerTest {

	private ActivityController<EmbedActivity> mViewer;

	@Before
	public void openViewer()
	{
		// Each test gets a fresh controller, so setup, pause, stop and destroy can be driven one
		// step at a time.
		Engine.reset();
		mViewer = Robolectric.buildActivity(EmbedActivity.class, new Intent().putExtra(VelvaroEmbed.CONTENT_KEY, "onedirection"));
	}

	private ViewGroup layout()
	{
		// The first child of the content frame is the viewer's layout. The tests expect the
		// preview as its child 0, the MySurface as child 1, and a VideoView as child 2 while a
		// video plays.
		return (ViewGroup)((ViewGroup)mViewer.get().findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void theViewerHandsTheKeyToTheEngineAndRunsTheCameraWhileResumed()
	{
		String calls = Engine.calls(() -> mViewer.setup());
		String dir = RuntimeEnvironment.getApplication().getFilesDir().getAbsolutePath();
		assertTrue(calls, calls.contains("nativeConstructModule(" + dir + ", " + dir + ", onedirection)"));

		SurfaceView preview = (SurfaceView)layout().getChildAt(0);
		// The camera preview view is expected to be one pixel wide.
		assertEquals(1, preview.getLayoutParams().width);
		MySurface surface = (MySurface)layout().getChildAt(1);
		// mCamera is private and set in onResume, so it is read by reflection.
		Camera camera = ReflectionHelpers.getField(surface, "mCamera");
		assertTrue(shadowOf(camera).isPreviewing());
		assertSame(preview.getHolder(), shadowOf(camera).getPreviewDisplay());
		// invokePreviewCallback reaches onPreviewFrame, which passes the bytes and the stored
		// preview size to nativeOnPreviewFrame.
		calls = Engine.calls(() -> shadowOf(camera).invokePreviewCallback(new byte[6]));
		assertTrue(calls, calls.contains("nativeOnPreviewFrame(6 bytes"));

		mViewer.pause();
		// onPause clears the preview callback, stops the preview and releases the camera.
		assertTrue(shadowOf(camera).isReleased());
		calls = Engine.calls(() -> mViewer.stop().destroy());
		assertTrue(calls, calls.contains("nativeOnDestroy()"));
	}

	@Test
	public void linksOpenAViewIntentOrCloseThePackage()
	{
		EmbedActivity viewer = mViewer.setup().get();

		// Types 1 and 4 both start an activity with the URI as its data, and type 4's intent is
		// checked to be ACTION_VIEW.
		viewer.launchUrl(1, "http://example.com/a");
		assertEquals("http://example.com/a", shadowOf(viewer).getNextStartedActivity().getDataString());
		viewer.launchUrl(4, "mailto:a@example.com");
		Intent mail = shadowOf(viewer).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, mail.getAction());
		assertEquals("mailto:a@example.com", mail.getDataString());

		// Type 5, and type 3 with a value other than closepackage1, start nothing and leave the
		// viewer open.
		viewer.launchUrl(5, "http://example.com/a");
		viewer.launchUrl(3, "package");
		assertNull(shadowOf(viewer).getNextStartedActivity());
		assertFalse(viewer.isFinishing());

		// Type 3 with closepackage1 clears engine resources and finishes the viewer.
		String calls = Engine.calls(() -> viewer.launchUrl(3, "closepackage1"));
		assertTrue(calls, calls.contains("nativeClearResources()"));
		assertTrue(viewer.isFinishing());
	}

	@Test
	public void aVideoPlaysOverTheSceneUntilBack()
	{
		EmbedActivity viewer = mViewer.setup().get();
		View surface = layout().getChildAt(1);

		// The looper is idled after each step so that work posted to it runs before the checks.
		viewer.launchUrl(2, "http://example.com/v.mp4");
		shadowOf(Looper.getMainLooper()).idle();
		VideoView video = (VideoView)layout().getChildAt(2);
		assertEquals("http://example.com/v.mp4", shadowOf(video).getVideoURIString());
		// A null player is enough here: once idled, the scene surface turns INVISIBLE under the
		// video.
		viewer.onPrepared(null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.INVISIBLE, surface.getVisibility());

		// The first Back removes the video and shows the surface again without finishing, and only
		// the second Back finishes.
		pressBack(viewer);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, layout().getChildCount());
		assertEquals(View.VISIBLE, surface.getVisibility());
		assertFalse(viewer.isFinishing());

		pressBack(viewer);
		assertTrue(viewer.isFinishing());
	}

	private static void pressBack(EmbedActivity viewer)
	{
		// Both down and up are sent, as a real key press would send them.
		viewer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		viewer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}
}
