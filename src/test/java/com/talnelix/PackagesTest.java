/*
 * Checks content package installs in the app's files directory under Robolectric. It also checks
 * that an installed version decides whether a package is replaced, that the uid file id2 is
 * written once and handed to the engine on a later run, and which device models are blocked. Every
 * test starts from a reset engine state, so initialize and prepare run as they would in a new
 * process.
 */
package com.talnelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.velvaro.VelvaroEmbed;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PackagesTest {

	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void newProcess()
	{
		// Without this, flags left set by an earlier test would stop initialize and prepare from
		// running again in this one.
		Engine.reset();
	}

	private String read(String path) throws IOException
	{
		// The value is trimmed so that a trailing newline in a package file does not break the
		// comparison.
		return Files.readString(new File(app.getFilesDir(), path).toPath()).trim();
	}

	@Test
	public void preloadInstallsTheBasePackagesAndTheContent() throws Exception
	{
		VelvaroEmbed.preloadContent(app, "onedirection.mp3", "onedirection", 2);

		assertEquals("primitives", read("primitives/package.txt"));
		assertEquals("ui", read("ui/package.txt"));
		assertEquals("onedirection", read("onedirection/package.txt"));
		// The version 2 passed to preloadContent is expected to land in the version file that
		// installPackage writes.
		assertEquals("2", read("onedirection/version"));
		assertEquals(3, SceneGraph.getSceneGraphApiVersion());
	}

	@Test
	public void installKeepsTheSameOrANewerVersionAndReplacesAnOlderOne() throws Exception
	{
		SceneGraph.initialize(app, "Test");
		File added = new File(app.getFilesDir(), "onedirection/added");

		// added is a file the zip does not hold. It survives the second install at 2 and the
		// install at the default 0, because 2 >= 2 and 2 >= 0 both return early.
		PackageManager.installPackage(app, "onedirection.mp3", "onedirection", 2);
		assertTrue(added.createNewFile());
		PackageManager.installPackage(app, "onedirection.mp3", "onedirection", 2);
		PackageManager.installPackage(app, "onedirection.mp3", "onedirection");
		assertTrue(added.exists());

		// Since 3 > 2, the folder is deleted and unpacked again, and added goes with it.
		PackageManager.installPackage(app, "onedirection.mp3", "onedirection", 3);
		assertFalse(added.exists());
		assertEquals("3", read("onedirection/version"));

		try {
			// Opening the missing asset throws IOException before delete runs.
			PackageManager.installPackage(app, "missing.mp3", "missing", 1);
			fail();
		} catch (IOException expected) {
		}
	}

	@Test
	public void theUidIsWrittenOnTheFirstRunAndReadOnALaterOne() throws Exception
	{
		SceneGraph.initialize(app, "Test");
		assertTrue(SceneGraph.isFirstRun());
		// The uid is read after the first run so that it can be matched in the engine call below.
		String uid = read("id2");

		Engine.reset();
		SceneGraph.initialize(app, "Test");
		assertFalse(SceneGraph.isFirstRun());

		String dir = app.getFilesDir().getAbsolutePath();
		String calls = Engine.calls(() -> SceneGraph.prepare(app, "Test"));
		assertTrue(calls, calls.contains("initWithoutContext(" + dir + ", " + dir + ", Test, " + uid + ", en_us, en)"));
	}

	@Test
	public void isCompatibleBlocksTheListedModels()
	{
		// Matching is case-sensitive: the lower-case htc wildfire passes, while HTC Wildfire is
		// blocked.
		ShadowBuild.setModel("hero200");
		assertFalse(VelvaroEmbed.isCompatible(app));
		ShadowBuild.setModel("HTC Wildfire");
		assertFalse(VelvaroEmbed.isCompatible(app));
		ShadowBuild.setModel("htc wildfire");
		assertTrue(VelvaroEmbed.isCompatible(app));
		ShadowBuild.setModel("Pixel 8");
		assertTrue(VelvaroEmbed.isCompatible(app));
	}
}
