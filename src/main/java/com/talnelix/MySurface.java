package com.talnelix;

import android.content.Context;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.view.SurfaceView;

import java.io.IOException;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The rendering surface of the Scene Graph engine. Its renderer hands the engine surface creation,
 * size changes and each frame. While it is resumed, the device camera previews on the surface it
 * is given, and each preview frame goes to the engine.
 */
public class MySurface extends GLSurfaceView implements GLSurfaceView.Renderer, Camera.PreviewCallback {
	
	private SurfaceView mCameraPreview = null;
	private Camera mCamera = null;
	private Camera.Size mPreviewSize = null;
	
	public MySurface(Context context, SurfaceView cameraPreview)
	{
		super(context);
		
		mCameraPreview = cameraPreview;
		setRenderer(this);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		mCamera = Camera.open();
		// Read once here: getParameters builds a new parameter map on each call.
		mPreviewSize = mCamera.getParameters().getPreviewSize();
		try {
			mCamera.setPreviewDisplay(mCameraPreview.getHolder());
		} catch (IOException e) {
			e.printStackTrace();
		}
		mCamera.setPreviewCallback(this);
		mCamera.startPreview();
	}
	
	@Override
	public void onPause()
	{
		if (mCamera != null)
		{
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
		
		super.onPause();
	}
	
	@Override
	public void onPreviewFrame(byte[] data, Camera camera)
	{
		nativeOnPreviewFrame(data, mPreviewSize.width, mPreviewSize.height);
	}
	
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) { nativeOnSurfaceCreated(); }
	
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) { nativeOnSurfaceChanged(width, height); }
	
	@Override
	public void onDrawFrame(GL10 gl) { nativeOnDrawFrame(); }
	
	private static native void nativeOnSurfaceCreated();
	private static native void nativeOnSurfaceChanged(int width, int height);
	private static native void nativeOnDrawFrame();
	private static native void nativeOnPreviewFrame(byte[] data, int width, int height);
}
