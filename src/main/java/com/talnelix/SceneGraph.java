/*
 * Holds process-wide static state for the native engine and sets it up in two guarded steps.
 * initialize stores the application context, loads the native libraries, installs the base
 * packages, loads or creates a stored uid and sets the download user agent. prepare reads the uid
 * again, replaces the user agent and passes the files directory, locale and language to the native
 * init. initialize must come first, because the context it stores is what later calls use to find
 * the files directory and package info.
 */
package com.talnelix;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class SceneGraph {
	
	private static Context mContext = null;	
	private static boolean mIsFirstRun = false;
	private static String mUid = null;

	private static boolean mHasInitialized = false;			
	private static boolean mHasPrepared = false;
	
	private static String mUserAgent = null;
	
	public static String getUIPackagesDirectory()
	{
		// Files directory of the app's internal storage; mContext is null until initialize runs,
		// so calling this earlier throws.
		return mContext.getFilesDir().getAbsolutePath();
	}
	
	public static Context getAppContext()
	{
		return mContext;
	}
	
	public static void initialize(Context appContext, String appName)
	{
		if (!mHasInitialized)
		{
			mHasInitialized = true;
				
			mContext = appContext;
			loadLibraries();
			installBasePackages();		
			handleUid();			
			
			// Form: name/versionName (uid) android vc followed by versionCode, then (release;
			// manufacturer model); prepare later replaces it.
			mUserAgent = appName + "/" + getPackageVersionName() + " (" + mUid + ") android vc" + getPackageVersion() + " (" + Build.VERSION.RELEASE + "; " + Build.MANUFACTURER + " " + Build.MODEL + ")";
			
			Download.setUserAgent(mUserAgent);
		}			
	}
	
	public static void prepare(Context appContext, String appName)
	{
		if (!mHasPrepared)
		{
			mHasPrepared = true;
			
			// If initialize already ran in this process, the id file exists, so the same uid is
			// read back and mIsFirstRun is set to false.
			handleUid();			
			
			mUserAgent = "Velvaro-Embed/3.0 (" + mUid + ") android vc" + getPackageVersion() + " (" + Build.VERSION.RELEASE + "; " + Build.MANUFACTURER + " " + Build.MODEL + ")";
			
			Download.setUserAgent(mUserAgent);
			
			getUIPackagesDirectory();
			
			// toString gives the full locale and getLanguage only the language, both lower-cased,
			// so a United States English locale yields "en_us" and "en".
			String localeStr = appContext.getResources().getConfiguration().locale.toString().toLowerCase();
			String langStr = appContext.getResources().getConfiguration().locale.getLanguage().toLowerCase();
						
			initWithoutContext(getUIPackagesDirectory(), getUIPackagesDirectory(), appName, mUid, localeStr, langStr);
		}
	}
	
	public static String getPackageVersion() {
		assert(mContext != null);		
		String ret = "";
		try {
			// Returns an empty string when the package is not found; the assert checks nothing
			// unless assertions are enabled.
			ret = Integer.toString(mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), android.content.pm.PackageManager.GET_META_DATA).versionCode);
		} catch (android.content.pm.PackageManager.NameNotFoundException e) {
		}
		return ret;
	}
	
	public static String getPackageVersionName() {
		assert(mContext != null);		
		String ret = "";
		try {
			ret = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), android.content.pm.PackageManager.GET_META_DATA).versionName;
		} catch (android.content.pm.PackageManager.NameNotFoundException e) {
		}
		return ret;
	}
	
	private static void installBasePackages()
	{
		// Each install has its own try, so a failure with the first package still lets the second
		// install; this PackageManager is the class in this package, not Android's.
		try {
			PackageManager.installPackage(mContext, "primitives.mp3", "primitives");
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		try {
			PackageManager.installPackage(mContext, "ui.mp3", "ui");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private static void loadLibraries()
	{
		// The shared C++ runtime loads ahead of the engine library.
		System.loadLibrary("stlport_shared");
		System.loadLibrary("scenegraph");
		
		// The three Eclair API levels get the eclair glue library; every other level gets the
		// froyo one.
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.ECLAIR_MR1 ||  Build.VERSION.SDK_INT == Build.VERSION_CODES.ECLAIR || Build.VERSION.SDK_INT == Build.VERSION_CODES.ECLAIR_0_1)
			System.loadLibrary("scenegraph_glue_eclair");
		else
			System.loadLibrary("scenegraph_glue_froyo");
	}
	
	public static boolean isFirstRun()
	{
		return mIsFirstRun;
	}
	
	public static void setIsFirstRun(boolean to)
	{
		mIsFirstRun = to;
	}
	
	private static void handleUid()
	{
		// The uid lives in a file named id2 in the files directory, as a single line.
		File f = new File(getUIPackagesDirectory() + "/id2");
		
		if (f.exists())
		{
			mIsFirstRun = false;
			
			try {
				BufferedReader br = new BufferedReader(new FileReader(f));
			
				// Only the first line is read; after a read error mUid keeps whatever value it
				// had.
				mUid = br.readLine();
				
				br.close();				
			} catch (IOException e) {
			}
		}
		else
		{
			// New uids are written in base 16; a negative value keeps a leading minus sign.
			mUid = Long.toString(generateUid(), 16);
			mIsFirstRun = true;
			
			try {
				BufferedWriter bw = new BufferedWriter(new FileWriter(f));
				
				try {
					bw.write(mUid);
					
					bw.flush();
				} finally {
					bw.close();
				}
			} catch (IOException e) {
			}			
		}						
	}
	
	public static int getSceneGraphApiVersion()
	{
		return nativeGetSceneGraphApiVersion();
	}
	
	private static long generateUid() {
		long hpart = SystemClock.elapsedRealtime();
		long lpart = System.currentTimeMillis();
		
		// Elapsed time is shifted into the upper 32 bits and wall-clock time added: 1000 ms
		// elapsed and 500 ms wall clock give 1000*4294967296+500 = 4294967296500.
		return (hpart << 32) + lpart;
	}
	
    private static native void initWithoutContext(String currentPackagePath, String packagesPath, String appName, String uid, String locale, String language);
        
    private static native int nativeGetSceneGraphApiVersion();
}
