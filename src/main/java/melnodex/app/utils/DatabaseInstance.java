/*
 * Wraps one lazily created DatabaseHelper for "insurance.sqlite", version 1, built with the
 * application context. It inserts fast-record notes into t_snotes and customers into t_customer,
 * lists the current user's notes and deletes notes by id. Each insert and query uses
 * AppContext.userInfo's id, so user info must be set before these calls. The two import methods
 * insert a whole list in one transaction, so either every row is kept or none is.
 */
package melnodex.app.utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import melnodex.app.AppContext;
import melnodex.app.bean.CustomerBean;
import melnodex.app.bean.NoteInfoV3;

import java.util.ArrayList;
import java.util.List;

public class DatabaseInstance {
	private static DatabaseInstance databaseInstance = null;

	/**
	 * Static and set by the constructor, which runs only when getInstance finds no instance.
	 */
	private static DatabaseHelper helper;
	
	private final String TAG = "DatabaseInstance";

	private DatabaseInstance() {
		helper = new DatabaseHelper(AppContext.getInstance(),"insurance.sqlite", 1);
	}

	public static DatabaseInstance getInstance() {
		// Created on the first call; later calls return the same object.
		if (databaseInstance == null) {
			databaseInstance = new DatabaseInstance();
		}
		return databaseInstance;
	}

	public SQLiteDatabase getReadableDatabase() {
		return helper.getReadableDatabase();
	}

	public SQLiteDatabase getWritableDatabase() {
		
		return helper.getWritableDatabase();
	}
	
	public void insert(String table, String nullColumnHack, ContentValues values) {
		SQLiteDatabase db = getWritableDatabase();
		// l is the new row id, or -1 when the insert fails.
		long l = db.insert(table, nullColumnHack, values);
		Log.i(TAG, "OP:insert," + l + " rows has been affected");
	}

	
	public long insertFastRecord(String table, String nullColumnHack,
			int data_type, String picture_url, String audio_url,
			String audio_length, String textual, String picture_size) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("user_id", AppContext.userInfo.getId());
		initialValues.put("data_type", data_type);
		initialValues.put("picture_url", picture_url);
		initialValues.put("audio_url", audio_url);
		initialValues.put("audio_length", audio_length);
		initialValues.put("textual", textual);
		// The creation time is always the current date from DateHelper, not a value from the
		// caller.
		initialValues.put("create_time", DateHelper.getCurrentDate1());
		initialValues.put("picture_size", picture_size);

		SQLiteDatabase db = getWritableDatabase();
		// Returns the new _id, or -1 on failure.
		return db.insert(table, nullColumnHack, initialValues);
	}
	
	public void importFastRecord(List<NoteInfoV3> info){
		boolean isSuccess = true;
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		
		try{
			for (NoteInfoV3 noteInfoV3 : info) {
				ContentValues contentValues = new ContentValues();
				contentValues.put("user_id", AppContext.userInfo.getId());
				contentValues.put("data_type", noteInfoV3.getData_type());
				contentValues.put("picture_url", noteInfoV3.getPicture_url());
				contentValues.put("audio_url", noteInfoV3.getAudio_url());
				contentValues.put("audio_length", noteInfoV3.getAudio_length());
				contentValues.put("textual", noteInfoV3.getTextual());
				// The import time is stored as create_time, not any time carried by the note.
				contentValues.put("create_time", DateHelper.getCurrentDate1());
				contentValues.put("picture_size", noteInfoV3.getPicture_size());
				long resultId = db.insert("t_snotes", null, contentValues);
				// On the first failed row the loop stops and setTransactionSuccessful is skipped,
				// so endTransaction rolls back every row from this call. For example, if the
				// second of three notes fails, none are stored.
				if(resultId == -1){
					isSuccess = false;
					break;
				}
			}
			if(isSuccess){
				db.setTransactionSuccessful();
			}
		}finally{
			// The finally block always ends the transaction and closes the database, even when an
			// exception escapes the loop.
			db.endTransaction();
			db.close();
		}
	}
	
	public void importCustomer(List<CustomerBean> info){
		boolean isSuccess = true;
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		
		try{
			for(CustomerBean customer : info){
				ContentValues contentValues = new ContentValues();
				contentValues.put("userid", AppContext.userInfo.getId());
				contentValues.put("customerid", customer.getId());
				// The whole bean goes in as JSON, so every field can be rebuilt from this one
				// column.
				contentValues.put("customer_dict", JsonHelper.objToJSON(customer)); 
				contentValues.put("update_time", customer.getUpdate_time());
				long resultId = db.insert("t_customer", null, contentValues);
				Log.i(TAG, "insert customer result:" + resultId);
				if(resultId == -1){
					isSuccess = false;
					break;
				}
			}
			if(isSuccess){
				db.setTransactionSuccessful();
			}
		}finally{
			db.endTransaction();
			db.close();
		}
		
	}
	
	public List<NoteInfoV3> getFastRecord(){
		List<NoteInfoV3> result = new ArrayList<NoteInfoV3>();
		// Returns only rows whose user_id matches the current user, with the id bound as a query
		// argument.
		Cursor cursor = getReadableDatabase().query("t_snotes", null, "user_id = ?",
				new String[] { AppContext.userInfo.getId() }, null, null, null);
		// An empty result skips the loop and returns an empty list.
		if(cursor.moveToFirst()){
			do{
				int id = cursor.getInt(cursor.getColumnIndex("_id"));
				int data_type = cursor.getInt(cursor.getColumnIndex("data_type"));
				String picture_url = cursor.getString(cursor.getColumnIndex("picture_url"));
				String audio_url = cursor.getString(cursor.getColumnIndex("audio_url"));
				String audio_length = cursor.getString(cursor.getColumnIndex("audio_length"));
				String textual = cursor.getString(cursor.getColumnIndex("textual"));
				String create_time = cursor.getString(cursor.getColumnIndex("create_time"));
				int user_id = cursor.getInt(cursor.getColumnIndex("user_id"));
				String picture_size = cursor.getString(cursor.getColumnIndex("picture_size"));
				
				// The constructor takes picture_size before audio_url, which differs from the
				// column order. The values 0, false and false fill fields that the table does not
				// store.
				NoteInfoV3 n = new NoteInfoV3(id, data_type, picture_url, picture_size, audio_url, audio_length, textual, create_time, 0, user_id, false, false);
				
				result.add(n);
				
			}while(cursor.moveToNext());
		}
		cursor.close();
		return result;
	}
	
	public int delFastRecord(int id){
		// Returns the number of rows deleted, 0 when no note has that id.
		return getWritableDatabase().delete("t_snotes", "_id = ?", new String[] { id+ ""});
	}
}
