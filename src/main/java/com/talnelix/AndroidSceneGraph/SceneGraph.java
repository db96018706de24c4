/*
 * Hosts the native scene-graph engine in a full-screen activity and lets it open links, play
 * videos and share GIFs and snapshots. onCreate runs the engine's one-time setup and its native
 * create step, then stacks a 1x1 camera preview surface under the MySurface renderer in a
 * FrameLayout. launchUrl routes engine requests by type to a VIEW intent, in-place video, or
 * closing the package. While a video plays, mViewingVideo stops the lifecycle methods from pausing
 * or resuming the renderer, and back ends the video instead of leaving the activity. Snapshot
 * pixels arrive as RGBA bytes and are rotated into a JPEG before being handed to a share screen.
 */
package com.talnelix.AndroidSceneGraph;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.talnelix.GifShareActivity;
import com.talnelix.MySurface;
import com.talnelix.SnapshotShareActivity;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/*
 * An activity hosting the Scene Graph engine.
 * 
 * It creates the rendering surface and a camera preview surface, plays videos in place,
 * and hands GIFs and snapshots to sharing activities.
 */

public abstract class SceneGraph extends Activity implements MediaPlayer.OnPreparedListener {
	
		private FrameLayout mLayout = null;
	    private MySurface mSurf = null;
	    private VideoView mVideoView = null;
	    private SurfaceView mCameraPreview = null;
	    
	    /**
	     * True from doStartVideo until endVideo; it makes back stop the video and keeps onPause
	     * and onResume away from the paused renderer.
	     */
	    private boolean mViewingVideo = false;
	    
	    public static final String EXTRA_PACKAGES_DIRECTORY = "packagesdirectory";
	    public static final String EXTRA_PACKAGE_NAME = "packagename";
	    
	    /**
	     * Runs from onCreate after the static initialize has loaded the native libraries, which
	     * this native call needs.
	     */
	    public void constructController() { nativeConstructStandardController(); }
	    
        @Override
        public void onCreate(Bundle savedInstanceState) {	
        	super.onCreate(savedInstanceState);
    		
        	// The static initialize and prepare each do their work only once per process, so a
        	// recreated activity skips them; nativeOnCreate still runs every time.
        	com.talnelix.SceneGraph.initialize(this.getApplicationContext(), "Velvaro");    
        	
        	constructController();
        		
    		com.talnelix.SceneGraph.prepare(this.getApplicationContext(), "Velvaro");
    		
    		nativeOnCreate();

            // Android requires window features to be requested before setContentView.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            
            // Go fullscreen
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
            
            // Tell android that we mean to use its standard music controls
            setVolumeControlStream(AudioManager.STREAM_MUSIC);	           
            
            // Layout holding a 1x1 camera preview surface and the rendering surface
            mLayout = new FrameLayout(this);            
            mCameraPreview = new SurfaceView(this);
            mCameraPreview.setLayoutParams(new ViewGroup.
            		LayoutParams(1,1));
            // The preview is added before the renderer, and FrameLayout draws later children on
            // top, so the renderer covers it; MySurface is given the preview surface to work with.
            mLayout.addView(mCameraPreview);
                                    
            if (mSurf == null) mSurf = new MySurface(this, mCameraPreview);                        
            mLayout.addView(mSurf);                       
                        
            setContentView(mLayout, new ViewGroup.
            		LayoutParams(
            				ViewGroup.LayoutParams.FILL_PARENT,
            				ViewGroup.LayoutParams.FILL_PARENT)); 
            
            // Subclass hook, called last, once the content view is in place.
            onCreateComplete();
        } 
        
    	public abstract void onCreateComplete();        
    	
    	@Override
    	public void onBackPressed() {
    		super.onBackPressed();    		
    	}
    	
    	/**
    	 * Frees the engine's native resources; launchUrl calls it just before finish when the
    	 * package is closed.
    	 */
    	public void closePackage() { nativeClearResources(); }
    	
    	// Respond to link requests
    	public void launchUrl(int requestType, String url) {    
    		// Types 1 and 4 both open url with a VIEW intent. Any other type is ignored.
    		switch (requestType)
    		{
    		case 1:      			
    			// Open the url with a VIEW intent
    			Intent i = new Intent();
                i.setAction(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                try {
                	// With no app able to handle the URL, the exception is only printed, so the
                	// activity does not crash.
                	startActivity(i);
                } catch (ActivityNotFoundException e) {
                	e.printStackTrace();
                }
                break;

    		case 2:
    			// Request for a video
    			launchVideo(url);                
                break;
                
    		case 3:
    			// Request to close package
    			if (url.startsWith("closepackage"))
    			{    				
    				closePackage();
    				finish();    				
    			}
    			break;
    		case 4:
    			// Open the url with a VIEW intent
    			Intent emailIntent = new Intent();
                emailIntent.setAction(Intent.ACTION_VIEW);
                emailIntent.setData(Uri.parse(url));
                try {
                	startActivity(emailIntent);
                } catch (ActivityNotFoundException e) {
                	e.printStackTrace();
                }
                break;
    		}            
        }    	
    	
    	// Hands a recorded GIF to GifShareActivity
    		public void saveGif(String gifdata, int width, int height, int totalframes, int[] frametimes, String subject, String message, boolean facebookEnabled) {
    		// Create an intent to GifShareActivity, where the user may select a sharing location
    		Intent loadMenu = new Intent(this, GifShareActivity.class);

    		// Pass to that intent all relevant data
    		loadMenu.putExtra("gifdata", gifdata);
    		// Nothing is written to disk here; the encoded GIF data, size, frame count and
    		// per-frame times go as extras, and the share screen reads them under these keys.
    		loadMenu.putExtra("width", width);
    		loadMenu.putExtra("height", height);
    		loadMenu.putExtra("totalframes", totalframes);
    		loadMenu.putExtra("frametimes", frametimes);
    		loadMenu.putExtra("subject", subject);
    		loadMenu.putExtra("message", message);
    		// The social flag travels under the key "socialenabled".
    		loadMenu.putExtra("socialenabled", facebookEnabled);
    		
    		// And launch
    		startActivity(loadMenu);    		
    	}
    	
    	// Saves a snapshot as a JPEG and hands it to SnapshotShareActivity
    	public void saveSnapshot(byte[] imgdata, int width, int height, int xAxis, String subject, String message, boolean facebookEnabled) {

    		// Rearrange a byte array of RGBA data from the frame buffer into a correctly rotated Android bitmap
    		Bitmap myBitmap;
    		// imgdata must hold at least width*height*4 bytes, one RGBA group per pixel in
    		// row-major order, or the loops below index past its end.
    		int[] newData = new int[width*height];

    		Log.w("ASG", "Data size: " + imgdata.length);
    		
    		if (xAxis == 1)
    		{
    			// X perpendicular to Y (0, -1)
    			for (int x=0; x<width; x++)
    				for (int y=0; y<height; y++)
    				{
    					int offset = (y*width + x) * 4;
    					// Quarter turn: source (x,y) goes to row x, column height-1-y of a bitmap
    					// height wide and width tall; with width 4 and height 3, pixel (0,0) lands
    					// at index 2, the top-right corner.
    					newData[ (x*height) + height -y-1] = ((imgdata[offset + 0] & 0xff) << 16)
    							| ((imgdata[offset + 1] & 0xff) << 8)
    							| (imgdata[offset + 2] & 0xff)
    							| 0xff000000;
    				}
    			myBitmap = Bitmap.createBitmap(newData, height, width, Bitmap.Config.ARGB_8888);
    		}
    		else if (xAxis == 2)
    		{
    			// Y perpendicular to X (-1, 0)	

    			for (int x=0; x<width; x++)
    				for (int y=0; y<height; y++)
    				{
    					int offset = (y*width + x) * 4;	   			
    					// Half turn: with width 4 and height 3, pixel (0,0) lands at index 2*4+3 =
    					// 11, the last pixel, and the size stays width by height.
    					newData[((height-1-y) * width) + (width-1-x)] = ((imgdata[offset] & 0xff) << 16)
    							| ((imgdata[offset + 1] & 0xff) << 8)
    							| (imgdata[offset + 2] & 0xff)
    							| 0xff000000;
    				}
    			myBitmap = Bitmap.createBitmap(newData, width, height, Bitmap.Config.ARGB_8888);

    		}
    		else if (xAxis == 3)	
    		{    			
    			// -X perpendicular to Y (0, 1)
    			for (int x=0; x<width; x++)
    				for (int y=0; y<height; y++)
    				{
    					int offset = (y*width + x) * 4;
    					// Quarter turn the other way: source (x,y) goes to row width-1-x, column
    					// y; with width 4 and height 3, pixel (0,0) lands at index 3*3 = 9, the
    					// bottom-left corner.
    					newData[ ((width - 1 - x) * height) +y] = ((imgdata[offset + 0] & 0xff) << 16)
    							| ((imgdata[offset + 1] & 0xff) << 8)
    							| (imgdata[offset + 2] & 0xff)
    							| 0xff000000;
    				}
    			myBitmap = Bitmap.createBitmap(newData, height, width, Bitmap.Config.ARGB_8888);     

    		}   	
    		else 
    		{
    			// Standard orientation - as received
    			for (int x=0; x<width; x++)
    				for (int y=0; y<height; y++)
    				{
    					int offset = (y*width + x) * 4;
    					// offset/4 is y*width+x, so pixels keep their place; in every branch R, G
    					// and B are packed into an ARGB int with alpha forced opaque and the
    					// fourth byte ignored.
    					newData[offset/4] = ((imgdata[offset + 0] & 0xff) << 16)
    							| ((imgdata[offset + 1] & 0xff) << 8)
    							| (imgdata[offset + 2] & 0xff)
    							| 0xff000000;
    				}	
    			myBitmap = Bitmap.createBitmap(newData, width, height, Bitmap.Config.ARGB_8888);   
    		}   				
    		// Save the bitmap to disk
    		try {
    			// Names look like "Velvaro-Snapshot-ddMMyy-hhmmss-SSS.jpg" on external storage,
    			// with hh on a 12-hour clock.
    			SimpleDateFormat sdf = new SimpleDateFormat("ddMMyy-hhmmss-SSS");
    			String filename = Environment.getExternalStorageDirectory().getAbsoluteFile() + "/Velvaro-Snapshot-" + sdf.format(new Date()) + ".jpg";

    			// Save file to disk
    			FileOutputStream fos = new FileOutputStream(filename);

    			// Compress with 80% quality
    			try {
    				myBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
    				fos.flush();
    			} finally {
    				// Closing in finally releases the file even when compress throws.
    				fos.close();
    			}

    			// Create an intent to SnapshotShareActivity, where the user may select a sharing location
    			Intent loadMenu = new Intent(this, SnapshotShareActivity.class);

    			// Pass to that intent all relevant data
    			loadMenu.putExtra("snapshotfilename", filename);	
    			// The share screen starts only after the file is written; if opening or writing
    			// fails, the exception is printed and no share screen opens.
    			loadMenu.putExtra("subject", subject);
    			loadMenu.putExtra("message", message);
    			loadMenu.putExtra("socialenabled", facebookEnabled);

    			// And launch
    			startActivity(loadMenu);  

    		} catch (FileNotFoundException e) {
    			e.printStackTrace();
    		} catch (IOException e) {
    			e.printStackTrace();
    		}
    		

    	}
    	
    	/**
    	 * Needs a video to be showing, since mVideoView is used without a null check; onKeyDown
    	 * calls it only while mViewingVideo is set. The surface is made visible and the flag
    	 * cleared before the renderer resumes.
    	 */
    	public void endVideo()
    	{
	    		mVideoView.stopPlayback();
	            mLayout.removeView(mVideoView);
	            mSurf.setVisibility(View.VISIBLE);	            
	            mViewingVideo = false;
	            mSurf.onResume();
	            mVideoView = null;    		
    	}
    	
        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
        	
        	boolean bRet = false;        	
        	
        	if (keyCode == KeyEvent.KEYCODE_BACK)
        	{        		
        		if (mViewingVideo)
	        	{
	            	// Key events arrive on the UI thread, where runOnUiThread runs the action at
	            	// once.
	            	runOnUiThread(new Runnable(){					
	    				@Override
	    				public void run() {	    					    						
	    					endVideo();	    				
	            		}					
	            	});    
	            	
	            	// Returning true consumes back, so the activity stays open and only the video
	            	// closes.
	            	bRet = true;
	        	}        			            		       		
	            else
	        	{		        		
	            	bRet = super.onKeyDown(keyCode, event);		            	
	        	}						  
        	}         	
        	else
        		bRet = super.onKeyDown(keyCode, event);

        	return bRet;
        }       
        
        // Start and pause the renderer at the appropriate times
        @Override
         protected void onPause() {
        	// While a video plays the renderer is already paused by doStartVideo, so it is left
        	// alone here and resumed only by endVideo.
        	if (!mViewingVideo) mSurf.onPause();        	
            super.onPause();                      
        }
        
        @Override
        protected void onResume() {              
            super.onResume();                        
              
            if (!mViewingVideo) mSurf.onResume();        	
        }   
        
        // New intents are only logged
        @Override
        protected void onNewIntent(Intent intent) {
            super.onNewIntent(intent);
 
            Log.d("ASG", "ONNEWINTENT");           
        }
        
        private void doStartVideo(String url) {
    		mVideoView = new VideoView(SceneGraph.this);                	            	            	                	                	          	            
            // The listener is set before the URI so onPrepared fires when loading finishes and
            // starts playback.
            mVideoView.setOnPreparedListener(SceneGraph.this);   /* this activity's onPrepared starts playback */
            mSurf.onPause();
            mViewingVideo = true;
            
            // Added last to the FrameLayout, the video view draws above the renderer.
            mLayout.addView(mVideoView); 
            
            mVideoView.setVideoURI(Uri.parse(url));
            mVideoView.setMediaController(new MediaController(SceneGraph.this));
    	}
        
        public void launchVideo(final String url) {        		            		         		        	
            // View changes must happen on the UI thread, and the caller may be on another one.
            runOnUiThread(new Runnable(){					
				@Override
				public void run() {	    					    						
					doStartVideo(url);
    			}					
    		});
    	}
                
    	@Override
    	public void onPrepared(MediaPlayer mp) {  
    		
    		runOnUiThread(new Runnable(){			
				@Override
				public void run() {
					// The renderer is hidden only once the video is ready, so it stays visible
					// while the video loads.
					mSurf.setVisibility(View.INVISIBLE);                            
					mVideoView.start();                            
					
					Log.e("ASG", "Width: " + mVideoView.getWidth() + "x" + mVideoView.getHeight());
					
					// Forces the video view to fill the whole layout.
					mVideoView.layout(0, 0, mLayout.getWidth(), mLayout.getHeight());                            
				}			
			});	  		
    	}
        
        @Override
        protected void onDestroy() {
            super.onDestroy();
                           
            // Native teardown runs after the framework's own onDestroy.
            nativeOnDestroy();
        }
        
        private native void nativeOnCreate();        
        private static native void nativeOnDestroy();
        private static native void nativeConstructStandardController();
        private static native void nativeClearResources();                        
}
