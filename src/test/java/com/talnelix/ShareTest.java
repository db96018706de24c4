/*
 * Drives the snapshot and GIF share screens under Robolectric. saveSnapshot must write a JPEG
 * turned by xAxis and start SnapshotShareActivity on it. Save must reach the media scanner, and
 * Share must open a chooser. GifShareActivity must encode a raw RGBA frame file into a GIF on its
 * worker thread, and it must finish when that file is absent.
 */
package com.talnelix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.talnelix.embed.EmbedActivity;
import com.velvaro.onedirection.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	/** A 16x8 RGBA image whose left half is red and right half blue. */
	private static byte[] image()
	{
		byte[] rgba = new byte[16*8*4];
		for (int p = 0; p < 16*8; p++)
		{
			// In each 16-pixel row, pixels 0 to 7 set the red byte and pixels 8 to 15 set the blue
			// byte, and alpha is opaque throughout. For example, p=3 is red and p=9 is blue.
			rgba[p*4 + (p % 16 < 8 ? 0 : 2)] = (byte)0xff;
			rgba[p*4 + 3] = (byte)0xff;
		}
		return rgba;
	}

	@Test
	public void snapshotsAreTurnedUprightAndHandedToTheShareScreen()
	{
		Engine.reset();
		EmbedActivity viewer = Robolectric.buildActivity(EmbedActivity.class).setup().get();
		// xAxis, then the JPEG's width and height and whether its top-left corner is red
		int[][] turns = { { 1, 8, 16, 1 }, { 2, 16, 8, 0 }, { 3, 8, 16, 0 }, { 0, 16, 8, 1 } };
		// xAxis 1 and 3 turn the 16x8 image a quarter, giving 8x16, while 0 and 2 keep it 16x8.
		// Only 0 and 1 leave red at the top-left corner.
		for (int[] turn : turns)
		{
			viewer.saveSnapshot(image(), 16, 8, turn[0], "Subject", "Message", true);
			Intent share = shadowOf(viewer).getNextStartedActivity();
			assertEquals(SnapshotShareActivity.class.getName(), share.getComponent().getClassName());
			String filename = share.getStringExtra("snapshotfilename");
			// The name holds six date digits, six time digits and three digits of milliseconds.
			assertTrue(filename, new File(filename).getName().matches("Velvaro-Snapshot-\\d{6}-\\d{6}-\\d{3}\\.jpg"));
			Bitmap jpeg = BitmapFactory.decodeFile(filename);
			assertEquals("xAxis " + turn[0], turn[1], jpeg.getWidth());
			assertEquals("xAxis " + turn[0], turn[2], jpeg.getHeight());
			// JPEG is lossy, so red is judged by a red channel above 0xc0 rather than by an exact
			// 0xff.
			assertEquals("xAxis " + turn[0], turn[3] == 1, (jpeg.getPixel(0, 0) & 0xff0000) > 0xc00000);
		}
	}

	@Test
	public void theShareScreenSavesToTheGalleryAndShares() throws Exception
	{
		// One byte does not decode as an image, so decodeFile gives a null bitmap. Save and Share
		// only need the file path to act on.
		File jpeg = new File(Environment.getExternalStorageDirectory(), "Velvaro-Snapshot-1.jpg");
		Files.write(jpeg.toPath(), new byte[1]);
		Intent intent = new Intent().putExtra("snapshotfilename", jpeg.getPath())
				.putExtra("subject", "Subject").putExtra("message", "Message").putExtra("socialenabled", true);
		Activity share = Robolectric.buildActivity(SnapshotShareActivity.class, intent).setup().get();
		// The plain snapshot screen never touches the wait views, and the layout is expected to
		// keep them GONE.
		assertEquals(View.GONE, share.findViewById(R.id.erShareProgressCircle).getVisibility());

		share.findViewById(R.id.erSaveButton).performClick();
		// The shadow records every path passed to scanFile.
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(jpeg.getPath()));
		assertEquals(View.GONE, share.findViewById(R.id.erSaveButton).getVisibility());
		assertEquals(View.VISIBLE, share.findViewById(R.id.erSavedImageView).getVisibility());

		share.findViewById(R.id.erShareButton).performClick();
		// createChooser wraps the send intent, which is carried in EXTRA_INTENT.
		Intent send = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(Uri.fromFile(jpeg), send.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals("Subject", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Message", send.getStringExtra(Intent.EXTRA_TEXT));

		// With socialenabled false, onCreate hides the Share button.
		share = Robolectric.buildActivity(SnapshotShareActivity.class, intent.putExtra("socialenabled", false)).setup().get();
		assertEquals(View.GONE, share.findViewById(R.id.erShareButton).getVisibility());
	}

	@Test
	public void recordedFramesBecomeAGif() throws Exception
	{
		File frames = new File(Environment.getExternalStorageDirectory(), "frames");
		// The file holds two 3x2 RGBA frames of 24 bytes each. Only the first pixel of frame one
		// is red, and everything else is black.
		byte[] two = new byte[2 * 3*2*4];
		two[0] = (byte)0xff;
		Files.write(frames.toPath(), two);
		Intent intent = new Intent().putExtra("gifdata", frames.getPath()).putExtra("width", 3).putExtra("height", 2)
				.putExtra("totalframes", 2).putExtra("frametimes", new int[] { 100, 250 });
		Activity share = Robolectric.buildActivity(GifShareActivity.class, intent).setup().get();
		View wait = share.findViewById(R.id.erSharePleaseWait);
		// The worker thread posts its result to the main looper, which Robolectric runs only when
		// idled. The loop therefore sleeps and idles until the wait views hide, for at most ten
		// seconds.
		for (int i = 0; wait.getVisibility() == View.VISIBLE && i < 1000; i++)
		{
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(View.GONE, wait.getVisibility());
		assertEquals(View.GONE, share.findViewById(R.id.erShareProgressBarHolder).getVisibility());

		File[] gifs = Environment.getExternalStorageDirectory().listFiles((dir, name) -> name.matches("Velvaro-Gif-\\d{6}-\\d{6}-\\d{3}\\.gif"));
		assertEquals(1, gifs.length);
		byte[] gif = Files.readAllBytes(gifs[0].toPath());
		// A GIF opens with GIF89a and then gives width and height as little-endian 16-bit values,
		// here 3 and 2.
		assertEquals("GIF89a", new String(gif, 0, 6, "US-ASCII"));
		assertArrayEquals(new byte[] { 3, 0, 2, 0 }, java.util.Arrays.copyOfRange(gif, 6, 10));
		// Each frame's graphic control extension holds its delay in hundredths of a second.
		StringBuilder delays = new StringBuilder();
		// The bytes 0x21 0xf9 0x04 open a graphic control extension, and the bytes at offsets 4
		// and 5 hold its delay little-endian. So 100 ms and 250 ms come out as 10 and 25.
		for (int i = 0; i + 5 < gif.length; i++)
			if (gif[i] == 0x21 && gif[i + 1] == (byte)0xf9 && gif[i + 2] == 4)
				delays.append((gif[i + 4] & 0xff) | (gif[i + 5] & 0xff) << 8).append(' ');
		assertEquals("10 25 ", delays.toString());

		share.findViewById(R.id.erSaveButton).performClick();
		// Save scans with the image/gif type that showFile stored.
		assertTrue(ShadowMediaScannerConnection.getSavedMimeTypes().contains("image/gif"));

		intent.putExtra("gifdata", new File(frames.getParent(), "missing").getPath());
		share = Robolectric.buildActivity(GifShareActivity.class, intent).setup().get();
		// FileInputStream throws on the missing file, and the catch calls finish from the worker
		// thread, so the loop only waits without idling.
		for (int i = 0; !share.isFinishing() && i < 1000; i++)
			Thread.sleep(10);
		assertTrue(share.isFinishing());
	}
}
