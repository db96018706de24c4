/*
 * Starts a native scene module once the activity finishes creating, passing the UI packages
 * directory as both search and unzip paths, plus the launching intent's content key.
 */
package com.talnelix.embed;

import com.talnelix.AndroidSceneGraph.SceneGraph;
import com.velvaro.VelvaroEmbed;

public class EmbedActivity extends SceneGraph
{
	@Override
	public void onCreateComplete()
	{
		// Null when the launching intent lacks this extra; it is passed on unchanged.
		String strContentKey = getIntent().getStringExtra(VelvaroEmbed.CONTENT_KEY);
		
		nativeConstructModule(			
			com.talnelix.SceneGraph.getUIPackagesDirectory(),
			com.talnelix.SceneGraph.getUIPackagesDirectory(), strContentKey);
	}
	
	private static native void nativeConstructModule(String strPackageSearchPath, String strAndroidDataPackageUnzip, String strDefaultContentKey);
}
