/*
 * Form for creating one customer from a name, an optional phone number, a source and an optional
 * introducer. The source is chosen in CustomerSrcSelLstAct and comes back through onActivityResult
 * as an index into Consts.SOURCE. The introducer field is shown only for index 2. The right title
 * button validates the name, fills a CustomerBean and a parameter list, and posts them with
 * addCustomer while a progress dialog is shown. A reply with success == 1 closes the screen.
 * initUi, getLayout, getTitles and the two title-button methods are hooks overridden from
 * CustomerBaseAct.
 */
package melnodex.app.activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import melnodex.app.AppContext;
import melnodex.app.Consts;
import melnodex.app.R;
import melnodex.app.bean.CustomerBean;
import melnodex.app.utils.HanziToPinyinHelper;
import melnodex.app.utils.JsonHelper;
import melnodex.app.utils.NetworkInterfaceUtils;
import melnodex.app.widgets.ExtAlertDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CustomerAddAct extends CustomerBaseAct implements View.OnClickListener{
	
	private EditText nameEditTxt;
	private EditText telEditTxt;
	private TextView srcTxt;
	private View selectCustomerSrcBtn;
	/**
	 * Index into Consts.SOURCE, starting at 0 to match the label set in initUi; the server
	 * receives it plus one.
	 */
	private int select = 0;
	private View introduceView;
	private EditText introduceName;
	private Dialog dlg;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void initUi() {
		super.initUi();
		
		selectCustomerSrcBtn = findViewById(R.id.customer_src_select);
		selectCustomerSrcBtn.setOnClickListener(this);
		nameEditTxt = (EditText)findViewById(R.id.customer_name);
		telEditTxt = (EditText)findViewById(R.id.customer_tel);
		srcTxt = (TextView)findViewById(R.id.customer_base_txt);
		srcTxt.setText("客户来源      "+Consts.SOURCE[0]);
		introduceView = findViewById(R.id.introduce_layout);
		introduceName = (EditText)findViewById(R.id.introduce_person);
		introduceName.setText("");
		
		// Created once here and shown only while addCustomer is pending.
		dlg = ExtAlertDialog.creatRequestDialog(this, "正在创建客户信息...");
	}
	
	@Override
	int getLayout() {
		return R.layout.customers_add_activity;
	}

	@Override
	public void onClick(View v) {

		// Sends the current index so the selector can mark it, and uses request code 0;
		// onActivityResult reads the choice back.
		Intent intent = new Intent(this, CustomerSrcSelLstAct.class);
		intent.putExtra("LIST_SRC", Consts.SOURCE);
		intent.putExtra("SELECT_INDEX", select);
		startActivityForResult(intent, 0);
	}

	@Override
	String[] getTitles() {
		Resources res = getResources();
		return new String[] { res.getString(R.string.cancel),res.getString(R.string.create_new_custpmer),
				res.getString(R.string.next)};
	}

	@Override
	void titleLeftBtnClick() {
		finish();
	}

	@Override
	void titleRightBtnClick() {
		// Only the name is required; an empty phone number is sent as an empty "tels" value.
		if(TextUtils.isEmpty(nameEditTxt.getText().toString())){
			ExtAlertDialog.showDialog(this, R.string.tip, R.string.name_tel_not_null);
		}else{
			dlg.show();
			final CustomerBean customer = new CustomerBean();
			customer.setName(nameEditTxt.getText().toString());
			// Sends the index plus one, so source index 2 is sent as "3".
			customer.setSource(String.valueOf(select+1));
			customer.setShort_pinyin(HanziToPinyinHelper.getInstance().getShortPinYin(nameEditTxt.getText().toString()));
			customer.setPinyin(HanziToPinyinHelper.getInstance().getStringPinYin(nameEditTxt.getText().toString()));
			customer.setStatus("1");
			customer.setIntroducer(introduceName.getText().toString());
			
			// Only spaces are removed here; dashes stay in the number that is sent.
			String telNum = telEditTxt.getText().toString().replace(" ", "");
			if(!TextUtils.isEmpty(telNum))
				customer.setTels(telNum);
			else
				customer.setTels("");
			
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("userid", AppContext.userInfo.getId()));
			params.add(new BasicNameValuePair("name", customer.getName()));
			params.add(new BasicNameValuePair("pinyin", customer.getPinyin()));
			params.add(new BasicNameValuePair("short_pinyin", customer.getShort_pinyin()));
			// The record is created with status "1" and the value 3 for married, is_child,
			// is_parent and sex.
			params.add(new BasicNameValuePair("status", "1"));
			params.add(new BasicNameValuePair("married", "3"));
			params.add(new BasicNameValuePair("is_child", "3"));
			params.add(new BasicNameValuePair("is_parent", "3"));
			params.add(new BasicNameValuePair("sex", "3"));
			params.add(new BasicNameValuePair("source", customer.getSource()));
			params.add(new BasicNameValuePair("tels", customer.getTels()));
			// Taken from the field again, so it matches the introducer already set on the bean.
			params.add(new BasicNameValuePair("introducer", introduceName.getText().toString()));
			
			NetworkInterfaceUtils.addCustomer(params, new Handler(){

				@Override
				public void handleMessage(Message msg) {
					// The dialog is dismissed before the result is checked, so it closes on both
					// success and failure.
					if(dlg!=null&&dlg.isShowing())
						dlg.dismiss();
					// The form stays open with its input when the customer was not added.
					if(JsonHelper.getIntByName((String) msg.obj, "success")==1)
						finish();
					else
						ExtAlertDialog.showDialog(CustomerAddAct.this, R.string.tip, R.string.oprator_failed);
				}
			});
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null Intent, such as after the selector is backed out of, leaves select and the label
		// unchanged; resultCode is not checked.
		if(data!=null){
			select = data.getIntExtra("SELECT_RESULT",0);
			srcTxt.setText("客户来源     "+Consts.SOURCE[select]);
			// Choosing index 2 shows the introducer field. Any other choice hides it and clears
			// it, so a name typed for an earlier choice of 2 is not sent.
			if(select==2){
				introduceView.setVisibility(View.VISIBLE);
			}else{
				introduceView.setVisibility(View.GONE);
				introduceName.setText("");
			}
		}
	}

}
