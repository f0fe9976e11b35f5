package melnodex.app;

import android.app.Application;

import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;

import melnodex.app.bean.CustomerBean;
import melnodex.app.bean.CustomerNoteBean;
import melnodex.app.bean.UserInfoBean;

/**
 * The application: holds the session's globals, the signed-in user, the customer and the record
 * being viewed, and the object-storage client that OSSHelper uses.
 */
public class AppContext extends Application {
	private static AppContext instance;

	public static UserInfoBean userInfo;
	public static CustomerBean curCustomer;
	public static CustomerNoteBean note;
	/** Set on logout, so Main closes with the other screens. */
	public static boolean isExit;
	public static OSS oss;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		oss = new OSSClient(this);
	}

	public static AppContext getInstance() {
		return instance;
	}

	/** Screen width in pixels. */
	public static int getDisplayWidth() {
		return instance.getResources().getDisplayMetrics().widthPixels;
	}
}
