/*
 * Displays one team member's profile from a UserInfoBean passed as JSON in the "userId" extra, and
 * offers buttons to call or text that member. initUi parses the extra first, then fills the name,
 * position, signature and phone views. Where a field is empty, the view shows a hint instead.
 */
package melnodex.app.activities;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import melnodex.app.R;
import melnodex.app.bean.UserInfoBean;
import melnodex.app.utils.JsonHelper;
import melnodex.app.utils.SystemHelper;
import melnodex.app.widgets.ExtAlertDialog;

public class TeamMemberInfoAct extends SecondBaseAct implements View.OnClickListener {

	private ImageButton memberMsg, memberPhone;
	private TextView memberName, memberPosition, memberSign, memberTel;
	private ImageView memberIcon;
	private UserInfoBean info;

	private String userJson;

	int getLayout() {
		return R.layout.team_member_showinfo_layout;
	}

	int[] getTitles() {
		return new int[] { R.string.team_member };
	}

	@Override
	protected void initUi() {
		// initData runs before anything else so that info is set before the views below read it.
		initData();
		super.initUi();
		memberIcon = (ImageView) findViewById(R.id.user_icon);
		memberName = (TextView) findViewById(R.id.show_team_member_name);
		memberName.setText(info.getRealname());
		memberPosition = (TextView) findViewById(R.id.show_team_member_position);
		if (!TextUtils.isEmpty(info.getPosition())) {
			memberPosition.setText(info.getPosition());
		} else {
			memberPosition.setText("");
			memberPosition.setHint("职位未设置");
		}
		memberSign = (TextView) findViewById(R.id.show_team_member_sign);
		// The signature view is filled from the nickname field.
		if (!TextUtils.isEmpty(info.getNickname())) {
			memberSign.setText(info.getNickname());
		} else {
			memberSign.setText("");
			memberSign.setHint("个性签名未设置");
		}
		memberTel = (TextView) findViewById(R.id.show_team_member_tel);
		// The username field is shown as the phone number and is also the number used by both
		// contact buttons.
		if (!TextUtils.isEmpty(info.getUsername())) {
			memberTel.setText(info.getUsername());
		} else {
			memberTel.setText("");
			memberTel.setHint("电话号码未设置");
		}

		memberMsg = (ImageButton) findViewById(R.id.contact_msg);
		memberPhone = (ImageButton) findViewById(R.id.contact_phone);
		memberMsg.setOnClickListener(this);
		memberPhone.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initData() {
		userJson = getIntent().getStringExtra("userId");
		info = JsonHelper.jsonToObj(userJson, UserInfoBean.class);
	}

	@Override
	void titleLeftBtnClick() {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.contact_phone:
			// The username is wrapped as a one-element array for SystemHelper; when it is null or
			// empty, the no_tels dialog is shown instead.
			String[] msgs = { info.getUsername() };
			if (msgs.length > 0 && !TextUtils.isEmpty(msgs[0])) {
				SystemHelper.callPhone(this, msgs);
			} else {
				ExtAlertDialog.showDialog(this, R.string.tip, R.string.no_tels);
			}
			break;
		case R.id.contact_msg:
			// Texting follows the same rule as calling: the username is the only number, and an
			// empty one shows the no_tels dialog.
			String[] tels = { info.getUsername() };
			if (tels.length > 0 && !TextUtils.isEmpty(tels[0])) {
				SystemHelper.sendMsg(this, tels);
			} else {
				ExtAlertDialog.showDialog(this, R.string.tip, R.string.no_tels);
			}
			break;

		default:
			break;
		}
	}
}
