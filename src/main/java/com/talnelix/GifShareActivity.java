package com.talnelix;

import android.os.Environment;
import android.view.View;
import android.widget.ProgressBar;

import com.squareup.gifencoder.GifEncoder;
import com.squareup.gifencoder.ImageOptions;
import com.velvaro.onedirection.R;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Encodes the frames that the viewer recorded into a GIF on external storage, then lets the user
 * save or share it as SnapshotShareActivity does a snapshot.
 * 
 * The file named by gifdata holds totalframes frames, each height rows of width RGBA pixels;
 * frame i shows for frametimes[i] milliseconds.
 */
public class GifShareActivity extends SnapshotShareActivity {
	
	private static final int[] WAIT_VIEWS = { R.id.erSharePleaseWait, R.id.erShareProgressCircle, R.id.erShareProgressBarHolder };
	
	@Override
	protected void onCreateComplete()
	{
		final String gifdata = getIntent().getStringExtra("gifdata");
		final int width = getIntent().getIntExtra("width", 0);
		final int height = getIntent().getIntExtra("height", 0);
		final int totalframes = getIntent().getIntExtra("totalframes", 0);
		final int[] frametimes = getIntent().getIntArrayExtra("frametimes");
		final ProgressBar progress = (ProgressBar)findViewById(R.id.erShareProgressBar);
		
		setWaitVisibility(View.VISIBLE);
		progress.setMax(totalframes);
		
		new Thread(new Runnable()
		{
			public void run()
			{
				// Named as snapshots are, with hh on a 12-hour clock.
				SimpleDateFormat sdf = new SimpleDateFormat("ddMMyy-hhmmss-SSS");
				final String filename = Environment.getExternalStorageDirectory().getAbsoluteFile() + "/Velvaro-Gif-" + sdf.format(new Date()) + ".gif";
				
				try (DataInputStream in = new DataInputStream(new FileInputStream(gifdata));
						FileOutputStream fos = new FileOutputStream(filename)) {
					GifEncoder encoder = new GifEncoder(fos, width, height, 0);
					byte[] frame = new byte[width*height*4];
					int[] rgb = new int[width*height];
					
					for (int i=0; i<totalframes; i++)
					{
						in.readFully(frame);
						// RGBA to RGB; alpha is dropped
						for (int p=0; p<rgb.length; p++)
							rgb[p] = ((frame[p*4] & 0xff) << 16) | ((frame[p*4 + 1] & 0xff) << 8) | (frame[p*4 + 2] & 0xff);
						encoder.addImage(rgb, width, new ImageOptions().setDelay(frametimes[i], TimeUnit.MILLISECONDS));
						progress.setProgress(i + 1);
					}
					encoder.finishEncoding();
				} catch (IOException e) {
					// The frames can't be read or the GIF can't be written: nothing to show.
					e.printStackTrace();
					finish();
					return;
				}
				
				runOnUiThread(new Runnable()
				{
					public void run()
					{
						setWaitVisibility(View.GONE);
						showFile(filename, "image/gif");
					}
				});
			}
		}).start();
	}
	
	private void setWaitVisibility(int visibility)
	{
		for (int id : WAIT_VIEWS)
			findViewById(id).setVisibility(visibility);
	}
}
