package melnodex.app.utils;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import melnodex.app.AppContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Decoding, shrinking and saving of pictures. Note pictures live in the external cache dir under
 * their key ("customer_notes_image/<name>"), kept at 480x800 by getRightPic/getCard.
 */
public class BitmapUtils {

	private static final int PIC_W = 480;
	private static final int PIC_H = 800;

	/**
	 * Decodes the file sampled down by powers of two, keeping it at least w x h pixels. Null when the
	 * file is missing or not a picture.
	 */
	public static Bitmap decodeBitmap(String path, int w, int h) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		while (options.outWidth / (sample * 2) >= Math.max(w, 1) && options.outHeight / (sample * 2) >= Math.max(h, 1)) {
			sample *= 2;
		}
		options.inSampleSize = sample;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/** Same sampled decode, for heads shown at w x h pixels. */
	public static Bitmap compressBitmap(String path, int w, int h) {
		return decodeBitmap(path, w, h);
	}

	/** The picture at path scaled to w x h dp of the activity's screen. */
	public static Bitmap scaleImage(Activity activity, String path, int w, int h) {
		float density = activity.getResources().getDisplayMetrics().density;
		int pw = (int) (w * density);
		int ph = (int) (h * density);
		Bitmap bitmap = decodeBitmap(path, pw, ph);
		return bitmap == null ? null : Bitmap.createScaledBitmap(bitmap, pw, ph, true);
	}

	/**
	 * Writes an upright copy of the picture at src, sampled to w x h, into the cache dir and returns
	 * its path; null when src does not decode. isDelSrc removes src afterwards.
	 */
	public static String compressPic(Context context, String src, int w, int h, boolean isDelSrc) {
		OSSHelper.rotatePic(src);
		Bitmap bitmap = decodeBitmap(src, w, h);
		if (bitmap == null) {
			return null;
		}
		File out = new File(context.getCacheDir(), new File(src).getName());
		if (!saveJpeg(bitmap, out)) {
			return null;
		}
		if (isDelSrc) {
			new File(src).delete();
		}
		return out.getAbsolutePath();
	}

	/**
	 * Saves picture bytes as dir/fileName (dir null: the external cache dir) and returns the absolute
	 * path, or null when it cannot be written.
	 */
	public static String saveImage(byte[] data, String fileName, Context context, File dir) {
		File file = new File(dir != null ? dir : context.getExternalCacheDir(), fileName);
		file.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(data);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return file.getAbsolutePath();
	}

	/** Stores a downloaded object under its key in the external cache dir. */
	public static void saveImageV3(byte[] data, String fileName) {
		saveImage(data, fileName, AppContext.getInstance(), null);
	}

	/** Local file of a note picture key; getRightPic/getCard keep it small. */
	public static String getSmallImagePath(Context context, String fileName) {
		return new File(context.getExternalCacheDir(), fileName).getAbsolutePath();
	}

	/** Turns a camera photo upright and shrinks it in place to 480x800. */
	public static void getRightPic(File file) {
		OSSHelper.rotatePic(file.getAbsolutePath());
		Bitmap bitmap = decodeBitmap(file.getAbsolutePath(), PIC_W, PIC_H);
		if (bitmap != null) {
			saveJpeg(bitmap, file);
		}
	}

	/** Copies a picked picture into file, then makes it upright and small as getRightPic(File). */
	public static void getRightPic(Uri uri, File file, Activity activity) {
		try {
			InputStream in = activity.getContentResolver().openInputStream(uri);
			try {
				OutputStream out = new FileOutputStream(file);
				try {
					byte[] buffer = new byte[8192];
					int len;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		getRightPic(file);
	}

	/** The photo of a business card, made upright and small like a note picture. */
	public static void getCard(File file) {
		getRightPic(file);
	}

	/**
	 * Removes the empty files left in the note picture folder by downloads that failed, so a new
	 * picture never meets a stale placeholder.
	 */
	public static void deleFristFileImage(Context context) {
		File[] files = new File(context.getExternalCacheDir(), "customer_notes_image").listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isFile() && f.length() == 0) {
					f.delete();
				}
			}
		}
	}

	/** The pictures of the device, newest first, with columns _id and _data. */
	public static Cursor queryThumbnails(Activity activity) {
		return activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
	}

	/** The mini thumbnails of the pictures with these MediaStore ids, in the same order. */
	public static List<Bitmap> queryThumbnailListByIds(Context context, int[] ids) {
		List<Bitmap> list = new ArrayList<Bitmap>();
		for (int id : ids) {
			list.add(MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), id,
					MediaStore.Images.Thumbnails.MINI_KIND, null));
		}
		return list;
	}

	static boolean saveJpeg(Bitmap bitmap, File file) {
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}
