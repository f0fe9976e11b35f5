/*
 * Lets the user switch six message tags on and off; their numeric codes are stored as a
 * comma-separated string in the user profile. initUi wires the toggles and the loading dialog,
 * then initData checks the toggles named in that string. A click adds or removes one code and
 * uploads the whole new string. A failed or unreadable reply flips the toggle back so it matches
 * the stored profile again.
 */
package melnodex.app.activities;

import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;
import android.widget.ToggleButton;

import melnodex.app.AppContext;
import melnodex.app.R;
import melnodex.app.bean.UserInfoBean;
import melnodex.app.utils.JsonHelper;
import melnodex.app.utils.NetworkInterfaceUtils;
import melnodex.app.widgets.ExtAlertDialog;

public class MessageSetAct extends SecondBaseAct implements View.OnClickListener {
	private View defineTag;
	private ToggleButton btn2;
	private ToggleButton btn3;
	private ToggleButton btn4;
	private ToggleButton btn5;
	private ToggleButton btn7;
	private ToggleButton btn8;
	/**
	 * One "saving" dialog is shared by all toggles; it is shown before each upload and dismissed
	 * in the reply handler.
	 */
	private Dialog d;

	@Override
	protected void initUi() {
		super.initUi();
		btn2 = (ToggleButton) findViewById(R.id.message_set_btn2);
		btn3 = (ToggleButton) findViewById(R.id.message_set_btn3);
		btn4 = (ToggleButton) findViewById(R.id.message_set_btn4);
		btn5 = (ToggleButton) findViewById(R.id.message_set_btn5);
		btn7 = (ToggleButton) findViewById(R.id.message_set_btn7);
		btn8 = (ToggleButton) findViewById(R.id.message_set_btn8);
		btn2.setOnClickListener(this);
		btn3.setOnClickListener(this);
		btn4.setOnClickListener(this);
		btn5.setOnClickListener(this);
		btn7.setOnClickListener(this);
		btn8.setOnClickListener(this);
		defineTag = findViewById(R.id.message_define_tag);
		defineTag.setOnClickListener(this);
		d = ExtAlertDialog.creatRequestDialog(this, "正在保存...");
		// Called last because setCurStatus touches the toggles found above.
		initData();
	}

	private void initData() {
		String tags = AppContext.userInfo.getIs_tag_dynamic();
		if (!TextUtils.isEmpty(tags)) {
			// For example, "6,2,5" checks btn2 and btn5; Integer.parseInt throws on any entry that
			// is not a plain integer, such as one with a space.
			String[] tagList = tags.split(",");
			for (int i = 0; i < tagList.length; i++) {
				setCurStatus(Integer.parseInt(tagList[i]));
			}
		}
	}

	/**
	 * Codes without a toggle here, such as 6, fall to default and are ignored.
	 */
	private void setCurStatus(int status) {
		switch (status) {
		case 2:
			btn2.setChecked(true);
			break;
		case 3:
			btn3.setChecked(true);
			break;
		case 4:
			btn4.setChecked(true);
			break;
		case 5:
			btn5.setChecked(true);
			break;
		case 7:
			btn7.setChecked(true);
			break;
		case 8:
			btn8.setChecked(true);
			break;

		default:
			break;
		}
	}

	@Override
	int getLayout() {
		return R.layout.message_set_layout;
	}

	@Override
	int[] getTitles() {
		return new int[] { R.string.message_set_title };
	}

	@Override
	void titleLeftBtnClick() {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.message_set_btn2:
			// A ToggleButton has already flipped its checked state when onClick runs, so checked
			// means the user just turned the tag on.
			if (((ToggleButton) v).isChecked()) {
				saveStatus(2, (ToggleButton) v);
			} else {
				deleteStatus(2, (ToggleButton) v);
			}
			break;
		case R.id.message_set_btn3:
			if (((ToggleButton) v).isChecked()) {
				saveStatus(3, (ToggleButton) v);
			} else {
				deleteStatus(3, (ToggleButton) v);
			}
			break;
		case R.id.message_set_btn4:
			if (((ToggleButton) v).isChecked()) {
				saveStatus(4, (ToggleButton) v);
			} else {
				deleteStatus(4, (ToggleButton) v);
			}
			break;
		case R.id.message_set_btn5:
			if (((ToggleButton) v).isChecked()) {
				saveStatus(5, (ToggleButton) v);
			} else {
				deleteStatus(5, (ToggleButton) v);
			}
			break;
		case R.id.message_set_btn7:
			if (((ToggleButton) v).isChecked()) {
				saveStatus(7, (ToggleButton) v);
			} else {
				deleteStatus(7, (ToggleButton) v);
			}
			break;
		case R.id.message_set_btn8:
			if (((ToggleButton) v).isChecked()) {
				saveStatus(8, (ToggleButton) v);
			} else {
				deleteStatus(8, (ToggleButton) v);
			}
			break;

		default:
			break;
		}
	}

	private void deleteStatus(int status, CompoundButton btn) {
		if (status < 0) {
			return;
		}
		String curStr = AppContext.userInfo.getIs_tag_dynamic();
		// With no stored tags, nothing is shown or uploaded, so the toggle keeps its new unchecked
		// state locally.
		if (!TextUtils.isEmpty(curStr)) {
			d.show();
			String[] curStatus = curStr.split(",");
			StringBuilder builder = new StringBuilder();

			// Rebuilds the list without the removed code: removing 2 from "6,2,5" yields "6,5".
			// Commas go only between kept items.
			for (int i = 0; i < curStatus.length; i++) {
				if (Integer.parseInt(curStatus[i]) != status) {
					builder.append(builder.length() > 0 ? "," + curStatus[i] : curStatus[i] + "");
				}
			}
			upload(builder.toString(), btn);
		}
	}

	private void saveStatus(int status, CompoundButton btn) {
		if (status < 0) {
			return;
		}
		d.show();
		String curStr = AppContext.userInfo.getIs_tag_dynamic();
		// Null and empty both start from "6", and 6 is appended whenever the string lacks it. With
		// null and status 3 this gives "6,3"; with "2" and status 5 it gives "2,6,5".
		if (curStr == null) {
			curStr = "6";
		}
		if (TextUtils.isEmpty(curStr)) {
			curStr = "6";
		}
		if (!curStr.contains("6")) {
			curStr += ",6";
		}
		curStr += "," + status;
		upload(curStr, btn);
	}

	private void upload(String tags, final CompoundButton btn) {
		NetworkInterfaceUtils.setUserConfig(tags, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Dismissed first so the dialog closes whatever the reply is.
				if (d != null && d.isShowing()) {
					d.dismiss();
				}
				String result = (String) msg.obj;
				int success = JsonHelper.getIntByName(result, "success");
				if (success == 1) {
					String data = JsonHelper.getJsonStrByName(result, "data");
					// On success the returned profile replaces the stored one, which later clicks
					// read; if the profile cannot be parsed, the toggle is flipped back.
					UserInfoBean u = JsonHelper.jsonToObj(data, UserInfoBean.class);
					if (null != u) {
						UserInfoBean.updateUserInfo(u);
					} else {
						btn.setChecked(!btn.isChecked());
					}
				} else {
					String str = JsonHelper.getJsonStrByName(result, "msg");
					Toast.makeText(MessageSetAct.this, str, Toast.LENGTH_SHORT).show();
					// On failure the server's msg is shown and the toggle is reverted, because the
					// stored tags did not change.
					btn.setChecked(!btn.isChecked());
				}
			}
		});
	}

}
