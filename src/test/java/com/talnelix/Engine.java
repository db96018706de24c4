package com.talnelix;

import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/** Test access to the engine's process-wide state and to what its stand-in prints. */
public final class Engine {

	/** Lets SceneGraph.initialize and prepare run again, as in a new process. */
	public static void reset()
	{
		ReflectionHelpers.setStaticField(SceneGraph.class, "mHasInitialized", false);
		ReflectionHelpers.setStaticField(SceneGraph.class, "mHasPrepared", false);
	}

	/** The calls that the engine stand-in prints to System.err while run runs. */
	public static String calls(Runnable run)
	{
		PrintStream err = System.err;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setErr(new PrintStream(out, true));
		try {
			run.run();
		} finally {
			System.setErr(err);
		}
		return out.toString();
	}
}
