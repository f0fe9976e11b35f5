/*
 * Lets the user edit the current customer's personal and work details and save them to the server.
 * initUi copies AppContext.curCustomer into the form. The sex, salary and source rows open
 * CustomerSrcSelLstAct, and onActivityResult writes the picked index back into that same customer
 * object; the date picker callback writes the birthday straight into it. Saving copies the text
 * fields onto the object, posts everything to Customer/editcustomer, and on a successful reply
 * replaces AppContext.curCustomer with the customer the server returns. Because the form edits the
 * shared object in place, choices made here stay on it even if the save fails.
 */
package melnodex.app.activities;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import melnodex.app.AppContext;
import melnodex.app.Consts;
import melnodex.app.R;
import melnodex.app.bean.CustomerBean;
import melnodex.app.utils.DateTimePicker;
import melnodex.app.utils.HanziToPinyinHelper;
import melnodex.app.utils.JsonHelper;
import melnodex.app.utils.NetworkInterfaceUtils;
import melnodex.app.widgets.TelPhoneLayout;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CustomerEditInfo extends CustomerBaseAct implements View.OnClickListener {

	private TelPhoneLayout telLayout;
	private TextView sexTxt;
	private TextView birthdayTxt;
	private TextView customerSrcTxt;
	private TextView salaryTxt;
	private View introduceView;
	private View selectCustomerSrcBtn;
	private View birthdaySelect;
	private View sexSlect;
	private View salaryView;
	private EditText introduceName;
	private String birthday = "";
	private EditText homeTownTxt;
	private EditText nameEditTxt;
	private EditText emailEdt;
	private EditText weichatEdt;
	private EditText qqEdt;
	/**
	 * Zero-based index into Consts.SOURCE; the stored source code is this value plus one.
	 */
	private int select = 0;
	/**
	 * This is the shared AppContext.curCustomer itself, not a copy, so every setter below changes
	 * the app-wide current customer.
	 */
	private CustomerBean customer;
	private EditText companyEdt;
	private EditText workAreaEdt;
	private EditText workStreetEdt;
	private EditText positionEdt;
	private final String TAG = "CustomerEditInfo";
	@Override
	int getLayout() {
		return R.layout.personal_info_activity;
	}

	@Override
	protected void initUi() {
		super.initUi();
		customer = AppContext.curCustomer;
		telLayout = (TelPhoneLayout) findViewById(R.id.customer_tel_layout);
		telLayout.init();
		introduceView = findViewById(R.id.introduce_layout);
		introduceName = (EditText) findViewById(R.id.introduce_person);
		introduceName.setText("");

		nameEditTxt = (EditText) findViewById(R.id.customer_name);
		nameEditTxt.setText(customer.getName());

		emailEdt = (EditText) findViewById(R.id.email_address);
		emailEdt.setText(customer.getEmail());

		weichatEdt = (EditText) findViewById(R.id.weichat);
		weichatEdt.setText(customer.getWeichat());

		qqEdt = (EditText) findViewById(R.id.qq);
		qqEdt.setText(customer.getQq());

		sexSlect = findViewById(R.id.sex_select);
		sexSlect.setOnClickListener(this);
		sexTxt = (TextView) findViewById(R.id.sex);
		Log.i("team","sex"+customer.getSex());
		// A sex of "3" leaves the field blank instead of showing a label; getSex() must not be
		// null here or equals throws.
		if(!customer.getSex().equals("3")){
			sexTxt.setText(Consts.getSex(customer.getSex()));
		}

		

		birthdayTxt = (TextView) findViewById(R.id.date);
		// "--" marks an unset birthday, so only the hint is shown; the save step likewise leaves
		// "--" out of the request.
		if("--".equals(customer.getBirthday())){
			birthdayTxt.setHint("— —");
		}else{
			birthdayTxt.setText(customer.getBirthday());
		}
		homeTownTxt = (EditText) findViewById(R.id.home_town);
		homeTownTxt.setText(customer.getOwn_town());

		// 生日选择
		birthdaySelect = findViewById(R.id.select_date);
		birthdaySelect.setOnClickListener(this);

		selectCustomerSrcBtn = findViewById(R.id.customer_src_select);
		selectCustomerSrcBtn.setOnClickListener(this);

		customerSrcTxt = (TextView) findViewById(R.id.customer_src_txt);
		customerSrcTxt.setText(Consts.getSource(customer.getSource()));
		// The introducer row is shown only when the source label is entry 2 of Consts.SOURCE, the
		// same index that onActivityResult tests.
		if (customerSrcTxt.getText().toString().compareTo(Consts.SOURCE[2]) == 0) {
			introduceView.setVisibility(View.VISIBLE);
			introduceName.setText(customer.getIntroducer());
		}
		// Source codes are one-based, so "3" gives index 2. A code of "0" gives -1, which is
		// clamped to 0, so a later save sends "1". A non-numeric code throws
		// NumberFormatException.
		select = Integer.valueOf(customer.getSource()) - 1;
		if (select < 0) {
			select = 0;
		}
		
		companyEdt = (EditText) findViewById(R.id.customer_company);
		workAreaEdt = (EditText) findViewById(R.id.customer_company_area);
		workStreetEdt = (EditText) findViewById(R.id.customer_company_street);
		positionEdt = (EditText) findViewById(R.id.customer_position);
		salaryTxt = (TextView) findViewById(R.id.customer_slary_txt);
		salaryView = findViewById(R.id.customer_slary_layout);
		salaryView.setOnClickListener(this);
		
		companyEdt.setText(customer.getCompany());
		workAreaEdt.setText(customer.getOffice_area());
		workStreetEdt.setText(customer.getOffice_address());
		positionEdt.setText(customer.getPosition());
		// The stored salary is a zero-based list index, as onActivityResult writes it; the save
		// step adds the offset the server expects.
		salaryTxt.setText(Consts.getSalary(customer.getSalary()));
	}

	@Override
	String[] getTitles() {
		Resources res = getResources();
		return new String[] { res.getString(R.string.back),
				res.getString(R.string.customer_info),
				res.getString(R.string.save) };
	}

	@Override
	void titleLeftBtnClick() {
		// Back also saves: it runs the same save-and-close path as the right title button.
		titleRightBtnClick();
	}

	@Override
	void titleRightBtnClick() {
		// Text fields are copied onto the shared customer first, and the request is then built
		// from the customer's getters. Sex, birthday and salary are not read from the form, so
		// they come from what the pickers already stored.
		customer.setOwn_town(homeTownTxt.getText().toString());
		customer.setName(nameEditTxt.getText().toString());
		// Both pinyin forms are recomputed from the edited name so they stay in step with it.
		customer.setShort_pinyin(HanziToPinyinHelper.getInstance().getShortPinYin(
				nameEditTxt.getText().toString()));
		customer.setPinyin(HanziToPinyinHelper.getInstance().getStringPinYin(
				nameEditTxt.getText().toString()));
		customer.setEmail(emailEdt.getText().toString());
		customer.setWeichat(weichatEdt.getText().toString());
		customer.setQq(qqEdt.getText().toString());
		// Turns the zero-based picker index back into the one-based source code; for example,
		// index 2 gives "3".
		customer.setSource(String.valueOf(select + 1));
		customer.setTels(telLayout.getTels());
		// If another source was picked, onActivityResult has already cleared this field, so an
		// empty introducer is sent.
		customer.setIntroducer(introduceName.getText().toString());
		customer.setCompany(companyEdt.getText().toString());
		customer.setOffice_area(workAreaEdt.getText().toString());// 单位区域
		customer.setOffice_address(workStreetEdt.getText().toString());// 单位街道
		customer.setPosition(positionEdt.getText().toString());
		
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("customerid", customer.getId()));
		params.add(new BasicNameValuePair("userid", AppContext.userInfo.getId()));
		params.add(new BasicNameValuePair("name", customer.getName()));
		params.add(new BasicNameValuePair("pinyin", customer.getPinyin()));
		params.add(new BasicNameValuePair("short_pinyin", customer
				.getShort_pinyin()));
		params.add(new BasicNameValuePair("sex", customer.getSex()));
		String birthdayStr = customer.getBirthday();
		// The birthday is sent only when it is set; an empty value or the "--" placeholder leaves
		// the parameter out.
		if(!TextUtils.isEmpty(birthdayStr)&&!"--".equals(birthdayStr)){
			params.add(new BasicNameValuePair("birthday", birthdayStr));
		}
		params.add(new BasicNameValuePair("email", customer.getEmail()));
		params.add(new BasicNameValuePair("weichat", customer.getWeichat()));
		params.add(new BasicNameValuePair("qq", customer.getQq()));
		params.add(new BasicNameValuePair("own_town", customer.getOwn_town()));
		params.add(new BasicNameValuePair("source", customer.getSource()));
		params.add(new BasicNameValuePair("introducer", customer.getIntroducer()));
	
		params.add(new BasicNameValuePair("company", customer.getCompany()));
		params.add(new BasicNameValuePair("position", customer.getPosition()));
		params.add(new BasicNameValuePair("office_area", customer.getOffice_area()));
		params.add(new BasicNameValuePair("office_address", customer.getOffice_address()));
		// The server gets the salary one higher than the stored list index; for example, index 3
		// is sent as "4".
		params.add(new BasicNameValuePair("salary", String.valueOf(Integer.valueOf(customer.getSalary())+1)));
		
		params.add(new BasicNameValuePair("tels", customer.getTels()));
		NetworkInterfaceUtils.sendRequest("Customer/editcustomer", params, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String result = (String) msg.obj;
				Log.d(TAG, result);
				// Only code 200 is parsed. The message text is shown whether or not success is 1,
				// but the current customer is replaced from the returned JSON only when success is
				// 1.
				if (msg.what == 200) {
					int success = JsonHelper.getIntByName(result, "success");
					String str = JsonHelper.getJsonStrByName(result, "msg");
					if (success == 1) {
						String data = JsonHelper.getJsonStrByName(result,
								"customer");
						AppContext.curCustomer = JsonHelper.jsonToObj(data,
								CustomerBean.class);
					}
					Toast.makeText(CustomerEditInfo.this, str,
							Toast.LENGTH_SHORT).show();
					finish();

				} else {
					Toast.makeText(CustomerEditInfo.this,
							"操作失败", Toast.LENGTH_SHORT).show();
				}
			}
		});

		// The screen closes as soon as the request is handed off; the handler above still receives
		// the reply afterwards.
		finish();
	}

	@Override
	public void onClick(View v) {

		Intent intent;
		// Request codes 1, 3 and 4 pair each picker with its branch in onActivityResult; code 2 is
		// not started here.
		switch (v.getId()) {
		case R.id.select_date:
			DateTimePicker.setDate(this, "", false, new DateTimePicker.CusDateCallback() {

				@Override
				public void getDate(String date) {
					// Keeps only the first ten characters of the picker's string, and a shorter
					// string throws StringIndexOutOfBoundsException. The value goes onto the
					// customer at once, before any save.
					date = date.substring(0, 10);
					birthdayTxt.setText(date);
					customer.setBirthday(date);
				}

				@Override
				public void getTime(String time) {

				}
			});
			break;
		case R.id.sex_select:
			intent = new Intent(this,
					CustomerSrcSelLstAct.class);
			intent.putExtra("SELECT_TITLE", R.string.select_sex);
			intent.putExtra("LIST_SRC", Consts.SEX);
			// The stored sex is 1-based; less one it is the list index. A negative value sends no
			// index, so the list keeps its own default.
			int tmp = Integer.valueOf(customer.getSex()) - 1;
			if (tmp >= 0) {
				intent.putExtra("SELECT_INDEX", tmp);
			}
			startActivityForResult(intent, 1);
			break;
		case R.id.customer_slary_layout:
			Intent it = new Intent(this, CustomerSrcSelLstAct.class);
			it.putExtra("SELECT_TITLE", R.string.select_salary);
			it.putExtra("LIST_SRC", Consts.SALARY);
			// The stored salary is passed as the index unchanged, since it is already zero-based.
			it.putExtra("SELECT_INDEX", Integer.valueOf(customer.getSalary()));
			startActivityForResult(it, 4);
			break;
		case R.id.customer_src_select:
			intent = new Intent(this, CustomerSrcSelLstAct.class);
			intent.putExtra("LIST_SRC", Consts.SOURCE);
			intent.putExtra("SELECT_INDEX", select);
			startActivityForResult(intent, 3);
			break;
		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null result intent, such as when the picker closes without a choice, leaves everything
		// unchanged.
		if (data != null) {
			if (requestCode == 1) {
				int temp = data.getIntExtra("SELECT_RESULT", 0);
				// The picked index is stored one-based, so index 0 becomes "1". Reading it back
				// minus one gives the same index for the label.
				customer.setSex(String.valueOf(temp + 1));
				int tmp = Integer.valueOf(customer.getSex()) - 1;
				if (tmp >= 0) {
					sexTxt.setText(Consts.SEX[tmp]);
				}
			} else if (requestCode == 2) {
			} else if (requestCode == 3) {
				select = data.getIntExtra("SELECT_RESULT", 0);
				customerSrcTxt.setText(Consts.SOURCE[select]);
				// Index 2 is the source that has an introducer. Any other choice hides the row and
				// clears the name so that it is not saved.
				if (select == 2) {
					introduceView.setVisibility(View.VISIBLE);
				} else {
					introduceView.setVisibility(View.GONE);
					introduceName.setText("");
				}
			} else if (requestCode == 4) {
				int temp = data.getIntExtra("SELECT_RESULT", 0);
				// Salary is stored as the raw index, and the label is looked up with it directly.
				customer.setSalary(String.valueOf(temp));
				salaryTxt.setText(Consts.SALARY[Integer.valueOf(customer.getSalary())]);
			}
		}
	}

}
