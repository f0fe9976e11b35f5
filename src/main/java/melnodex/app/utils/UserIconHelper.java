package melnodex.app.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Head pictures: decoding, saving the cropped head, and the file behind a picked picture.
 */
public class UserIconHelper {

	/** The picture at path at full size, or null. */
	public static Bitmap getBitmap(String path) {
		return BitmapFactory.decodeFile(path);
	}

	public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
		return BitmapUtils.decodeBitmap(path, reqWidth, reqHeight);
	}

	/** Saves the cropped head into <cache dir>/head and returns its path. */
	public static String savePic(Bitmap bitmap, Context context) {
		return FileUtils.saveUserIcon(bitmap, context.getCacheDir() + "/head", String.valueOf(System.currentTimeMillis()));
	}

	/** The file path of a picked picture: the path of a file uri, else the MediaStore data column. */
	public static String getAbsolutePath(Uri uri, Context context) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null,
				null, null);
		if (cursor == null) {
			return null;
		}
		String path = cursor.moveToFirst() ? cursor.getString(0) : null;
		cursor.close();
		return path;
	}
}
