/*
 * Loads note images into ImageViews with its own Universal Image Loader, keeping files in a
 * customer_notes_image folder under the app's external cache directory. Its downloader reads a
 * local file or fetches an object key from a private OSS bucket, chosen by the URI's shape. A
 * holder class creates the single instance lazily from the static context field, so getInstance
 * stores a context before the holder first loads.
 */
package melnodex.app.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.ImageView;

import com.aliyun.mbaas.oss.model.AccessControlList;
import com.aliyun.mbaas.oss.model.OSSException;
import com.aliyun.mbaas.oss.storage.OSSBucket;
import com.aliyun.mbaas.oss.storage.OSSData;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ContentLengthInputStream;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import melnodex.app.AppContext;
import melnodex.app.R;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class NoteImageLoaderHelper {

	protected ImageLoader imageLoader = null;
	protected DisplayImageOptions imageOption;
	protected static Context context;

	protected static final int BUFFER_SIZE = 32 * 1024;

	public NoteImageLoaderHelper(Context context) {
		ImageLoaderConfiguration.Builder localBuilder = new ImageLoaderConfiguration.Builder(
				AppContext.getInstance()).threadPriority(3)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.imageDownloader(new ImageDownLoad())
				.diskCache(new UnlimitedDiscCache(new File(context.getExternalCacheDir(), "customer_notes_image"))).diskCacheFileCount(100)
				.tasksProcessingOrder(QueueProcessingType.FIFO);

		ImageLoaderConfiguration localImageLoaderConfiguration = localBuilder
				.build();
		// An empty anonymous subclass gives a loader separate from the library's global instance,
		// so this configuration and cache stay apart from other loaders.
		this.imageLoader = new ImageLoader() {
		};
		this.imageLoader.init(localImageLoaderConfiguration);
		this.imageOption = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.showImageOnLoading(R.drawable.default_icon)// 设置图片下载期间显示的图片
				.showImageOnFail(R.drawable.user_default_head2x)// 设置图片加载或解码过程中发生错误显示的图片
				.showImageForEmptyUri(R.drawable.default_icon)// 设置图片Uri为空或是错误的时候显示的图片
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * The first call fixes the instance and its cache folder; contexts passed in later calls are
	 * stored but the instance does not use them.
	 */
	public static final NoteImageLoaderHelper getInstance(Context c) {
		context = c;
		return ImageLoaderHandler.instance;
	}

	public void getImg(String url, ImageView img) {
		imageLoader.displayImage(url, img, this.imageOption, null);
	}

	public void clearDiskcache() {
		imageLoader.clearDiskCache();
	}

	/** sdcard图片获取地址 */
	protected InputStream getStreamFromFile(String imageUri, Object extra)
			throws IOException {
		// Strips the file scheme to get the path; the file's size becomes the stream's content
		// length.
		String filePath = ImageDownloader.Scheme.FILE.crop(imageUri);
		BufferedInputStream imageStream = new BufferedInputStream(
				new FileInputStream(filePath), BUFFER_SIZE);
		return new ContentLengthInputStream(imageStream, (int) new File(
				filePath).length());
	}

	private static class ImageLoaderHandler {

		public static final NoteImageLoaderHelper instance = new NoteImageLoaderHelper(context);

	}

	/**
	 * Inner class, so getStream can reach the enclosing helper's getStreamFromFile.
	 */
	public class ImageDownLoad implements ImageDownloader {

		@Override
		public InputStream getStream(String imageUri, Object extra)
				throws IOException {
			InputStream is = null;
			int filelength = 0;
			Log.v("11", "传进来的头像地址：" + imageUri);
			if (imageUri.indexOf("//") > 0) {// 获取本地的头像
				Log.v("11", "1获取本地头像图片：" + imageUri);
				is = getStreamFromFile(imageUri, extra);
			} else {
				Log.v("11", "2获取网络头像图片：" + imageUri);
				OSSBucket sampleBucket = new OSSBucket("melnodex-production");
				sampleBucket.setBucketACL(AccessControlList.PRIVATE);
				sampleBucket.setBucketHostId("oss-cn-hangzhou.aliyuncs.com");

				Log.i("11", "传入的参数：" + imageUri);
				OSSData ossData = new OSSData(sampleBucket, imageUri);
				try {
					// Reads the whole object into memory, and its byte count becomes the content
					// length.
					byte[] bytes = ossData.get();
					filelength = bytes.length;
					is = new ByteArrayInputStream(bytes);
				} catch (OSSException e) {
					// Wrapping the error as IOException matches the downloader's declared
					// exception, so the loader reports a failed load.
					throw new IOException(e);
				}
				is = new ContentLengthInputStream(new BufferedInputStream(is,
						BUFFER_SIZE), filelength);
			}
			return is;
		}
	}
}
