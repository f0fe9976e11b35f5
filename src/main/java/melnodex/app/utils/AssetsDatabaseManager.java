package melnodex.app.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a database shipped in assets to the app's databases folder, once, and opens it.
 */
public class AssetsDatabaseManager {
	private static final String TAG = "AssetsDatabaseManager";
	private static AssetsDatabaseManager manager;
	private final Context context;

	private AssetsDatabaseManager(Context context) {
		this.context = context;
	}

	public static void initManager(Context context) {
		if (manager == null) {
			manager = new AssetsDatabaseManager(context.getApplicationContext());
		}
	}

	public static AssetsDatabaseManager getManager() {
		return manager;
	}

	/**
	 * Copies assets/assetName to databases/dbName unless that file exists, then opens it. Returns
	 * null when the asset can't be copied.
	 */
	public SQLiteDatabase copyDatabase(String assetName, String dbName) {
		File file = context.getDatabasePath(dbName);
		if (!file.exists()) {
			file.getParentFile().mkdirs();
			try (InputStream in = context.getAssets().open(assetName);
					OutputStream out = new FileOutputStream(file)) {
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0;) {
					out.write(buf, 0, n);
				}
			} catch (IOException e) {
				Log.e(TAG, "copy " + assetName, e);
				file.delete();
				return null;
			}
		}
		return SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
	}
}
