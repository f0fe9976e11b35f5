/*
 * Edits the current customer's home address, marital status, marriage remark and family members,
 * then posts them to the server. onCreate finds the views and fills them from
 * AppContext.curCustomer. Marital status is picked in CustomerSrcSelLstAct, and the chosen label
 * is shown in isMarried. On save, the labels are mapped back to codes, HomeMemberLayout writes its
 * rows into the shared customer, and the family list is sent as JSON through
 * NetworkInterfaceUtils.editCustomer. A Handler then closes the progress dialog and either
 * finishes or shows the server message.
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
import melnodex.app.utils.JsonHelper;
import melnodex.app.utils.NetworkInterfaceUtils;
import melnodex.app.widgets.ExtAlertDialog;
import melnodex.app.widgets.HomeMemberLayout;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 *  客户家庭信息编辑
 */
public class EditFamilyAct extends Activity implements View.OnClickListener{
	
	/**
	 * Needs init() before use; results arriving with request code 1 are forwarded to it from
	 * onActivityResult.
	 */
	private HomeMemberLayout homeMemberLayout;
	private ImageButton back;
	private Button save;
	
	private EditText home_address;
	private View selMarried;//是否已婚布局
	private TextView isMarried;//是否已婚
	private EditText marriedRemark;//婚姻备注
	
	/**
	 * Request code for the marital status picker, kept apart from the code 1 that is routed to
	 * homeMemberLayout.
	 */
	private final int GET_MARIED=10;
	
	/**
	 * Shown when save is clicked and dismissed only inside the save response handler.
	 */
	private Dialog dlg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_family_layout);
		// initUi must run first, because initData writes into the views that initUi looks up.
		initUi();
		initData();
	}
	
	@SuppressWarnings("deprecation")
	private void initUi(){
		back=(ImageButton)findViewById(R.id.customer_detail_back);
		back.setOnClickListener(this);		
		
		save=(Button)findViewById(R.id.customer_detail_save);
		save.setOnClickListener(this);
		
		home_address=(EditText)findViewById(R.id.customer_home_address);
		selMarried=(View)findViewById(R.id.customer_home_selmarried);
		selMarried.setOnClickListener(this);
		isMarried=(TextView)findViewById(R.id.customer_home_ismarried);
		marriedRemark=(EditText)findViewById(R.id.customer_home_remark);
		homeMemberLayout=(HomeMemberLayout)findViewById(R.id.customer_home_add_layout);
		homeMemberLayout.init();
		
		dlg=ExtAlertDialog.creatRequestDialog(EditFamilyAct.this, "正在保存...");
	}
	
	private void initData(){
		// AppContext.curCustomer must be set before this screen opens, or the getters below throw
		// a NullPointerException.
		CustomerBean info=AppContext.curCustomer;
		home_address.setText(info.getHome_address());
		String marriedString=info.getMarried();
		if(TextUtils.isEmpty(marriedString))
			marriedString="";
		// Maps the stored code to a label: "1" becomes 已婚 and "0" becomes 未婚; null, empty or any
		// other value such as "2" shows an empty label.
		if(marriedString.equals("1"))
			marriedString="已婚";
		else if(marriedString.equals("0"))
			marriedString="未婚";
		else
			marriedString="";
		isMarried.setText(marriedString);
		marriedRemark.setText(info.getMarried_remark());
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.customer_detail_back:
			finish();
			break;			
			
		case R.id.customer_detail_save:
			dlg.show();
			List<NameValuePair> params = new ArrayList<NameValuePair>();
				String address = home_address.getText().toString().trim();
				String str = isMarried.getText().toString().trim();
				// Reverse of the initData mapping, so an empty or unknown label is sent as an
				// empty string.
				String marry = "";
				if (str.equals("未婚"))
					marry = "0";
				else if (str.equals("已婚"))
					marry = "1";
				String remark = marriedRemark.getText().toString().trim();
				// 将家庭成员界面的数据写回当前客户
				homeMemberLayout.updateCustomerFamilys();
				// Must follow updateCustomerFamilys so the serialized list carries the edits made on
				// screen.
				String data = JsonHelper.listToJson(AppContext.curCustomer.getFamilys());

				params.add(new BasicNameValuePair("home_address",address));
				params.add(new BasicNameValuePair("married", marry));
				params.add(new BasicNameValuePair("married_remark",remark));
				params.add(new BasicNameValuePair("familys", data));
				params.add(new BasicNameValuePair("customerid",AppContext.curCustomer.getId()));
				params.add(new BasicNameValuePair("userid",AppContext.userInfo.getId()));
				// Created inside onClick on the main thread, so handleMessage runs there too.
				// msg.obj must be the JSON response string: "success" equal to 1 closes the
				// screen, and any other value shows the "msg" text.
				Handler handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						if(dlg!=null&&dlg.isShowing())
							dlg.dismiss();
						String str = (String) msg.obj;
						int type = JsonHelper.getIntByName(str, "success");
						if (type == 1) {
							finish();
						} else {
							str = JsonHelper.getJsonStrByName(str, "msg");
							Toast.makeText(EditFamilyAct.this, str, Toast.LENGTH_SHORT).show();
						}
					}
				};
				NetworkInterfaceUtils.editCustomer(params, handler);
			
			break;
			
		case R.id.customer_home_selmarried:
			// Finds the position of the shown label in MARRY_TYPE so the list can preselect it;
			// the index stays -1 when the label is empty or not found.
			String[] src = Consts.MARRY_TYPE.clone();
			String curStatus = isMarried.getText().toString().trim();
			int curIndex = -1;
			if (!TextUtils.isEmpty(curStatus)) {
				for (int i = 0; i < src.length; i++) {
					if (curStatus.equals(src[i])) {
						curIndex = i;
						break;
					}
				}
			}
			Intent i = new Intent();
			i.setClass(this, CustomerSrcSelLstAct.class);
			i.putExtra("SELECT_TITLE", R.string.marry);
			i.putExtra("SELECT_INDEX", curIndex);
			i.putExtra("LIST_SRC", Consts.MARRY_TYPE);
			startActivityForResult(i, GET_MARIED);
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent){
		
		// Only an OK result with a non-negative position changes the label, and the matching code
		// is derived from it again on save.
		if(requestCode==GET_MARIED&&resultCode==Activity.RESULT_OK){
			int pos=intent.getIntExtra("SELECT_RESULT", -1);
			if(pos>=0){
				isMarried.setText(Consts.MARRY_TYPE[pos]);
			}
		}else if(intent!=null&&requestCode==1){
			homeMemberLayout.activityResult(requestCode, resultCode, intent);
		}
	}
}
