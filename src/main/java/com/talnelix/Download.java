package com.talnelix;

/**
 * Downloads for the engine. Holds the user agent that SceneGraph builds for them.
 */
public class Download {

	private static String mUserAgent = null;

	public static void setUserAgent(String userAgent)
	{
		mUserAgent = userAgent;
	}
}
