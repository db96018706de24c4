package com.velvaro.onedirection;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;

import com.velvaro.VelvaroEmbed;

public class OneDirection extends Activity implements View.OnClickListener
{

	private ImageButton 	mStart	 					= null;
	private View			mPleaseWaitLayout			= null;
	private View			mPleaseWaitText				= null;
	
	private Handler			mStartHandler				= new Handler();
	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.activity_one_direction);
        
        mStart = (ImageButton)findViewById(R.id.startButton);
        mStart.setOnClickListener(this);
        mPleaseWaitLayout 	= findViewById(R.id.pleaseWaitLayout);
        mPleaseWaitText     = findViewById(R.id.pleaseWaitText);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_one_direction, menu);
        return true;
    }
    
    private void startVelvaro()
    {
    	Intent i = new Intent(this, VelvaroEmbed.getClassForIntent());
		i.putExtra(VelvaroEmbed.CONTENT_KEY, "onedirection");
		startActivity(i);
    }

	@Override
	public void onClick(View aView) 
	{
		// Detect the start button being clicked.
		if (aView.getId()==R.id.startButton)
		{
			// Stays disabled until onResume, so repeated taps cannot start a second preload
			// thread.
			mStart.setEnabled(false);
			mPleaseWaitLayout.setVisibility(View.VISIBLE);
			
			// Go and preload the app
			Thread t = new Thread(new Runnable()
			{
				public void run()
				{
					// Blocks this worker thread until the install returns; the key must match the
					// one startVelvaro sends.
					VelvaroEmbed.preloadContent(OneDirection.this, "onedirection.mp3", "onedirection", 2);			
					
					// back to UI
					runOnUiThread(new Runnable()
					{
						public void run()
						{
							// The launch waits for preloadContent to return, whether or not the
							// install succeeded.
							startVelvaro();
						}
					});
				}
			});
			
			t.start();
			
			// wait for 500ms before showing the "please wait text"
			mStartHandler.postDelayed(new Runnable()
			{
				public void run()
				{
					// After the 500 ms delay, the text is added to the layout that was already
					// shown on the click.
					mPleaseWaitText.setVisibility(View.VISIBLE);
				}
			}, 500);
		}
	}
	
	@Override
	protected void onResume()
	{
		// Reset the UI properly
		mPleaseWaitLayout.setVisibility(View.GONE);
		mPleaseWaitText.setVisibility(View.INVISIBLE);
		mStart.setEnabled(true);
		
		super.onResume();
	}
}
