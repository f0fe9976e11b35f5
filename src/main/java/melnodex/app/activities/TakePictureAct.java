/*
 * Captures a single photo in portrait and keeps its JPEG bytes in memory. When the user confirms,
 * it saves them through BitmapUtils and returns the relative and absolute paths to the caller with
 * result code 103. SurfaceCallback opens the camera when the surface appears and releases it when
 * the surface goes away. initCamera applies flash, focus, rotation and the sizes chosen by
 * MyCamPara. Pressing the shutter button or the camera key clears previewing, so later capture
 * requests are ignored until initCamera runs again. MyPictureCallback stores the bytes in datas
 * and bundle, then swaps the shutter for the confirm button. While the activity lives, an
 * accelerometer listener keeps its latest x, y and z reading as a string in orientation.
 */
package melnodex.app.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import melnodex.app.R;
import melnodex.app.bean.CustomerBean;
import melnodex.app.utils.BitmapUtils;
import melnodex.app.utils.NotesImageHelper;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TakePictureAct extends Activity{
	/**
	 * 照片存储路径
	 */
	public static final String SAVE_PATH_IN_SDCARD = "/DCIM/";
	static final int  CAMERA_RESULT = 0;
	private Camera.Parameters parameters = null;
	private Camera camera;
	private View layout;
	private ImageView takePicture;
	private Bundle bundle = null;
	private SensorManager Sm;
	private Button changeInfo;
	private String orientation = "";
	/**
	 * JPEG bytes from the most recent capture. The field is null until a picture is taken, and the
	 * confirm button saves only when it is set.
	 */
	private byte[] datas;
	private SensorEventListener sensorListener;
	/**
	 * True once initCamera has started the preview and false once a capture begins; both capture
	 * paths check it before calling takePicture.
	 */
	private boolean previewing = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.take_picture_layout);

		
		layout = findViewById(R.id.buttonLayout);
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		// Requests a fixed 1944 by 2592 buffer, independent of the view's own size.
		surfaceHolder.setFixedSize (1944,2592);
		surfaceHolder.setKeepScreenOn(true);
		surfaceHolder.addCallback(new SurfaceCallback());
		surfaceView.setFocusable(true);
		surfaceView.setBackgroundColor(40);

		changeInfo =  (Button) findViewById(R.id.take_picture_change_picture_btn);
		takePicture = (ImageView) findViewById(R.id.bnt_takepicture);

		// mkdir creates only the last folder, so it fails when DCIM does not exist; its result is
		// not checked.
		File fileFolder = new File(Environment.getExternalStorageDirectory() + "/DCIM/"+"/PIC");
		if(!fileFolder.exists()) {
			fileFolder.mkdir();
		}
		
		File hello = new File(Environment.getExternalStorageDirectory().getPath()+"/DCIM/"
				+ "/txt/");
		if(!hello.exists()) {
			hello.mkdir();
		}

		Sm = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

		Sensor ORIENTATION = Sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		
		sensorListener = new SensorEventListener(){
			@Override
			public void onSensorChanged(SensorEvent event) {
				// Stores the raw acceleration on the three axes as space-separated floats, for
				// example "0.1 9.8 0.3".
				orientation = ""+event.values[0]+" "+event.values[1]+" "+event.values[2];
			}

			@Override
			public void onAccuracyChanged(Sensor sensor, int accuracy) {}
		};
		// The listener is registered here and unregistered in onDestroy, so it keeps running while
		// the activity is paused.
		Sm.registerListener(sensorListener, ORIENTATION, Sm.SENSOR_DELAY_NORMAL);
	}

	@Override
	protected void onDestroy() {
		Sm.unregisterListener(sensorListener);
		super.onDestroy();
	}
	
	private void initCamera() {

		// Needs an open camera. It is called from surfaceCreated and again on every
		// surfaceChanged, so the parameters are reapplied and the preview restarted each time.
		parameters = camera.getParameters();
		
		parameters.setPictureFormat(ImageFormat.JPEG);
		List<String> flashModes = parameters.getSupportedFlashModes();
		// Flash and focus modes are set only when the supported list exists and contains them,
		// because these getters can return null.
		if (flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_AUTO)) {
			parameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
		}
		List<String> focusModes = parameters.getSupportedFocusModes();
		if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
		}
		
		setDispaly(parameters, camera);
		
		Display display = getWindowManager().getDefaultDisplay();
		// 获取摄像头支持的PictureSize列表
		final List<Camera.Size> pictureSizeList = parameters.getSupportedPictureSizes();
		/*从列表中选取合适的分辨率*/
		Camera.Size pictureSize = MyCamPara.getInstance().getPictureSize(pictureSizeList, 800);
		/*获取摄像头支持的PreviewSize列表*/
		final List<Camera.Size> previewSizeList = parameters.getSupportedPreviewSizes();
		// The preview limit is the display height in pixels, not a fixed width.
		final Camera.Size preSize = MyCamPara.getInstance().getPreviewSize(previewSizeList, display.getHeight());
		if (preSize != null) {
			parameters.setPreviewSize(preSize.width, preSize.height);
		}
		if (pictureSize != null) {
			parameters.setPictureSize(pictureSize.width, pictureSize.height);
		}
		/*设置照片质量*/
		parameters.setJpegQuality(100);
		
		camera.setParameters(parameters);
		camera.startPreview();
		previewing = true;
		
		//	cancelAutoFocus()方法是用来取消AutoFucos
		camera.cancelAutoFocus();
		
		
	}
	
	/**
	 * Handles the back, shutter and confirm buttons by view id. When no camera is open, every
	 * button does nothing, including back.
	 */
	public void doButton(View v) {
		if (camera == null) {
			return;
		}
		switch (v.getId()) {
		case R.id.take_picture_back:
			finish();
			break;
		case R.id.bnt_takepicture:
			if (!previewing) {
				break;
			}
			previewing = false;
			camera.takePicture(null, null, new MyPictureCallback());
			break;
		case R.id.take_picture_change_picture_btn:
			// bundle is set only by MyPictureCallback, so confirming before any capture does
			// nothing.
			if (bundle == null) {
				break;
			}
			// finish below runs whether or not datas is set, but a result is returned only when
			// bytes were saved.
			if(datas!=null){
				//保存原图
				String fileName = "customer_notes_image/" + NotesImageHelper.generatePicName();
				String path = BitmapUtils.saveImage(datas,fileName,this,null);
				Intent intent = new Intent();
				intent.putExtra("picture", fileName);
				intent.putExtra("pictureAbsolutePath", path);
				// The result is set before finish so the caller receives both paths.
				setResult(103, intent);
				
				Log.v("22", "拍照存储的照片的相对路径："+fileName);
				Log.v("22", "拍照存储的照片的绝对路径："+path);
			}
			
			finish();
			break;
		default:
			break;
		}
	}
/**
 * 根据系统版本调节预览角度
 * @param parameters
 * @param camera
 */
	private void setDispaly(Camera.Parameters parameters, Camera camera) {
		// Build.VERSION.SDK is a string and must be parsed. From API 8 the preview is rotated as
		// well, and both branches ask the camera to rotate the JPEG by 90 degrees.
		if (Integer.parseInt(Build.VERSION.SDK) >= 8) {
			setDisplayOrientation(camera, 90);
			parameters.setRotation(90);
		} else {
			parameters.setRotation(90);
		}

	}
	private void setDisplayOrientation(Camera camera, int i) {
		Method orientationMethod;
		try {
			// Finds setDisplayOrientation(int) at runtime, because getMethod throws when the
			// method is absent. Any failure is logged and the preview stays unrotated.
			orientationMethod = camera.getClass().getMethod(
					"setDisplayOrientation", new Class[] { int.class });
			if (orientationMethod != null)
				orientationMethod.invoke(camera, new Object[] { i });
		} catch (Exception e) {
			Log.e("Came_e", "图像出错");
		}
	}
	
	private final class SurfaceCallback implements SurfaceHolder.Callback {

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			initCamera();
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			try {
				// Opens the default back camera. If setPreviewDisplay throws, the exception is
				// only printed and the camera stays open.
				camera = Camera.open();
				camera.setPreviewDisplay(holder);
				initCamera();
				camera.startPreview();
				
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			// Setting the field to null makes doButton and onKeyDown stop touching the released
			// camera.
			if (camera != null) {
				camera.release();
				camera = null;
			}
		}
	}
	
	private final class MyPictureCallback implements Camera.PictureCallback {

		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			datas = data;
			try {
				// bundle is built fresh for each capture, and confirm uses it as the sign that a
				// picture exists.
				bundle = new Bundle();
				bundle.putByteArray("bytes", data);
				takePicture.setVisibility(View.INVISIBLE);
				changeInfo.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 定制MyCamPara类来获取最佳的parameters
	public static class MyCamPara {

		private static MyCamPara myCamPara = null;
		private final CameraSizeComparator sizeComparator = new CameraSizeComparator();

		private MyCamPara() {
		}

		/**
		 * The instance is created on the first call and the same object is returned afterwards.
		 */
		public static MyCamPara getInstance() { 
			if (myCamPara == null){
				myCamPara = new MyCamPara();
				return myCamPara;
			}
			else{
				return myCamPara;
			}
		}
		
		/*从列表中选取合适的分辨率*/
		public Camera.Size getPreviewSize(List<Camera.Size> list, int th) {
			// The caller's list is sorted in place by ascending width.
			Collections.sort(list, sizeComparator);

			Camera.Size s = null;
			// Returns the first size that is wider than th and has a ratio close to 1.3. If none
			// matches, it returns the last, widest size; an empty list gives null, which
			// initCamera checks before using it.
			for (Camera.Size size : list) {
				s = size;
				if (size.width > th && equalRate(size,1.3f)){
					break;
				}
			}
			return s;
		}
		
		public Camera.Size getPictureSize(List<Camera.Size> list, int th) {
			Collections.sort(list, sizeComparator);
			Camera.Size s = null;
			for (Camera.Size size : list) {
				s = size;
				if (size.width > th && equalRate(size,1.3f)){
					break;
				}
			}
			return s;
		}
		
		public boolean equalRate(Camera.Size s, float rate) {
			float r = (float) (s.width) / s.height;
			// With 1.3 as the rate, width/height from 1.1 to 1.5 passes: 4:3 (1.33) passes and
			// 16:9 (1.78) fails.
			if (Math.abs(r - rate) <= 0.2){
				return true;
			}
			else{
				return false;
			}
		}
		
		public class CameraSizeComparator implements Comparator<Camera.Size> {
			// 按升序排列
			@Override
			public int compare(Camera.Size lhs, Camera.Size rhs) {
				// Only width is compared, so sizes with equal widths rank as equal and
				// Collections.sort keeps their original order.
				if (lhs.width == rhs.width) {
					return 0;
				} else if (lhs.width > rhs.width) {
					return 1;
				} else {
					return -1;
				}
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A touch anywhere shows the button layout, and returning true consumes every touch
			// event.
			layout.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
		// Tell the framework we're taking care of this.
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode) {
		case KeyEvent.KEYCODE_CAMERA:
			// Requiring a repeat count of 0 means holding the key takes only one picture; the
			// event is still passed on to super afterwards.
			if (camera != null && previewing && event.getRepeatCount() == 0) {
				previewing = false;
				camera.takePicture(null, null, new MyPictureCallback());
			}
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private Writer out = null;
	private File fos;
	private String IMAGE_CAPTURE_NAME= "";
	private float[] distances = new float[3];
	private CustomerBean customer;
	private Camera.Size optimalSize = null;
}
