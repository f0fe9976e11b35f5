package melnodex.app.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.widget.ImageView;

import melnodex.app.R;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows images whose keys are object-storage names (or local paths). A key is fetched once into the
 * local store by OSSHelper.loadImgByName, decoded to the asked size on a worker thread, kept in a
 * memory cache and set on the ImageView on the main thread. Each view remembers the last image asked
 * for it, so a recycled list row never gets the picture of an older request.
 */
public class ImageLoaderV3 {

	private static ImageLoaderV3 instance;

	private final Context context;
	private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	private final Map<ImageView, String> pending = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final ExecutorService pool = Executors.newFixedThreadPool(3);
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private ImageLoaderV3(Context context) {
		this.context = context;
	}

	public static synchronized ImageLoaderV3 form(Context context) {
		if (instance == null) {
			instance = new ImageLoaderV3(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * @param w
	 *            width in dp
	 * @param h
	 *            height in dp
	 * @param isDelSrc
	 *            kept as OSSHelper.downLoadHead has it; every caller passes false
	 * @param isFastRecord
	 *            the local copy lives in the fast-record folder instead of the store folder
	 */
	public void DisplayImage(String key, ImageView iv, int w, int h, boolean isDelSrc, boolean isFastRecord) {
		// An empty key is a user without a head picture.
		if (TextUtils.isEmpty(key)) {
			pending.remove(iv);
			iv.setImageResource(R.drawable.user_default_head2x);
			return;
		}
		float density = context.getResources().getDisplayMetrics().density;
		load(key, iv, (int) (w * density), (int) (h * density), false, isFastRecord);
	}

	/** Full-screen view of a stored picture. */
	public void DisplayLargeImage(String key, ImageView iv, boolean isFastRecord) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		load(key, iv, dm.widthPixels, dm.heightPixels, false, isFastRecord);
	}

	/** A picture on this device, decoded to about w x h pixels. */
	public void DisplayLocalImg(String path, ImageView iv, int w, int h) {
		load(path, iv, w, h, true, false);
	}

	public void clearCache() {
		cache.evictAll();
	}

	private void load(final String key, final ImageView iv, final int w, final int h, final boolean isLocal,
			final boolean isFastRecord) {
		final String cacheKey = key + "@" + w + "x" + h;
		Bitmap bitmap = cache.get(cacheKey);
		if (bitmap != null) {
			pending.remove(iv);
			iv.setImageBitmap(bitmap);
			return;
		}
		pending.put(iv, cacheKey);
		pool.execute(new Runnable() {
			@Override
			public void run() {
				String path = isLocal ? key : OSSHelper.loadImgByName(key, isFastRecord);
				final Bitmap bm = path == null ? null : BitmapUtils.decodeBitmap(path, w, h);
				if (bm != null) {
					cache.put(cacheKey, bm);
				}
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// A newer request for this view wins; a failed load keeps what the view shows.
						if (cacheKey.equals(pending.get(iv))) {
							pending.remove(iv);
							if (bm != null) {
								iv.setImageBitmap(bm);
							}
						}
					}
				});
			}
		});
	}
}
