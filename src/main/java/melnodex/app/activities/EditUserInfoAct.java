/*
 * Shows the logged-in user's profile and lets each field be edited, sending every change to the
 * server at once. Tapping a row either starts an editor or picker activity under one of the
 * request codes, or, for the birthday, opens a date picker in place. onActivityResult routes each
 * returned value into its TextView and usually into uploadToServer. Each upload sends the user id
 * plus one field, shows the shared progress dialog, and on a success flag of 1 replaces the cached
 * user with the server's copy. AppContext.userInfo supplies the starting values and the id, and
 * the city list loaded in onCreate turns stored city codes into names.
 */
package melnodex.app.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import melnodex.app.AppContext;
import melnodex.app.Consts;
import melnodex.app.R;
import melnodex.app.bean.CityDetailBean;
import melnodex.app.bean.UserInfoBean;
import melnodex.app.utils.Bimp;
import melnodex.app.utils.DateTimePicker;
import melnodex.app.utils.ImageLoaderV3;
import melnodex.app.utils.JsonHelper;
import melnodex.app.utils.NetworkInterfaceUtils;
import melnodex.app.utils.OSSHelper;
import melnodex.app.widgets.ExtAlertDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class EditUserInfoAct extends Activity implements View.OnClickListener {
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult, so
	 * they only need to be distinct from each other.
	 */
	public static final int GET_PIC = 1;
	public static final int GET_NAME = 2;
	public static final int GET_SEX = 3;
	public static final int GET_COMPANY = 6;
	public static final int GET_POSITION = 7;
	public static final int GET_LOCATION = 8;
	private ImageView userIcon;
	private TextView userName;
	private TextView userSex;
	private TextView userBirthday;
	private TextView userCompany;
	private TextView userPosition;
	private TextView userLocation;
	private View userIconView;
	private View userNameView;
	private View userSexView;
	private View userBirthdayView;
	private View userCompanyView;
	private View userPositionView;
	private View userLocationView;
	private View back;
	/**
	 * One progress dialog shared by every upload, created in initUi. The upload methods call
	 * show() on it without a null check, so initUi must have run first.
	 */
	private Dialog dialog;
	/**
	 * All known cities, loaded before initData so that switchCodeToString has something to scan.
	 */
	private List<CityDetailBean> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_user_info);
		// Must come before initData, which calls switchCodeToString and iterates this list.
		list = Consts.CITY_DATA.getAllCity();
		initUi();
		initData();
	}

	@Override
	public void onClick(View v) {
		// One Intent is prepared here and aimed at a target per case. The birthday and location
		// branches do not use it.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.user_icon_layout:
			intent.setClass(this, ShowHeadAct.class);
			startActivityForResult(intent, GET_PIC);
			break;
		case R.id.user_name_layout:
			intent.setClass(this, EditUserBaseInfo.class);
			intent.putExtra("USER_EDIT_TITLE", "姓名");
			intent.putExtra("USER_EDIT_DESC", "输入姓名");
			intent.putExtra("USER_EDIT_VALUE", AppContext.userInfo.getRealname());
			startActivityForResult(intent, GET_NAME);
			break;
		case R.id.user_sex_layout:
			// Finds where the displayed sex label sits in Consts.SEX so the selection list opens
			// with it preselected. If the text equals SEX[1], curIndex becomes 1, and empty or
			// unmatched text leaves it at -1, meaning no preselection.
			String[] src = Consts.SEX.clone();
			String curSex = userSex.getText().toString().trim();
			int curIndex = -1;
			if (!TextUtils.isEmpty(curSex)) {
				for (int j = 0; j < src.length; j++) {
					if (curSex.equals(src[j])) {
						curIndex = j;
						break;
					}
				}
			}
			intent.setClass(this, CustomerSrcSelLstAct.class);
			intent.putExtra("LIST_SRC", Consts.SEX);
			intent.putExtra("SELECT_TITLE", R.string.select_sex);
			intent.putExtra("SELECT_INDEX", curIndex);
			startActivityForResult(intent, GET_SEX);
			break;
		case R.id.user_birthday_layout:
			// The birthday has no editor activity: the picker callback sets the label and uploads
			// the date directly.
			DateTimePicker.setDate(this, "", false, new DateTimePicker.CusDateCallback() {
				@Override
				public void getDate(String date) {
					date = date.substring(0, 10); // the picker adds " HH:mm"; a birthday is yyyy-MM-dd
					if (userBirthday != null) {
						userBirthday.setText(date);
					}
					updateUserBirthday(date);
				}

				@Override
				public void getTime(String time) {

				}
			});
			break;
		case R.id.user_location_layout:
			// The city screen returns its choice as a code under the "location" extra, read in
			// onActivityResult.
			Intent locationIntent = new Intent(this, SelectCityAct.class);
			startActivityForResult(locationIntent, GET_LOCATION);
			break;
		case R.id.user_company_layout:
			intent.setClass(this, EditUserBaseInfo.class);
			intent.putExtra("USER_EDIT_TITLE", "公司");
			intent.putExtra("USER_EDIT_DESC", "输入公司名称");
			intent.putExtra("USER_EDIT_VALUE", AppContext.userInfo.getCompany());
			startActivityForResult(intent, GET_COMPANY);
			break;
		case R.id.user_position_layout:
			intent.setClass(this, EditUserBaseInfo.class);
			intent.putExtra("USER_EDIT_TITLE", "职位");
			intent.putExtra("USER_EDIT_DESC", "输入职位");
			intent.putExtra("USER_EDIT_VALUE", AppContext.userInfo.getPosition());
			startActivityForResult(intent, GET_POSITION);
		default:
			break;
		}
	}

	/**
	 * Same request and response handling as uploadToServer, with the field fixed to "birthday".
	 * The date arrives already cut to yyyy-MM-dd.
	 */
	protected void updateUserBirthday(String date) {
		dialog.show();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userid", AppContext.userInfo.getId()));
		params.add(new BasicNameValuePair("birthday", date));
		// The Handler is created on the main thread, so handleMessage runs there, where the dialog
		// and Toast may be touched.
		NetworkInterfaceUtils.editUser(params, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The dialog closes before the response is parsed, so it goes away on success and
				// failure alike.
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				String result = (String) msg.obj;
				// A success value of 1 means "data" holds the updated user object, which becomes
				// the cached user. Anything else shows the server's "msg" text.
				if (JsonHelper.getIntByName(result, "success") == 1) {
					String data = JsonHelper.getJsonStrByName(result, "data");
					UserInfoBean userInfo = JsonHelper.jsonToObj(data, UserInfoBean.class);
					if (userInfo != null) {
						UserInfoBean.updateUserInfo(userInfo);
					}
				} else {
					String msgText = JsonHelper.getJsonStrByName(result, "msg");
					Toast.makeText(EditUserInfoAct.this, msgText, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Every row layout gets this activity as its click listener, so onClick dispatches on the view
	 * id. The value TextViews are kept so results can update them later.
	 */
	protected void initUi() {
		userIconView = findViewById(R.id.user_icon_layout);
		userIconView.setOnClickListener(this);
		userIcon = (ImageView) findViewById(R.id.user_icon);
		userNameView = findViewById(R.id.user_name_layout);
		userNameView.setOnClickListener(this);
		userName = (TextView) findViewById(R.id.user_name);
		userSexView = findViewById(R.id.user_sex_layout);
		userSexView.setOnClickListener(this);
		userSex = (TextView) findViewById(R.id.user_sex);
		userBirthdayView = findViewById(R.id.user_birthday_layout);
		userBirthdayView.setOnClickListener(this);
		userBirthday = (TextView) findViewById(R.id.user_birthday);
		userLocationView = findViewById(R.id.user_location_layout);
		userLocationView.setOnClickListener(this);
		userLocation = (TextView) findViewById(R.id.user_location);
		userCompanyView = findViewById(R.id.user_company_layout);
		userCompanyView.setOnClickListener(this);
		userCompany = (TextView) findViewById(R.id.user_company);
		userPositionView = findViewById(R.id.user_position_layout);
		userPositionView.setOnClickListener(this);
		userPosition = (TextView) findViewById(R.id.user_position);
		findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditUserInfoAct.this.finish();
			}

		});
		// The shared upload dialog is created here, which is why initUi must run before any upload
		// method.
		dialog = ExtAlertDialog.creatRequestDialog(this, "正在上传...");

	}

	/**
	 * Fills every field from the cached user. It is rerun after a GET_PIC result to refresh the
	 * avatar and the other fields.
	 */
	private void initData() {
		UserInfoBean info = AppContext.userInfo;
		ImageLoaderV3 loader = ImageLoaderV3.form(this);
		loader.DisplayImage(info.getHead_url(), userIcon, 57, 57, false, false);
		userName.setText(info.getRealname());
		// Sex is stored as a numeric string: 0 and 1 index Consts.SEX, and any other number leaves
		// the label unchanged.
		int sexIndex = Integer.parseInt(info.getSex());
		if (sexIndex == 0 || sexIndex == 1) {
			userSex.setText(Consts.SEX[sexIndex]);
		}
		userBirthday.setText(info.getBirthday());
		// The stored city code is shown as a city name; an empty or unknown code shows an empty
		// string.
		userLocation.setText(switchCodeToString(info.getCity_code()));
		userCompany.setText(info.getCompany());
		userPosition.setText(info.getPosition());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK, such as backing out of an editor, change nothing.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case GET_PIC:
				initData();
				break;
			case GET_NAME:
				// The text editor returns its value under "USER_RETUNR_VALUE"; name, company and
				// position all read that key.
				String name = data.getStringExtra("USER_RETUNR_VALUE");
				userName.setText(name);
				uploadToServer("realname", name);
				break;
			case GET_SEX:
				// Defaults to -1 when no index came back. The chosen index itself is sent as the
				// sex value, so picking entry 1 uploads "1".
				int pos = data.getIntExtra("SELECT_RESULT", -1);
				if (pos >= 0) {
					userSex.setText(Consts.SEX[pos]);
					uploadToServer("sex", pos + "");
				}
				break;
			case GET_COMPANY:
				String company = data.getStringExtra("USER_RETUNR_VALUE");
				userCompany.setText(company);
				uploadToServer("company", company);
				break;
			case GET_POSITION:
				String position = data.getStringExtra("USER_RETUNR_VALUE");
				userPosition.setText(position);
				uploadToServer("position", position);
				break;
			case GET_LOCATION:
				// Only the label is updated from the returned code; this branch sends nothing to
				// the server.
				String city_code = data.getStringExtra("location");
				String location = switchCodeToString(city_code);
				userLocation.setText(location);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Scans the city list linearly, comparing each numeric id to the parsed code. For example,
	 * "110" matches a city whose id is 110. An empty or null code, or no match, gives "".
	 */
	private String switchCodeToString(String city_code) {
		if (!TextUtils.isEmpty(city_code))
			for (CityDetailBean cityDetail : list) {
				if (cityDetail.getId() == Integer.parseInt(city_code)) {
					return cityDetail.getCity_name();
				}
			}
		return "";
	}

	/**
	 * 上传用户信息字段到服务器
	 */
	private void uploadToServer(String key, String value) {
		// Shown here and dismissed by the response handler on either outcome.
		dialog.show();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Each edit sends only the user id and the one changed field.
		params.add(new BasicNameValuePair("userid", AppContext.userInfo.getId()));
		params.add(new BasicNameValuePair(key, value));
		NetworkInterfaceUtils.editUser(params, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				String result = (String) msg.obj;
				if (JsonHelper.getIntByName(result, "success") == 1) {
					String data = JsonHelper.getJsonStrByName(result, "data");
					UserInfoBean userInfo = JsonHelper.jsonToObj(data, UserInfoBean.class);
					if (userInfo != null) {
						UserInfoBean.updateUserInfo(userInfo);
					}
				} else {
					String msgText = JsonHelper.getJsonStrByName(result, "msg");
					Toast.makeText(EditUserInfoAct.this, msgText, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * 上传新头像
	 */
	private void uploadNewHead() {
		dialog.show();
		String path = null;
		// Only the first selected image is used. The shared Bimp list is cleared either way, so
		// the same selection is not uploaded again later.
		if (Bimp.tempSelectBitmap.size() > 0) {
			path = Bimp.tempSelectBitmap.get(0).imagePath;
		}
		Bimp.tempSelectBitmap.clear();
		// With no path, the dialog is closed and nothing is uploaded.
		if (TextUtils.isEmpty(path)) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			return;
		}
		// A what value of 1 means the upload succeeded and obj is the stored file name. Otherwise
		// obj is the error text to show.
		OSSHelper.uploadPicV3(this, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					String uploadFileName = (String) msg.obj;
					// The old avatar is deleted by its current head_url before the user record is
					// pointed at the new file. The dialog stays open until updateUserInfo's
					// response closes it.
					deleteHeadPic(AppContext.userInfo.getHead_url());
					updateUserInfo(uploadFileName);
					ImageLoaderV3.form(EditUserInfoAct.this).DisplayImage(uploadFileName, userIcon, 57, 57, false, false);
				} else {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					Toast.makeText(EditUserInfoAct.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
				}
			}
		}, path, OSSHelper.IMAGE_FLODER, false);
	}

	private void deleteHeadPic(String fileName) {
		// Fire-and-forget: the handler ignores the delete result.
		OSSHelper.delFileV3(fileName, new Handler() {
			@Override
			public void handleMessage(Message msg) {
			}
		});
	}

	/**
	 * Saves the new head_url on the server and closes the dialog opened by uploadNewHead once the
	 * reply comes.
	 */
	private void updateUserInfo(String fileName) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userid", AppContext.userInfo.getId()));
		params.add(new BasicNameValuePair("head_url", fileName));
		NetworkInterfaceUtils.editUser(params, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				String result = (String) msg.obj;
				if (JsonHelper.getIntByName(result, "success") == 1) {
					String data = JsonHelper.getJsonStrByName(result, "data");
					UserInfoBean userInfo = JsonHelper.jsonToObj(data, UserInfoBean.class);
					if (userInfo != null) {
						UserInfoBean.updateUserInfo(userInfo);
					}
				} else {
					String msgText = JsonHelper.getJsonStrByName(result, "msg");
					Toast.makeText(EditUserInfoAct.this, msgText, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
