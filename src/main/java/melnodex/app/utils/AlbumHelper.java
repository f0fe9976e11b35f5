/*
 * Keeps one shared helper that, once init has supplied a ContentResolver, reads each external
 * image's bucket name and file path from MediaStore, newest first, and groups them into
 * ImageBucket lists that later calls reuse until a refresh is requested.
 */
package melnodex.app.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import melnodex.app.bean.ImageItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the pictures of the device from MediaStore, grouped by folder (bucket), newest first.
 */
public class AlbumHelper {

	private static AlbumHelper instance;

	private ContentResolver resolver;
	private List<ImageBucket> buckets;

	private AlbumHelper() {
	}

	public static synchronized AlbumHelper getHelper() {
		if (instance == null) {
			instance = new AlbumHelper();
		}
		return instance;
	}

	/**
	 * Must run before the first getImagesBucketList call that queries MediaStore, because that
	 * call reads resolver.
	 */
	public void init(Context context) {
		resolver = context.getContentResolver();
	}

	/** refresh reads MediaStore again; otherwise the list read last is reused. */
	public List<ImageBucket> getImagesBucketList(boolean refresh) {
		if (refresh || buckets == null) {
			// The LinkedHashMap keeps buckets in the order their newest picture appears: rows
			// Camera, Screenshots, Camera give Camera with two items first, then Screenshots with
			// one.
			Map<String, ImageBucket> map = new LinkedHashMap<String, ImageBucket>();
			Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA }, null,
					null, MediaStore.Images.Media.DATE_ADDED + " DESC");
			// A null cursor leaves an empty list, which is cached like any other result.
			if (cursor != null) {
				while (cursor.moveToNext()) {
					String name = cursor.getString(0);
					ImageBucket bucket = map.get(name);
					if (bucket == null) {
						bucket = new ImageBucket();
						bucket.bucketName = name;
						bucket.imageList = new ArrayList<ImageItem>();
						map.put(name, bucket);
					}
					ImageItem item = new ImageItem();
					item.setImagePath(cursor.getString(1));
					bucket.imageList.add(item);
					bucket.count++;
				}
				cursor.close();
			}
			buckets = new ArrayList<ImageBucket>(map.values());
		}
		return buckets;
	}
}
