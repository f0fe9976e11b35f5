/*
 * Hosts the main tabbed screen: a bottom bar swaps one of four fragments into the main container,
 * and a fifth bar item opens a quick-input activity. onCreate builds the views before initData,
 * because initData selects a bar tab and needs bottomBar already found. initData creates all four
 * fragments once and keeps them in fields, so each tab switch reuses the same instance through
 * replace. A background request fills a shared constant. onResume checks for updates and for a
 * notification flag, and the back key needs two presses to exit.
 */
package melnodex.app.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;
import android.widget.Toast;

import melnodex.app.AppContext;
import melnodex.app.Consts;
import melnodex.app.R;
import melnodex.app.bean.UserInfoBean;
import melnodex.app.fragments.ContactsFragment;
import melnodex.app.fragments.ExtendBusinessFragment;
import melnodex.app.fragments.NewTeamFragment;
import melnodex.app.fragments.PersonalInfo;
import melnodex.app.utils.AssetsDatabaseManager;
import melnodex.app.utils.NetworkInterfaceUtils;
import melnodex.app.utils.SharedPreferenceUtils;
import melnodex.app.utils.UpdateManager;
import melnodex.app.widgets.MainBottomBar;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class Main extends BaseAct {

	private TextView countText;
	private MainBottomBar bottomBar;
	private int curTabSelIndex = 0;
	private ExtendBusinessFragment extendBusinessFragment;
	private ContactsFragment contactsFragment;
	private PersonalInfo personalFragment;
	private Fragment[] fragments;
	/**
	 * 管理fragment
	 */
	private FragmentManager fragmentManager;
	/**
	 * Reassigned on every tab switch; each switch begins and commits its own transaction.
	 */
	private FragmentTransaction fragmentTransaction;
	private NewTeamFragment teamsFragment;
	/**
	 * Set by the first back press and cleared 3000 ms later; a second press while it is true
	 * exits. It is static, so all instances share it.
	 */
	private static boolean isFirst = false;

	/**
	 * Set from outside this class; when it is true on resume, the teams tab is shown and the flag
	 * is cleared, so it takes effect once.
	 */
	public static boolean isNotifycation = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		// intiUi must run first: initData calls bottomBar.setBarSelected, which would throw if
		// bottomBar were still null.
		intiUi();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(isNotifycation){
			fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.replace(R.id.main_container, teamsFragment, "teamsFragment");
			fragmentTransaction.commitAllowingStateLoss();
			// Index 1 matches the bar index that onBottombarClick uses for the plan_layout item.
			bottomBar.setBarSelected(1);
		}
		isNotifycation = false;
		// This runs on every resume, not only on create, so the update check repeats each time the
		// screen comes back.
		UpdateManager manager = new UpdateManager(this);
		// 检查软件更新
		manager.checkUpdate(true,null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected boolean isclose() {
		// Hands the app-wide exit flag to the base activity's hook.
		return AppContext.isExit;
	}

	private void initData() {
		UserInfoBean.getUserInfo();
		fragmentManager = getSupportFragmentManager();
		fragmentTransaction = fragmentManager.beginTransaction();
		extendBusinessFragment = new ExtendBusinessFragment();
		teamsFragment = new NewTeamFragment();
		contactsFragment = new ContactsFragment();
		personalFragment = new PersonalInfo();
		// A freshly created fragment is not added yet, so this check passes here; only the first
		// tab is added now, and the other tabs enter later through replace.
		if (!extendBusinessFragment.isAdded()) {
			getSupportFragmentManager().beginTransaction().add(R.id.main_container, extendBusinessFragment).show(extendBusinessFragment).commit();
		}
		bottomBar.setBarSelected(0);
		// Reads AppContext.userInfo directly, so it must be non-null by this point or the call
		// throws.
		SharedPreferences sp = getSharedPreferences("USERINFO", MODE_PRIVATE);
		sp.edit().putString("USER_NAME", AppContext.userInfo.getUsername()).commit();;

		initConst();

	}

	private void initConst() {
		final String url = java.net.URI.create(NetworkInterfaceUtils.domain).resolve("/thinkphpddbx/index.php/Home/Bought/boughtSelItem").toString();
		// The request runs off the main thread and nothing waits for it, so code that reads
		// Consts.BOUGHT_ADD_CONSTS may still see its earlier value.
		new Thread() {
			@Override
			public void run() {
				HttpGet httpRequest = new HttpGet(url);
				DefaultHttpClient httpClient = new DefaultHttpClient();
				try {
					HttpResponse httpResponse = httpClient.execute(httpRequest);
					// Only a 200 response overwrites the shared constant; other statuses and
					// exceptions leave it as it was.
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						String strResult = EntityUtils.toString(httpResponse.getEntity());
						Consts.BOUGHT_ADD_CONSTS = strResult;
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					// Shut down in finally so the client's connections are released on success and
					// on failure alike.
					httpClient.getConnectionManager().shutdown();
				}
			}
		}.start();
	}

	private void intiUi() {
		bottomBar = (MainBottomBar) findViewById(R.id.main_bottom_bar);
		countText = (TextView) findViewById(R.id.count);

		final View activityRootView = findViewById(R.id.activityRoot);
		activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				// The root view spans the window, while activityRoot shrinks when the keyboard
				// resizes the layout. For example, 1920 minus 1200 gives 720, which is above 100,
				// so the bar hides; 1920 minus 1880 gives 40, so it shows.
				int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
				if (heightDiff > 100) { // 说明键盘是弹出状态
					bottomBar.setVisibility(View.GONE);
				} else {
					bottomBar.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	private void initDB() {
		// 包名
		String pctName = getApplication().getPackageName();
		String userToken = SharedPreferenceUtils.getSharedPreferenceStringValue("USER_TOKEN");
		// apk路径
		String apkPath = getApplication().getPackageCodePath();
		String pctPath = Environment.getDataDirectory().getAbsolutePath() + "/" + pctName;
		String sdcDbPath = pctPath + "/" + userToken;
		String version = getAppVersionName(getApplicationContext());
		// 判断/data/data/<包名>/下是否有文件
		File file = new File(pctPath);
		if (!file.exists()) {
			file.mkdirs();
		}

		File db = new File(sdcDbPath);
		if (!db.exists()) {
			AssetsDatabaseManager.initManager(this);
			AssetsDatabaseManager mg = AssetsDatabaseManager.getManager();
			mg.copyDatabase("localdb", userToken + version);
		}
	}

	/**
	 * 获取版本号
	 * 
	 * @return 当前应用的版本号
	 */
	public static String getAppVersionName(Context context) {
		// Starts empty so that a lookup failure before the assignment returns an empty string.
		String versionName = "";
		try {
			// ---get the package info---
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
			// A null or empty versionName also becomes empty, so callers never receive null.
			if (versionName == null || versionName.length() <= 0) {
				return "";
			}
		} catch (Exception e) {
			Log.e("VersionInfo", "Exception", e);
		}
		return versionName;
	}

	/**
	 * Bar indices differ from the item order: customers 0, plan 1, statistics 3, personal 4.
	 * replace removes whatever fragment is in the container before it adds the chosen one.
	 * conveniently_layout opens an activity and leaves the selected tab unchanged.
	 */
	public void onBottombarClick(View v) {
		switch (v.getId()) {
		case R.id.customers_layout:
			fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.replace(R.id.main_container, extendBusinessFragment, "extendBusinessFragment");
			fragmentTransaction.commitAllowingStateLoss();
			bottomBar.setBarSelected(0);
			break;
		case R.id.statistics_layout:
			fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.replace(R.id.main_container, contactsFragment, "contactsFragment");
			fragmentTransaction.commitAllowingStateLoss();
			// The count badge is hidden once the contacts tab opens, and nothing in this class
			// shows it again.
			countText.setVisibility(View.INVISIBLE);
			bottomBar.setBarSelected(3);
			break;
		case R.id.plan_layout:
			fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.replace(R.id.main_container, teamsFragment, "teamsFragment");
			fragmentTransaction.commitAllowingStateLoss();
			bottomBar.setBarSelected(1);
			break;
		case R.id.personalInfo_layout:
			fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.replace(R.id.main_container, personalFragment, "personalFragment");
			fragmentTransaction.commitAllowingStateLoss();
			bottomBar.setBarSelected(4);
			break;
		case R.id.conveniently_layout:
			Intent intent = new Intent(this, ConvenientlyInputAct.class);
			startActivity(intent);
			overridePendingTransition(R.anim.activity_open, R.anim.activity_fake);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!isFirst) {
				isFirst = true;
				Toast.makeText(Main.this, "再按一次返回键退出", Toast.LENGTH_SHORT).show();
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						isFirst = false;
					}
				}, 3000);
				// Returning true consumes the first press, so the activity stays open.
				return true;
			} else {
				// finish closes the activity at once and the process is ended one second later;
				// the event still falls through to super.onKeyDown.
				finish();
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {

						System.exit(0);
					}
				}, 1000);
			}
		}

		// Keys other than back reach the default handling unchanged.
		return super.onKeyDown(keyCode, event);
	}
}
