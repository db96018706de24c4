package com.talnelix;

import android.content.Context;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Installs content packages from the app's assets. A package is a zip stored under a .mp3 name, so
 * that it stays uncompressed in the apk. It is unpacked into a folder named by its key under
 * SceneGraph.getUIPackagesDirectory(), with the installed version in the file "version" there.
 */
public class PackageManager {

	/** Installs the package at version 0: only when it is not installed yet. */
	public static void installPackage(Context context, String assetName, String key) throws IOException
	{
		installPackage(context, assetName, key, 0);
	}
	
	/** Leaves a package installed at this version or a newer one as it is, replaces an older one. */
	public static void installPackage(Context context, String assetName, String key, int version) throws IOException
	{
		File dir = new File(SceneGraph.getUIPackagesDirectory(), key);
		File versionFile = new File(dir, "version");
		
		if (versionFile.exists())
		{
			BufferedReader br = new BufferedReader(new FileReader(versionFile));
			String installed = br.readLine();
			br.close();
			
			if (installed != null && Integer.parseInt(installed.trim()) >= version)
				return;
		}
		
		// Throws for a missing asset before the installed package is touched.
		ZipInputStream zip = new ZipInputStream(context.getAssets().open(assetName));
		try {
			delete(dir);
			
			int entries = 0;
			byte[] buffer = new byte[8192];
			for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry(), entries++)
			{
				File f = new File(dir, entry.getName());
				if (entry.isDirectory())
				{
					f.mkdirs();
					continue;
				}
				f.getParentFile().mkdirs();
				FileOutputStream fos = new FileOutputStream(f);
				try {
					for (int n = zip.read(buffer); n > 0; n = zip.read(buffer))
						fos.write(buffer, 0, n);
				} finally {
					fos.close();
				}
			}
			
			if (entries == 0)
				throw new IOException("No package in asset " + assetName);
		} finally {
			zip.close();
		}
		
		BufferedWriter bw = new BufferedWriter(new FileWriter(versionFile));
		try {
			bw.write(Integer.toString(version));
		} finally {
			bw.close();
		}
	}
	
	private static void delete(File f)
	{
		File[] children = f.listFiles();
		if (children != null)
			for (File child : children)
				delete(child);
		f.delete();
	}
}
