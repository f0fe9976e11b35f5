/*
 * Started with an intent whose "result" extra holds JSON, the service pulls the "customer" list
 * out of it, maps it to customer beans and hands each customer's head image URL to
 * NotesImageHelper for download with the application context. It then stops that start request.
 */
package melnodex.app.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import melnodex.app.bean.CustomerBean;
import melnodex.app.bean.CustomerNoteImageBean;
import melnodex.app.utils.JsonHelper;
import melnodex.app.utils.NotesImageHelper;

import java.util.ArrayList;
import java.util.List;

public class DownPicService extends Service {
	
	private ArrayList<CustomerNoteImageBean> mImageList;

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service can only be started, never bound.
		return null;
	}
	
	@Override
	public void onCreate() {
		Log.i("path", "start");
		mImageList = new ArrayList<CustomerNoteImageBean>();
		super.onCreate();
	}
	
	
	 @Override
	 public int onStartCommand(Intent intent, int flags, int startId) {
		 Log.i("path", "start");
		 String customers = intent.getStringExtra("result");
		 // Only the "customer" entry of the JSON is used; jsonToList then turns that array text
		 // into CustomerBean objects.
		 String listStr = JsonHelper.getJsonStrByName(customers, "customer");
		 List<CustomerBean> mCustomers = JsonHelper.jsonToList(listStr, CustomerBean.class);
		 for(CustomerBean customer : mCustomers){
			 // The application context is passed rather than the service itself, so the download
			 // helper does not hold on to a service that is about to stop.
			 NotesImageHelper.downLoadPic(customer.getHead_url(), getApplicationContext());
		 }
		 // Each start hands its downloads on, so the service stops and is not restarted without
		 // its intent.
		 stopSelf(startId);
		 return START_NOT_STICKY;
	 }
}
