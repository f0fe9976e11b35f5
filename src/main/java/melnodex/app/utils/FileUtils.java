package melnodex.app.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import melnodex.app.R;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Local files of pictures and fast records: the store folder (<ext>/Melnodex/) and the fast-record
 * folder (<ext>/FastRecord/) of OSSHelper.
 */
public class FileUtils {

	/** Saves a camera picture as <store folder>/<fileName>.jpg. */
	public static void saveBitmap(Bitmap bm, String fileName) {
		BitmapUtils.saveJpeg(bm, new File(OSSHelper.getV3StoreDir(), fileName + ".jpg"));
	}

	/** Saves bm as folder/name.jpg and returns its path, or null when it cannot be written. */
	public static String saveUserIcon(Bitmap bm, String folder, String name) {
		File dir = new File(folder);
		dir.mkdirs();
		File file = new File(dir, name + ".jpg");
		return BitmapUtils.saveJpeg(bm, file) ? file.getAbsolutePath() : null;
	}

	/**
	 * Copies the pictures (one path or comma-joined) into the fast-record folder and returns the new
	 * paths, comma-joined in the same order.
	 */
	public static String saveFastRecord(Context context, String paths) {
		StringBuilder builder = new StringBuilder();
		// a note of text only has no picture to copy
		if (paths.isEmpty()) {
			return "";
		}
		for (String path : paths.split(",")) {
			File from = new File(path);
			File to = new File(OSSHelper.getV3FastRecordDir(), from.getName());
			if (!to.getAbsolutePath().equals(from.getAbsolutePath())) {
				copy(from, to);
			}
			builder.append(builder.length() == 0 ? "" : ",").append(to.getAbsolutePath());
		}
		return builder.toString();
	}

	/**
	 * Copies a picture of the store folder (isRecord) or of the fast-record folder into DCIM, lets
	 * the gallery know, and tells the user how it went.
	 */
	public static void savePicToDCIM(Context context, String fileName, boolean isRecord) {
		File from = new File((isRecord ? OSSHelper.getV3StoreDir() : OSSHelper.getV3FastRecordDir()) + fileName);
		File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		dcim.mkdirs();
		File to = new File(dcim, fileName);
		boolean ok = copy(from, to);
		if (ok) {
			context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(to)));
		}
		Toast.makeText(context, ok ? R.string.oprator_success : R.string.oprator_failed, Toast.LENGTH_SHORT).show();
	}

	/** Deletes the local files (one or comma-joined) of a fast record; only their names count. */
	public static void delFastRecordFile(String paths) {
		if (paths == null) {
			return;
		}
		for (String path : paths.split(",")) {
			new File(OSSHelper.getV3FastRecordDir(), new File(path).getName()).delete();
		}
	}

	private static boolean copy(File from, File to) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(from);
			out = new FileOutputStream(to);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			out.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			closeQuietly(in);
			closeQuietly(out);
		}
	}

	static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
