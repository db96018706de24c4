package com.talnelix;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.velvaro.onedirection.R;

import java.io.File;

/**
 * Shows a snapshot that the viewer saved, and lets the user save it to the gallery or share it.
 */
public class SnapshotShareActivity extends Activity implements View.OnClickListener {
	
	private String mFilename = null;
	private String mMimeType = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ersnapshot);
		
		findViewById(R.id.erSaveButton).setOnClickListener(this);
		findViewById(R.id.erShareButton).setOnClickListener(this);
		if (!getIntent().getBooleanExtra("socialenabled", false))
			findViewById(R.id.erShareButton).setVisibility(View.GONE);
		
		onCreateComplete();
	}
	
	protected void onCreateComplete()
	{
		showFile(getIntent().getStringExtra("snapshotfilename"), "image/jpeg");
	}
	
	/** Shows the file, and lets Save and Share act on it. */
	protected void showFile(String filename, String mimeType)
	{
		mFilename = filename;
		mMimeType = mimeType;
		((ImageView)findViewById(R.id.erShareChildView)).setImageBitmap(BitmapFactory.decodeFile(filename));
	}
	
	@Override
	public void onClick(View aView)
	{
		// Save and Share wait until there is a file to act on.
		if (mFilename == null)
			return;
		
		if (aView.getId() == R.id.erSaveButton)
		{
			// Into the gallery
			MediaScannerConnection.scanFile(this, new String[] { mFilename }, new String[] { mMimeType }, null);
			aView.setVisibility(View.GONE);
			findViewById(R.id.erSavedImageView).setVisibility(View.VISIBLE);
		}
		else if (aView.getId() == R.id.erShareButton)
		{
			Intent i = new Intent(Intent.ACTION_SEND);
			i.setType(mMimeType);
			i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(mFilename)));
			i.putExtra(Intent.EXTRA_SUBJECT, getIntent().getStringExtra("subject"));
			i.putExtra(Intent.EXTRA_TEXT, getIntent().getStringExtra("message"));
			startActivity(Intent.createChooser(i, "Share"));
		}
	}
}
