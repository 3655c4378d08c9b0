/*
 * Shows a full-screen camera preview with a start/stop button and records one video to a file.
 * onCreate builds the views; surfaceCreated opens the camera and starts the preview, and stores
 * the chosen preview size in sData. The first button press unlocks the camera and has initRecord
 * configure and start a MediaRecorder. A second press or the back key tears down the recorder and
 * the camera and then dismisses. surfaceDestroyed repeats that teardown, and the screen brightness
 * raised with the preview is restored in both paths.
 */
package com.brimemex.lingxiao.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.brimemex.lingxiao.MainActivity;
import com.brimemex.lingxiao.common.BrightManager;

import java.io.IOException;
import java.io.Serializable;

public class RecordVideoDialog extends Dialog implements SurfaceHolder.Callback,
View.OnClickListener {
	private Context mcontext;
	/**
	 * Joined to mName with no separator in setOutputFile, so it must end with one itself.
	 */
	private String mPath; 
	private String mName; 
	
	private SurfaceView surfaceview;		
	private SurfaceHolder surfaceHolder;	
	private MediaRecorder mediarecorder;	
	private Camera mCamera;	

	private static final int CAMERA_ID=0;	

	private Button startBtn;
	private Button timeText;
	private Handler handler;
	private boolean mIsSurfaceCreated = false;

	private int count=0;
	/**
	 * Set by the first button press, so every later press takes the stop-and-dismiss branch, even
	 * if starting failed.
	 */
	private boolean click = false;

	/**
	 * Recording settings; startPreview overwrites WIDTH and HEIGHT with the preview size it
	 * picked, and initRecord reads them.
	 */
	SetData sData;

	public final int ENDING = 1;


	private MainActivity mMainActivity = null;


	/**
	 * The context must be an Activity, because RefreshCamera casts it to one to read the display
	 * rotation.
	 */
	public RecordVideoDialog(Context context, String path, String name, MainActivity mainActivity) {
		super(context);


		mcontext = context;
		mPath = path;  
		mName = name; 
		mMainActivity = mainActivity;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();


	}

	private void init(){

		// The surface view is added first, so the button and time label are drawn on top of the
		// preview.
		RelativeLayout mainlayout = new RelativeLayout(mcontext);


		timeText = new Button(mcontext);
		RelativeLayout.LayoutParams timeTextParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		timeTextParam.addRule(RelativeLayout.ALIGN_PARENT_TOP); 
        timeTextParam.addRule(RelativeLayout.CENTER_HORIZONTAL); 

		timeText.setLayoutParams(timeTextParam);
		timeText.setGravity(Gravity.BOTTOM);
		timeText.setText("00:00");

		startBtn = new Button(mcontext);
		RelativeLayout.LayoutParams startBtnParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		startBtnParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT); 
		startBtnParam.addRule(RelativeLayout.CENTER_VERTICAL); 

		startBtn.setLayoutParams(startBtnParam);

		startBtn.setGravity(Gravity.BOTTOM);
		startBtn.setOnClickListener(this);
		// The drawable is looked up by name at run time; a missing name yields id 0, which leaves
		// the button without a background.
		int resID = mcontext.getResources().getIdentifier("video_start", "drawable", mcontext.getPackageName());
		startBtn.setBackgroundResource(resID);


		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		surfaceview = new SurfaceView(mcontext);
		surfaceview.setLayoutParams(layoutParams);
		surfaceview.getHolder().addCallback(this);


		sData = new SetData();
		// 800x480 is an upper bound for the preview size search; FREQUENCY 15 gives a bit rate of
		// 15*64*1024 = 983040, and TIME caps recording at 30000 ms.
		sData.WIDTH = 800;
		sData.HEIGHT = 480;
		sData.FPS = 15;
		sData.FORMAT = MediaRecorder.OutputFormat.MPEG_4;
		sData.HIGHDEFINE = false;
		sData.FREQUENCY = 15;
		sData.VC = MediaRecorder.VideoEncoder.H264;
		sData.AC = MediaRecorder.AudioEncoder.DEFAULT;
		sData.TIME = 30000;  //30s

		mainlayout.addView(surfaceview);

		mainlayout.addView(startBtn);

		mainlayout.addView(timeText);
		setContentView(mainlayout);
	}



	public void initRecord(int WIDTH,int HEIGHT){  //录像参数设置

		mediarecorder=new MediaRecorder();
		// The camera must already be unlocked, which onClick does, before the recorder can take it
		// over.
		mediarecorder.setCamera(mCamera);
		mediarecorder.reset();

		// 这两项需要放在setOutputFormat之前
		mediarecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mediarecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
		if(sData.HIGHDEFINE){  
			CamcorderProfile mProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
			// The profile sets output format and encoders itself; the later setVideoSize still
			// replaces its frame size with the preview size.
			mediarecorder.setProfile(mProfile);
		}else{
			// Set output file format
			mediarecorder.setOutputFormat(sData.FORMAT);
			// 这两项需要放在setOutputFormat之后
			mediarecorder.setAudioEncoder(sData.AC);
			mediarecorder.setVideoEncoder(sData.VC);
		}
		mediarecorder.setVideoSize(WIDTH, HEIGHT);
		mediarecorder.setVideoEncodingBitRate(sData.FREQUENCY*64*1024);
		mediarecorder.setMaxDuration(sData.TIME);
		mediarecorder.setOutputFile(mPath+mName);
		mediarecorder.setPreviewDisplay(surfaceHolder.getSurface());
		try {
			mediarecorder.prepare();
			// On failure the recorder is released and set to null, so stopPreview and
			// surfaceDestroyed skip it.
			mediarecorder.start();

			int resID = mcontext.getResources().getIdentifier("video_ending", "drawable", mcontext.getPackageName());
			startBtn.setBackgroundResource(resID);

			showGuideView();

		} catch (IllegalStateException e) {
			e.printStackTrace();
			mediarecorder.release();
			mediarecorder = null;
		} catch (IOException e) {
			e.printStackTrace();
			mediarecorder.release();
			mediarecorder = null;
		}
	}


	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of a held key acts; the recorder and camera are freed before the
		// dialog goes away.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			stopPreview();
			this.dismiss();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// Only the holder is refreshed; the preview is not restarted for the new size.
		surfaceHolder = holder;

	}

	public void surfaceCreated(SurfaceHolder holder) {
		Log.i("appdev","surfaceCreated");
		surfaceHolder = holder;
		mIsSurfaceCreated = true;
		// The camera opens only once the surface exists, because setPreviewDisplay needs the
		// holder.
		startPreview();
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceview = null;
		surfaceHolder = null;
		if (mediarecorder != null) {
			try {
				// stop throws RuntimeException when no data was recorded yet; catching it keeps
				// release reachable.
				mediarecorder.stop();
			} catch (RuntimeException e) {
				Log.i("appdev",e.toString());
			}
			mediarecorder.release();
		}
		mediarecorder = null;
		mIsSurfaceCreated = false;
		// After stopPreview has run, both fields are already null here, so nothing is released
		// twice.
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			Log.i("appdev","mCamera != null");
		}
		
		BrightManager.GetInstance().BrightnessRecover();
	}

	private void startPreview() {
		try {
			mCamera = Camera.open(CAMERA_ID);
		} catch (RuntimeException e) {
			Log.i("appdev",e.toString());
			// Drops a camera that an earlier surfaceDestroyed released.
			mCamera = null;
			// Without a camera there is nothing to show, so the dialog closes at once.
			end();
			return;
		}
		Parameters parameters = mCamera.getParameters();
		// If no supported size fits within 800x480, sData keeps its values and the camera keeps
		// its default preview size.
		Size size = getBestPreviewSize(sData.WIDTH, sData.HEIGHT,parameters);
		if (size != null) {
			sData.WIDTH = size.width;
			sData.HEIGHT = size.height;
			parameters.setPreviewSize(size.width, size.height);
		}
		parameters.setFocusMode(Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);  
		parameters.setPreviewFrameRate(sData.FPS);

		// The display orientation is set before the parameters are applied and the preview starts.
		RefreshCamera();  //竖屏解决摄像头和平时看到的方向不一致问题

		mCamera.setParameters(parameters);
		try {
			mCamera.setPreviewDisplay(surfaceHolder);
		} catch (Exception e) {
		}
		mCamera.startPreview();
		
		// Brightness is raised for the preview and put back in stopPreview and surfaceDestroyed.
		BrightManager.GetInstance().BrightnessSetValue(1.0f, true);
	}
	
	
	public void RefreshCamera(){
		if(mCamera==null){
			return ;
		}
		int displayRotation = (((Activity) mcontext)
				.getWindowManager().getDefaultDisplay().getRotation());
		// Maps the screen rotation to a preview rotation: ROTATION_0 gets 90 degrees, ROTATION_90
		// gets 0, and the other two get 270 and 180; any other value leaves the orientation
		// unchanged.
		switch (displayRotation) {
		case Surface.ROTATION_0:
			mCamera.setDisplayOrientation(90);
			break;
		case Surface.ROTATION_90:
			mCamera.setDisplayOrientation(0);
			break;
		case Surface.ROTATION_180:
			mCamera.setDisplayOrientation(270);
			break;
		case Surface.ROTATION_270:
			mCamera.setDisplayOrientation(180);
			break;
		}
	}

	private void stopPreview() {
		// The recorder is stopped before the camera, because it records from that camera.
		if (mediarecorder != null) {
			try {
				mediarecorder.stop();
			} catch (RuntimeException e) {
				Log.i("appdev",e.toString());
			}
			mediarecorder.release();
			mediarecorder = null;
		}
		if (mCamera != null) {
			try {
				mCamera.setPreviewDisplay(null);
			} catch (Exception e) {

			}
			mCamera.stopPreview();
			mCamera.setPreviewCallback(null);
			mCamera.release();
			// Nulling both handles lets a second call, such as a later surfaceDestroyed, skip this
			// cleanup.
			mCamera = null;
		}
		BrightManager.GetInstance().BrightnessRecover();
	}

	/**
	 * Keeps the largest-area supported size no larger than the bounds in either dimension. With
	 * bounds 800x480 and sizes 1280x720, 800x480 and 640x480, 1280x720 is rejected, and 800x480
	 * (area 384000) beats 640x480 (307200). Returns null when nothing fits.
	 */
	private Size getBestPreviewSize(int width, int height, Parameters parameters) {
		Size result = null;
		for (Size size : parameters.getSupportedPreviewSizes()) {
			if (size.width <= width && size.height <= height) {
				if (result == null) {
					result = size;
				} else {
					int resultArea = result.width * result.height;
					int newArea = size.width * size.height;
					if (newArea > resultArea)
						result = size;
				}
			}
		}
		return result;
	}


	private void end(){
		this.dismiss();
	}

	public void onClick(View v) {
		if (v == startBtn) {
			if(!click){
				click = true;

				if (count<1){
					// The camera is unlocked only here, just before initRecord hands it to the
					// recorder.
					mCamera.unlock();
					try {
						Log.i("appdev","initRecord");
						initRecord(sData.WIDTH,sData.HEIGHT);
					} catch (RuntimeException e) {
						// Any RuntimeException from setting up the recorder releases it and tries
						// once more; a second failure leaves mediarecorder null.
						mediarecorder.release();
						try {
							initRecord(sData.WIDTH,sData.HEIGHT);
						} catch (RuntimeException e2) {
							Log.i("appdev",e2.toString());
							mediarecorder.release();
							mediarecorder = null;
						}
					}
				}
			}else{
				Log.i("appdev","stopPreview");
				stopPreview();
				end();

			}


		}	
	}


	/**
	 * Plain holder for the recording settings; FORMAT, VC and AC take MediaRecorder constants, and
	 * TIME is in milliseconds.
	 */
	public class SetData implements Serializable{
		private static final long serialVersionUID = 1L;
		public int WIDTH;
		public int HEIGHT;
		public int FPS;
		public int FORMAT;
		public boolean HIGHDEFINE;
		public int FREQUENCY;
		public int VC;
		public int AC;
		public int TIME;
	}


	private void showGuideView(){




	}


}
