package com.velvaro;

import android.content.Context;

import com.talnelix.PackageManager;
import com.talnelix.SceneGraph;
import com.talnelix.embed.EmbedActivity;

import java.io.IOException;

/** Utility library for accessing augmented reality SDK
 *
 */
public class VelvaroEmbed
{

	/**
	 * Intent extra name that EmbedActivity reads for its default content key; launchers must use
	 * this name.
	 */
	public static final String CONTENT_KEY = "contentkey";

	/** Check if this application can lauch the Embed activity on the current device
	 * 
	 * @param aContext Calling context - used to query device
	 * @return true if API may be launched.
	 */
	public static boolean isCompatible(Context aContext)
	{
		// Devices known not to be supported
		if ( ((android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.FROYO) && (android.os.Build.MANUFACTURER.equalsIgnoreCase("Motorola")))
 			|| android.os.Build.MODEL.equalsIgnoreCase("Hero")
 			|| android.os.Build.MODEL.equalsIgnoreCase("HERO200")
 			|| android.os.Build.MODEL.equalsIgnoreCase("Hero CDMA")
 			|| android.os.Build.MODEL.equalsIgnoreCase("HTC Hero")
 			|| android.os.Build.MODEL.equals("HTC Wildfire")
 			|| android.os.Build.MODEL.equalsIgnoreCase("HTC Magic")
 			|| android.os.Build.MODEL.equalsIgnoreCase("Tmobile Mytouch 3g")
 			|| android.os.Build.MODEL.equalsIgnoreCase("CLIQ") 				
 			|| android.os.Build.MODEL.equalsIgnoreCase("MB200")				
 			|| android.os.Build.MODEL.equalsIgnoreCase("MB300")				
 			|| android.os.Build.MODEL.equalsIgnoreCase("Galaxy")
 			|| android.os.Build.MODEL.equalsIgnoreCase("I7500"))
		{
			// Blocked models match case-insensitively, except "HTC Wildfire", which needs an exact
			// match.
			return false;
		}
		
		// API levels below 5 always return false, whatever the camera query gives.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ECLAIR)
		{
			// Android 2.x and up all support cameras:
			return true;
		}
		else
		{
			// The camera query result does not change the outcome on older versions
			aContext.getPackageManager().hasSystemFeature("android.hardware.camera");
			return false;
		}
	}

	/** Get the class that should be launched for VelvaroEmbed
	 * 
	 *  Use like so:
	 *  	Intent i = new Intent(getApplicationContext(), VelvaroEmbed.getClassForIntent());
	 *		i.putExtra("contentkey", "CONTENT KEY TO TAKE A SIGNATURE FROM");
	 *		startActivity(i);
	 * @return Class object to be used in an intent
	 * 
	 */
	public static Class<?> getClassForIntent()
	{
		return EmbedActivity.class;
	}
	
	/**
		Preload the package contained in a file asset

	  * @param aContext application context
	  * @param aInstallAssetName name of asset to install the package from.
	  * @param aInstallKey content key of the package
	  * @param aInstallVersion version of package installed
	  */
	public static void preloadContent(Context aContext, String aInstallAssetName, String aInstallKey, int aInstallVersion)
	{
	  // Runs on the calling thread; OneDirection calls this from a background thread.
	  SceneGraph.initialize(aContext, "VelvaroEmbed");

		try
		{
		  PackageManager.installPackage(aContext, aInstallAssetName, aInstallKey, aInstallVersion);
		}
		catch (IOException aException)
		{
		  // An install failure is only logged and the caller is not told, so a launch that follows
		  // still goes ahead.
		  aException.printStackTrace();
		}
	}

}
