/*
 * Collects a new customer's details from a form and posts them to the server through
 * NetworkInterfaceUtils.addCustomer. Sex is chosen in CustomerSrcSelLstAct, started for result
 * with request code 5, and the birthday comes from DateTimePicker. The three tag views toggle a
 * selected state that is turned into a comma-separated label list. On save, the form is read into
 * name/value pairs and sent while a progress dialog shows. A success reply returns the new
 * customer's id to the caller with RESULT_OK and closes the screen; any other reply shows the
 * server's msg as a toast.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import melnodex.app.AppContext;
import melnodex.app.Consts;
import melnodex.app.R;
import melnodex.app.bean.CustomerBean;
import melnodex.app.utils.DateTimePicker;
import melnodex.app.utils.JsonHelper;
import melnodex.app.utils.NetworkInterfaceUtils;
import melnodex.app.widgets.ExtAlertDialog;
import melnodex.app.widgets.TelPhoneLayout;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class NewCustomerAct extends Activity implements View.OnClickListener {

	private ImageButton back;
	private Button save;
	private View selsex;
	private TextView sex;
	private EditText name;
	private EditText remark;

	private TextView tag1, tag2, tag3;
	/**
	 * The initializer copies the three fields while they are still null. initUi then writes the
	 * found views straight into the array slots, so tag1 to tag3 themselves stay null.
	 */
	private TextView[] tags = { tag1, tag2, tag3 };

	private TelPhoneLayout tel_layout;

	private EditText company, position, company_address;

	private EditText idcard;

	private View selage;
	private TextView birthday;
	private EditText email;
	private Dialog d;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_customer_v3_layout);
		initUi();
	}

	private void initUi() {
		back = (ImageButton) findViewById(R.id.customer_detail_back);
		back.setOnClickListener(this);
		save = (Button) findViewById(R.id.customer_detail_save);
		save.setOnClickListener(this);
		selsex = findViewById(R.id.customer_detail_selsex);
		selsex.setOnClickListener(this);
		sex = (TextView) findViewById(R.id.customer_detail_sex);
		name = (EditText) findViewById(R.id.customer_detail_inputname);
		remark = (EditText) findViewById(R.id.customer_detail_remark);

		tags[0] = (TextView) findViewById(R.id.customer_detail_tag1);
		tags[0].setOnClickListener(this);
		tags[1] = (TextView) findViewById(R.id.customer_detail_tag2);
		tags[1].setOnClickListener(this);
		tags[2] = (TextView) findViewById(R.id.customer_detail_tag3);
		tags[2].setOnClickListener(this);

		tel_layout = (TelPhoneLayout) findViewById(R.id.customer_tel_layout);
		// getTels later reads all the numbers entered in this layout as one string.
		tel_layout.init(true);

		company = (EditText) findViewById(R.id.customer_detail_company);
		position = (EditText) findViewById(R.id.customer_detail_position);
		company_address = (EditText) findViewById(R.id.customer_detail_company_address);

		idcard = (EditText) findViewById(R.id.customer_detail_idcard);

		selage = findViewById(R.id.customer_detail_selage);
		selage.setOnClickListener(this);
		birthday = (TextView) findViewById(R.id.customer_detail_age);

		email = (EditText) findViewById(R.id.customer_detail_email);

		// Created once here and reused by every save; the reply handler dismisses it.
		d = ExtAlertDialog.creatRequestDialog(this, "正在创建...");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.customer_detail_back:
			finish();
			break;

		case R.id.customer_detail_save:
			// Fields are sent as read, so empty inputs go out as empty strings.
			d.show();

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			String sexStr = sex.getText().toString();
			int sexCode;
			// The sex label is matched exactly: the first listed label maps to 1, the second to 2,
			// and anything else, including an empty label, maps to 3.
			if (sexStr.equals("男")) {
				sexCode = 1;
			} else if (sexStr.equals("女")) {
				sexCode = 2;
			} else {
				sexCode = 3;
			}
			String name = this.name.getText().toString();
			String remark = this.remark.getText().toString().trim();

			String labels = "";
			// A selected tag at index i adds i+1 to a comma-separated list. Tags 1 and 3 selected
			// give "1,3"; none selected gives an empty string.
			for (int i = 0; i < tags.length; i++) {
				TextView tag = tags[i];
				if (tag.isSelected()) {
					if (TextUtils.isEmpty(labels)) {
						labels += i + 1;
					} else {
						// The parentheses keep i+1 numeric; without them, "," + i + 1 would append
						// the digits separately, for example ",21" for i=2 instead of ",3".
						labels += "," + (i + 1);
					}
				}
			}

			String tels = tel_layout.getTels();

			String company = this.company.getText().toString();
			String position = this.position.getText().toString();
			String company_address = this.company_address.getText().toString();
			String id_number = idcard.getText().toString().trim();
			String birthday = this.birthday.getText().toString();
			String email = this.email.getText().toString().trim();

			// The creating user's id comes first. The remaining keys are the server's field names;
			// for example, the company address is sent as office_address.
			params.add(new BasicNameValuePair("userid", AppContext.userInfo.getId()));
			params.add(new BasicNameValuePair("name", name));
			params.add(new BasicNameValuePair("tels", tels));
			params.add(new BasicNameValuePair("sex", sexCode + ""));
			params.add(new BasicNameValuePair("comments", remark));
			params.add(new BasicNameValuePair("labels", labels));

			params.add(new BasicNameValuePair("company", company));
			params.add(new BasicNameValuePair("position", position));
			params.add(new BasicNameValuePair("office_address", company_address));

			params.add(new BasicNameValuePair("id_number", id_number));

			params.add(new BasicNameValuePair("birthday", birthday));

			params.add(new BasicNameValuePair("email", email));

			NetworkInterfaceUtils.addCustomer(params, new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// Guarded so the dismissal is skipped if the dialog is no longer showing.
					if (d != null && d.isShowing()) {
						d.dismiss();
					}

					String result = (String) msg.obj;
					int success = JsonHelper.getIntByName(result, "success");
					if (success == 1) {
						// 如果成功
						String data = JsonHelper.getJsonStrByName(result, "data");
						// The "data" object is parsed into a CustomerBean only to read its id for
						// the result Intent.
						CustomerBean c = JsonHelper.jsonToObj(data, CustomerBean.class);

						Intent i = new Intent();
						i.putExtra("customerId", c.getId());
						setResult(RESULT_OK, i);
						finish();
					} else {
						String str = JsonHelper.getJsonStrByName(result, "msg");
						Toast.makeText(NewCustomerAct.this, str, Toast.LENGTH_SHORT).show();
					}
				}
			});
			break;

		case R.id.customer_detail_selsex:
			// A clone is passed, so the list screen receives its own array rather than Consts.SEX
			// itself.
			String[] src = Consts.SEX.clone();

			String curSex = sex.getText().toString().trim();
			// -1 means no current choice: the label is empty or does not match any entry in the
			// list.
			int curIndex = -1;
			if (!TextUtils.isEmpty(curSex)) {
				for (int j = 0; j < src.length; j++) {
					if (curSex.equals(src[j])) {
						curIndex = j;
						break;
					}
				}
			}

			Intent intent = new Intent(this, CustomerSrcSelLstAct.class);
			intent.putExtra("SELECT_TITLE", R.string.select_sex);
			intent.putExtra("SELECT_INDEX", curIndex);
			intent.putExtra("LIST_SRC", src);
			// Request code 5 is matched in onActivityResult.
			startActivityForResult(intent, 5);

			break;
		case R.id.customer_detail_tag1:
		case R.id.customer_detail_tag2:
		case R.id.customer_detail_tag3:
			// Toggles the selection that the save branch reads to build labels, and recolours the
			// text to match.
			v.setSelected(!v.isSelected());
			if (v.isSelected()) {
				((TextView) v).setTextColor(getResources().getColor(R.color.white));
			} else {
				((TextView) v).setTextColor(getResources().getColor(R.color.v3_light_gray_text));
			}
			break;

		case R.id.customer_detail_selage:
			DateTimePicker.setDate(this, "", false, new DateTimePicker.CusDateCallback() {

				@Override
				public void getDate(String date) {
					if (NewCustomerAct.this.birthday != null) {
						// Only the first ten characters of the picked date string are shown.
						NewCustomerAct.this.birthday.setText(date.substring(0, 10));
					}
				}

				@Override
				public void getTime(String time) {
				}
			});
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 5:
			if (RESULT_OK == resultCode) {
				// Only positions 0 and 1 update the sex label; -1, returned when the extra is
				// missing, or any other index leaves it unchanged.
				int pos = data.getIntExtra("SELECT_RESULT", -1);
				switch (pos) {
				case 0:
				case 1:
					sex.setText(Consts.SEX[pos]);
					break;
				default:
					break;
				}
			}
			break;

		default:
			break;
		}
	}
}
