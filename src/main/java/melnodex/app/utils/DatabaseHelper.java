/*
 * Opens the SQLite file and, on first creation, builds the t_customer and t_snotes tables. It then
 * runs the per-version upgrade loop from version 1 to 1, which does nothing. Each CREATE goes
 * through execSql, which logs and swallows any exception, so a failure in one table does not stop
 * the other from being created.
 */
package melnodex.app.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper {

	private static final int FIRST_DATABASE_VERSION = 1;

	public DatabaseHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	public DatabaseHelper(Context context, String name, int version) {
		this(context, name, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		
		initCustomerTable(db);

		initFastRecordTable(db);
		
		// With old and new both 1 the loop in onUpgrade runs zero times; the call only routes
		// creation through the same version steps.
		onUpgrade(db, FIRST_DATABASE_VERSION, FIRST_DATABASE_VERSION);
	}

	private void initFastRecordTable(SQLiteDatabase db) {
		StringBuilder fastRecordSql = new StringBuilder();
		// Columns declared without a type have no SQLite type affinity, so each value keeps the
		// type it was stored with. IF NOT EXISTS makes a repeat run harmless.
		fastRecordSql.append("CREATE TABLE IF NOT EXISTS t_snotes (_id integer PRIMARY KEY AUTOINCREMENT");
		fastRecordSql.append(",data_type NOT NULL");
		fastRecordSql.append(",picture_url DEFAULT ''");
		fastRecordSql.append(",audio_url DEFAULT ''");
		fastRecordSql.append(",audio_length DEFAULT 0");
		fastRecordSql.append(",textual DEFAULT ''");
		fastRecordSql.append(",create_time NOT NULL");
		fastRecordSql.append(",user_id NOT NULL");
		fastRecordSql.append(",picture_size DEFAULT 0");
		fastRecordSql.append(");");
		execSql(db, fastRecordSql.toString());
	}

	private void initCustomerTable(SQLiteDatabase db) {
		StringBuilder customerSql = new StringBuilder();
		customerSql.append("CREATE TABLE IF NOT EXISTS t_customer (_id integer PRIMARY KEY AUTOINCREMENT");
		customerSql.append(",userid NOT NULL");
		customerSql.append(",customerid NOT NULL");
		// Holds the customer serialized as JSON text, despite the blob keyword.
		customerSql.append(",customer_dict blob NOT NULL");
		customerSql.append(",update_time NOT NULL");
		customerSql.append(");");
		execSql(db, customerSql.toString());
	}
	
	/**
	 * Catches every exception, so onCreate carries on and the helper still counts the database as
	 * created even if a table failed.
	 */
	private void execSql(SQLiteDatabase db, String sql) {
		try {
			db.execSQL(sql);
			Log.w("123", "create DB success!");
		} catch (Exception e) {
			e.printStackTrace();
			Log.w("123", "create DB failed.");
			Log.d("123", e.getMessage());
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Steps through each version from oldVersion up to newVersion minus 1. For example, 1 to 3
		// runs case 1 and then default for 2; both do nothing.
		for (int i = oldVersion; i < newVersion; i++) {
			switch (i) {

			case 1:
				break;

			default:
				break;
			}
		}
	}
}
