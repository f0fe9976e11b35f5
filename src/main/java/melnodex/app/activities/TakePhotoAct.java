/*
 * Runs a portrait camera preview on a SurfaceView and saves each shot as a JPEG named by timestamp
 * in the root of external storage. The surface callback owns the camera: surfaceCreated opens it,
 * surfaceChanged configures it, starts the preview and runs one autofocus pass, and
 * surfaceDestroyed stops and releases it. takePic is reached from the shoot button or from the
 * camera and search keys, and the takingPicture flag guards it. pictureCallback passes the bytes
 * to SavePictureTask, which writes them in the background, then restarts the preview and clears
 * the flag.
 */
package melnodex.app.activities;

import android.content.pm.ActivityInfo;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;

import melnodex.app.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

public class TakePhotoAct extends CustomerBaseAct{
	private static final String TAG = "TakePhotoAct";
		private SurfaceHolder surfaceHolder;
		private SurfaceView surfaceView;
		private Camera camera;
		private Button shoot;
		private File picture;
		/**
		 * Set from the moment takePicture is called until the JPEG callback arrives, so a second
		 * capture cannot start in between; surfaceCreated also resets it.
		 */
		private boolean takingPicture;
		
		Camera.PictureCallback pictureCallback = new Camera.PictureCallback(){

			public void onPictureTaken(byte[] data, Camera camera) {
				SavePictureTask spt = new SavePictureTask();
				// The file write runs on a background thread while the preview restarts at once,
				// so another shot can begin before the previous file is finished.
				spt.execute(data);
				camera.startPreview();
				takingPicture = false;
			}
		};
		
		class SavePictureTask extends AsyncTask<byte[], String, String>{

			@Override
			protected String doInBackground(byte[]... params) {
				// The kk pattern gives the hour as 1 to 24, which produces a 14-digit name plus
				// .jpg. Two shots taken within the same second get the same name, and the later
				// write replaces the earlier file.
				String fname =  DateFormat.format("yyyyMMddkkmmss",new Date()).toString()+".jpg";
				Log.i(TAG,"fname="+fname+";dir="+Environment.getExternalStorageDirectory());
				picture = new File(Environment.getExternalStorageDirectory()+"/" + fname);
				FileOutputStream fos = null;
				try {
					fos = new FileOutputStream(picture.getPath());
					fos.write(params[0]);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (fos != null) {
						try {
							fos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				return null;
			}
		}
		
		SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback(){

			public void surfaceCreated(SurfaceHolder holder) {
				Log.i(TAG,"surfaceCallback====");
				takingPicture = false;
				try {
					// If opening the camera or attaching the display throws, the camera is
					// released and set to null, so surfaceChanged, surfaceDestroyed and takePic
					// return early.
					camera = Camera.open();
					camera.setPreviewDisplay(holder);
				} catch (Exception e) {
					if (camera != null) {
						camera.release();
					}
					camera = null;
				}
			}

			public void surfaceChanged(SurfaceHolder holder, int format, int width,
					int height) {
				Log.i(TAG,"====surfaceChanged");
				if (camera == null) {
					return;
				}
				Camera.Parameters parameters = camera.getParameters();
				parameters.setPictureFormat(ImageFormat.JPEG);
				// Rotates only the on-screen preview by 90 degrees to match the portrait lock set
				// in onCreate; the saved JPEG bytes are not rotated by this call.
				camera.setDisplayOrientation(90);
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
				camera.setParameters(parameters);
				try {
					camera.setPreviewDisplay(holder);
				} catch (IOException e) {
					camera.release();
					camera = null;
					return;
				}
				camera.startPreview();
				// Autofocus runs once per surface change. When it completes, the shoot button
				// changes its background and the focus lock is released.
				camera.autoFocus(new Camera.AutoFocusCallback(){

					public void onAutoFocus(boolean success, Camera focusedCamera) {
						shoot.setBackgroundResource(R.drawable.arrow_down);
						//cancelAutoFocus()方法是用来取消AutoFucos
						focusedCamera.cancelAutoFocus();
					}});
			}

			public void surfaceDestroyed(SurfaceHolder holder) {
				Log.i(TAG,"====surfaceDestroyed");
				if (camera == null) {
					return;
				}
				camera.stopPreview();
				camera.release();
				camera = null;
			}
			
		};
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			super.onCreate(savedInstanceState);
			setupViews();
		}


		private void setupViews(){
			surfaceView = (SurfaceView) findViewById(R.id.take_crad_sur);
			surfaceHolder = surfaceView.getHolder();
			surfaceHolder.addCallback(surfaceCallback);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			shoot = (Button) findViewById(R.id.btn_takephoto_shoot);
			shoot.setOnClickListener(new android.view.View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					takePic();				
				}
			});
		}
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			boolean result = false;
			switch (keyCode) {
			// The hardware camera key and the search key both start a capture and are consumed;
			// every other key goes to the superclass.
			case KeyEvent.KEYCODE_CAMERA:
			case KeyEvent.KEYCODE_SEARCH:
				takePic();
				result = true;
				break;
				default:
					result = super.onKeyDown(keyCode, event);
					break;
			}
			return result;
		}
		private void takePic(){
			if (camera == null || takingPicture) {
				return;
			}
			takingPicture = true;
			camera.takePicture(null, null, pictureCallback);
		}


		@Override
		int getLayout() {
			return R.layout.take_photo_layout;
		}


		@Override
		String[] getTitles() {
			// Three title entries, where only the middle one holds text.
			return new String[]{"",getString(R.string.scan_card),""};
		}


		@Override
		void titleLeftBtnClick() {
			finish();
		}


		@Override
		void titleRightBtnClick() {
			
		}
}
