/*
 * Validates the typed number, shows a request dialog, then chains two requests: verifyHandler
 * records whether the number has an account and, unless a password is being recovered for an
 * unknown number, fires getcode, whose codeHandler closes the dialog and passes number, code,
 * mode, existence and userid to RegistVerifyNumberAct. The dialog opened in nextClick stays up
 * across both requests and is dismissed on each path that ends the chain.
 */
package melnodex.app.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import melnodex.app.R;
import melnodex.app.utils.JsonHelper;
import melnodex.app.utils.NetworkInterfaceUtils;
import melnodex.app.utils.RegexHelper;
import melnodex.app.widgets.ExtAlertDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Phone number entry before RegistVerifyNumberAct, for a new account or, with the extra
 * IS_GET_BACK_PW = 1, for a forgotten password. "verifyuser" tells whether the number has an
 * account and its userid; "getcode" sends the code that RegistVerifyNumberAct checks. The
 * layout's buttons call nextClick and backClick, as in RegistVerifyNumberAct.
 */
public class RegistAct extends BaseAct {

	private EditText telEdt;
	private Dialog dlg;
	private int isGetBackPW;
	/**
	 * Kept between the handlers, since both requests and the next screen use the number read at
	 * the tap.
	 */
	private String telNum;
	/**
	 * 1 when the number has an account, else 0; forwarded to the next screen as IS_EXIST.
	 */
	private int isExist;
	private int userid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regist_activity);
		isGetBackPW = getIntent().getIntExtra("IS_GET_BACK_PW", 0);
		TextView title = (TextView) findViewById(R.id.regist_title);
		title.setText(isGetBackPW == 1 ? R.string.get_back_pw : R.string.regist_title);
		telEdt = (EditText) findViewById(R.id.tel_edit_text);
	}

	public void backClick(View v) {
		finish();
	}

	public void nextClick(View v) {
		telNum = telEdt.getText().toString().trim();
		// An invalid number stops here, before any dialog is shown or request sent.
		if (!RegexHelper.isMobileNO(telNum)) {
			ExtAlertDialog.showDialog(this, R.string.tip, R.string.tel_number_illegal);
			return;
		}
		dlg = ExtAlertDialog.creatRequestDialog(this, getString(R.string.sending_request));
		dlg.show();
		NetworkInterfaceUtils.sendRequest("verifyuser", telParams(), verifyHandler);
	}

	private List<NameValuePair> telParams() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("username", telNum));
		return params;
	}

	/** success 1 means the number has an account; then the reply's userid is its id. */
	private Handler verifyHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what != 200) {
				dlg.dismiss();
				ExtAlertDialog.showDialog(RegistAct.this, R.string.tip, R.string.server_error);
				return;
			}
			String result = (String) msg.obj;
			// Any success value other than 1 counts as no account.
			isExist = JsonHelper.getIntByName(result, "success") == 1 ? 1 : 0;
			userid = JsonHelper.getIntByName(result, "userid");
			// Password recovery needs an existing account, so an unknown number ends the chain
			// here; a new registration goes on to getcode whether or not the number already
			// exists.
			if (isExist == 0 && isGetBackPW == 1) {
				dlg.dismiss();
				ExtAlertDialog.showDialog(RegistAct.this, R.string.tip, R.string.user_not_exit);
				return;
			}
			NetworkInterfaceUtils.sendRequest("getcode", telParams(), codeHandler);
		}
	};

	private Handler codeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dlg.dismiss();
			String result = (String) msg.obj;
			// A non-200 reply and a success other than 1 both end with the same send-failed tip.
			if (msg.what == 200 && JsonHelper.getIntByName(result, "success") == 1) {
				Intent i = new Intent(RegistAct.this, RegistVerifyNumberAct.class);
				i.putExtra("From", 0);
				i.putExtra("TELNUM", telNum);
				i.putExtra("VERIFY_CODE", JsonHelper.getJsonStrByName(result, "verifycode"));
				i.putExtra("IS_GET_BACK_PW", isGetBackPW);
				i.putExtra("IS_EXIST", isExist);
				i.putExtra("userid", userid);
				startActivity(i);
			} else {
				ExtAlertDialog.showDialog(RegistAct.this, R.string.tip, R.string.send_verify_failed);
			}
		}
	};
}
