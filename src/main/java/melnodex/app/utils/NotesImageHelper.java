/*
 * Shows, fetches, captures, uploads and deletes note images. Lookups go by picture name in the
 * app's external cache directory: a file found there is shown from its local small copy through
 * the Universal Image Loader singleton, otherwise the name goes to OSSHelper for display or
 * download. Camera capture is two-step and shares the static capturedFile, so getpicFromCapture
 * must run before cropPthoto. Uploads and deletes go through OSSHelper and report back through the
 * caller's Handler; upLoadAndSaveNoteImages runs its uploads on a new background thread.
 */
package melnodex.app.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import melnodex.app.AppContext;
import melnodex.app.activities.EditUserIocnActivity;
import melnodex.app.bean.CustomerNoteImageBean;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class NotesImageHelper
{

	private static Bitmap currentBitmap = null;

	/**
	 * Request code given to startActivityForResult for the camera, so the calling activity's
	 * onActivityResult can tell the camera result apart from the edit screen's code 2.
	 */
	private static int TAKEPICTURE = 10;

	/**
	 * Set by getpicFromCapture and read by cropPthoto; being static, a second capture overwrites
	 * the first path.
	 */
	private static File capturedFile;

	/**
	 * When the cached file is missing this only logs, so the ImageView keeps whatever it showed
	 * before.
	 */
	public static void getImage(String pic_name_str, Context context, ImageView pic_iv, Handler mHandler)
	{

		File f = new File(context.getExternalCacheDir(), pic_name_str);
		if (f.exists())
		{
			Log.i("11", "我有这张图" + pic_name_str);
			getNativeImage(context, pic_name_str, pic_iv);
		} else
		{
			Log.i("11", "没有这张图" + pic_name_str);

		}

	}

	/**
	 * Same lookup as getImage, but a cache miss hands the name, view and Handler to
	 * OSSHelper.getNoteImage instead of doing nothing.
	 */
	public static void getNoteImage(String pic_name_str, Context context, ImageView pic_iv, Handler mHandler)
	{

		File f = new File(context.getExternalCacheDir(), pic_name_str);
		if (f.exists())
		{
			Log.i("11", "我有这张图" + pic_name_str);
			getNativeImage(context, pic_name_str, pic_iv);
		} else
		{
			OSSHelper.getNoteImage(pic_name_str, context, pic_iv, mHandler);

		}

	}

	/*
	 *获取本地图片
	 */
	public static void getNativeImage(Context context, String pic_name_str, ImageView pic_iv)
	{
		// The configuration is rebuilt on every call: disk cache under customer_notes_image in the
		// external cache with MD5-named files, FIFO task order, and one in-memory size per image.
		ImageLoaderConfiguration.Builder localBuilder = new ImageLoaderConfiguration.Builder(
				AppContext.getInstance()).threadPriority(3).denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator()).diskCache(new UnlimitedDiscCache(new File(context.getExternalCacheDir(), "customer_notes_image"))).diskCacheFileCount(100)
				.tasksProcessingOrder(QueueProcessingType.FIFO);
		ImageLoaderConfiguration localImageLoaderConfiguration = localBuilder.build();
		ImageLoader localImageLoader = ImageLoader.getInstance();
		localImageLoader.init(localImageLoaderConfiguration);
		// The callers check the cache-dir file of the same name, but the file actually displayed
		// is whatever path BitmapUtils.getSmallImagePath returns for it.
		localImageLoader.displayImage("file:///" + BitmapUtils.getSmallImagePath(context, pic_name_str), pic_iv);
		Log.i("path", "獲得的地址:" + "file:///" + BitmapUtils.getSmallImagePath(context, pic_name_str));
	}

	public static String generatePicName()
	{
		Date date = new Date(System.currentTimeMillis());
		// Quoted IMG is literal text, so user "u1" gets "u1IMG_<yyyyMMdd>_<HHmmss>.jpg" with no
		// separator after the name; two calls in the same second give the same name.
		SimpleDateFormat sdf = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		String username = AppContext.userInfo.getUsername();
		return username + sdf.format(date) + ".jpg";
	}

	/**
	 * 根据文件路径获取到
	 */
	public static Bitmap getBitmap(String uri)
	{
		// BitmapFactory.decodeFile returns null when the path cannot be read or decoded, so
		// callers must handle null.
		return BitmapFactory.decodeFile(uri);
	}

	/**
	 * 根据系统当前时间获取图片的名称
	 */
	public static String getPhotoFileName()
	{
		Date date = new Date(System.currentTimeMillis());
		// Same pattern as generatePicName but without the username prefix.
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	/**
	 * 跳转到相机选取相片
	 */
	public static void getpicFromCapture(Activity activity)
	{
		// SD卡可用
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			// mkdir creates only the last level and returns false when the folder already exists;
			// the result is not checked.
			File cameraFile = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera");
			cameraFile.mkdir();// 创建照片的存储目录
			capturedFile = new File(cameraFile, NotesImageHelper.generatePicName());// 给新照的照片文件命名
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// EXTRA_OUTPUT makes the camera write the full-size photo to capturedFile instead of
			// returning a thumbnail.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(capturedFile));
			activity.startActivityForResult(intent, TAKEPICTURE);
		} else
		{
			Toast.makeText(activity, "没有sd卡", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 裁剪图片
	 * 
	 * @param activity
	 */
	public static void cropPthoto(Activity activity)
	{
		// capturedFile must already be set by getpicFromCapture; the edit screen opens, with
		// request code 2 and the path under IMG_PATH, only if the camera actually wrote the file.
		String filename = capturedFile.getPath();
		File file = new File(filename);
		if (file.exists())
		{
			Intent intent = new Intent(activity, EditUserIocnActivity.class);
			intent.putExtra("IMG_PATH", filename);
			activity.startActivityForResult(intent, 2);
		}

	}

	/**
	 * 保存图片
	 * 
	 * @param bmp
	 * @param context
	 * @param path
	 * @return
	 */
	public static String savePic(Bitmap bmp, Context context, String path)
	{
		// The folder lies under the internal cache dir; the value derived from the stored
		// USER_TOKEN by Md5Helper.generatePassword goes to FileUtils.saveUserIcon with it, and
		// that call's result is returned unchanged.
		String imgFolderPath = context.getCacheDir() + "/" + path;
		String token = SharedPreferenceUtils.getSharedPreferenceStringValue("USER_TOKEN");
		String md5 = Md5Helper.generatePassword(token);
		return FileUtils.saveUserIcon(bmp, imgFolderPath, md5);

	}

	/**
	 * 上传图片
	 * 
	 * @param path
	 */
	public static void upLoadIcon(Handler mHandler, String path)
	{
		OSSHelper.uploadNoteImage(mHandler, path);
	}

	public static void deleteIcon(String deletepicname_str, Handler mHandler)
	{
		OSSHelper.deleteNoteImage(mHandler, deletepicname_str);
	}

	/**
	 * 下载图片
	 * 
	 * @param planPicName
	 * @param context
	 */
	public static void downLoadPic(String planPicName, Context context)
	{
		// Null or empty names are skipped, and files already in the external cache are not
		// downloaded again.
		if (!TextUtils.isEmpty(planPicName))
		{
			File f = new File(context.getExternalCacheDir(), planPicName);
			if (f.exists())
			{
				Log.i("getplan", "我有这张图" + planPicName);
			} else
			{
				OSSHelper.downLoadFile(planPicName, context);
				Log.i("getplan", "没有这张图" + planPicName);

			}
		}

	}

	/**
	 * imgs is read on the worker thread, so the caller should leave the list unchanged until the
	 * loop ends.
	 */
	public static void upLoadAndSaveNoteImages(final ArrayList<CustomerNoteImageBean> imgs, final Activity context, final Handler handler)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				for (int i = 0; i < imgs.size(); i++)
				{
					String Path = BitmapUtils.getSmallImagePath(context, imgs.get(i).getImage());
					// Message 101 goes to the Handler before each upload starts, so three images
					// produce three 101 messages.
					handler.sendEmptyMessage(101);
					NotesImageHelper.upLoadIcon(handler, Path);
				}
			}
		}).start();
	}

}
