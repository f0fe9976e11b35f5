/*
 * Displays images in ImageViews through a private Universal Image Loader whose downloader reads
 * either a local file or an object from a private OSS bucket. The constructor builds the loader
 * configuration and the shared display options once. getImg then queues each request in FIFO
 * order, and the loader calls ImageDownLoad.getStream, which picks a source from the URI's shape.
 * Loaded bitmaps are cached in memory and on disk under MD5-named files, and clearDiskcache
 * empties that disk cache.
 */
package melnodex.app.utils;

import android.graphics.Bitmap;
import android.util.Log;
import android.widget.ImageView;

import com.aliyun.mbaas.oss.model.AccessControlList;
import com.aliyun.mbaas.oss.model.OSSException;
import com.aliyun.mbaas.oss.storage.OSSBucket;
import com.aliyun.mbaas.oss.storage.OSSData;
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

public class ImageLoaderHelper {

	protected ImageLoader imageLoader = null;
	protected DisplayImageOptions imageOption;

	protected static final int BUFFER_SIZE = 32 * 1024;

	/**
	 * The loader is this helper's own, so an earlier init of ImageLoader.getInstance() elsewhere
	 * cannot drop the OSS downloader.
	 */
	public ImageLoaderHelper() {
		ImageLoaderConfiguration.Builder localBuilder = new ImageLoaderConfiguration.Builder(
				AppContext.getInstance()).threadPriority(3)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.imageDownloader(new ImageDownLoad())
				.tasksProcessingOrder(QueueProcessingType.FIFO);

		ImageLoaderConfiguration localImageLoaderConfiguration = localBuilder
				.build();
		// An empty anonymous subclass gives a separate instance instead of the library's global
		// one.
		this.imageLoader = new ImageLoader() {
		};
		this.imageLoader.init(localImageLoaderConfiguration);
		// RGB_565 stores two bytes per pixel with no alpha, half the memory of ARGB_8888.
		this.imageOption = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true)
				.showImageOnLoading(R.drawable.default_icon)// 设置图片下载期间显示的图片
				.showImageOnFail(R.drawable.user_default_head2x)// 设置图片加载或解码过程中发生错误显示的图片
				.showImageForEmptyUri(R.drawable.default_icon)// 设置图片Uri为空或是错误的时候显示的图片
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * The holder class creates the instance on the first call, and class initialization makes that
	 * creation happen once.
	 */
	public static final ImageLoaderHelper getInstance() {
		return ImageLoaderHandler.instance;
	}

	public void getImg(String url, ImageView img) {
		Log.v("11", "getImg--url==" + url);
		imageLoader.displayImage(url, img, this.imageOption, null);
	}

	public void clearDiskcache() {
		imageLoader.clearDiskCache();
	}

	/** sdcard图片获取地址 */
	protected InputStream getStreamFromFile(String imageUri, Object extra)
			throws IOException {
		Log.v("11", "sd卡地址imageUri" + imageUri);
		// Strips the file scheme to get a path; the file's length becomes the stream's reported
		// content length.
		String filePath = ImageDownloader.Scheme.FILE.crop(imageUri);
		Log.v("11", "filePath地址：" + filePath);
		BufferedInputStream imageStream = new BufferedInputStream(
				new FileInputStream(filePath), BUFFER_SIZE);
		return new ContentLengthInputStream(imageStream, (int) new File(
				filePath).length());
	}

	private static class ImageLoaderHandler {

		public static final ImageLoaderHelper instance = new ImageLoaderHelper();

	}

	/**
	 * Non-static inner class, so getStream can call the enclosing helper's getStreamFromFile.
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
					// Downloads the whole object into memory before returning; an OSS failure is
					// rethrown as IOException, which the loader treats as a failed load and shows
					// the fail image.
					byte[] bytes = ossData.get();
					filelength = bytes.length;
					is = new ByteArrayInputStream(bytes);
				} catch (OSSException e) {
					e.printStackTrace();
					throw new IOException(e);
				}
				is = new ContentLengthInputStream(new BufferedInputStream(is,
						BUFFER_SIZE), filelength);
			}
			return is;
		}
	}
}
