/*
 * Shows one customer's profile, fetched from the server on each resume into the shared
 * AppContext.curCustomer and then drawn by inflate. initUi binds the views once in onCreate. Each
 * onResume calls initData, whose handler replaces curCustomer and fills the views, so edits made
 * on the screens started from here show up when they return. Phone numbers open a call/SMS popup,
 * and the "more" button opens a popup whose delete callback removes the customer on the server.
 * AppContext.curCustomer must be set before this screen resumes, and leaving through back clears
 * it unless fromExtend is set.
 */
package melnodex.app.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import melnodex.app.AppContext;
import melnodex.app.Consts;
import melnodex.app.R;
import melnodex.app.bean.CustomerBean;
import melnodex.app.bean.PropertysBean;
import melnodex.app.utils.AstrologyUtils;
import melnodex.app.utils.JsonHelper;
import melnodex.app.utils.NetworkInterfaceUtils;
import melnodex.app.utils.OSSHelper;
import melnodex.app.utils.PopwindowUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class CustomerInfoAct extends Activity implements View.OnClickListener ,
		PopwindowUtil.setDeleteCustomerInfoListener {


	private ImageView head;
	private TextView name;
	private ImageView sex;
	private TextView age;
	private TextView position;
	private TextView company;
	private TextView companyAddress;
	private TextView mark;
	private TextView tel;
	private TextView identity;
	private View identityLayout;
	private TextView homeInfo;
	private TextView homeAddress;
	private TextView propertyInfo;
	private TextView propertyRemark;
	private ImageButton back;
	private ImageView more;
	private TextView title;
	private Button Notes;
	private LinearLayout tel_container;
	private View emailLayout;
	private TextView email;
	private View homeMemberLayout;
	private TextView homeMember;
	/**
	 * Read from the "fromExtend" intent extra. When true, leaving keeps AppContext.curCustomer and
	 * a successful delete returns RESULT_OK to the caller.
	 */
	private boolean fromExtend;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customer_info_layout);
		initUi();
	}

	private void initUi() {
		fromExtend = getIntent().getBooleanExtra("fromExtend", false);
		back = (ImageButton) findViewById(R.id.customer_info_back);
		back.setOnClickListener(this);
		title = (TextView) findViewById(R.id.customer_info_title);
		more = (ImageView) findViewById(R.id.customer_info_more);
		more.setOnClickListener(this);
		head = (ImageView) findViewById(R.id.customer_info_head);
		name = (TextView) findViewById(R.id.customer_info_name);
		sex = (ImageView) findViewById(R.id.customer_info_sex);
		age = (TextView) findViewById(R.id.customer_info_age);
		position = (TextView) findViewById(R.id.customer_info_position);
		company = (TextView) findViewById(R.id.customer_info_company);
		companyAddress = (TextView) findViewById(R.id.customer_info_company_address);
		mark = (TextView) findViewById(R.id.customer_info_mark);
		tel = (TextView) findViewById(R.id.customer_info_tel);
		tel.setOnClickListener(this);
		identity = (TextView) findViewById(R.id.customer_info_identity);
		identityLayout = findViewById(R.id.customer_info_identity_layout);
		homeInfo = (TextView) findViewById(R.id.customer_home_info);
		homeAddress = (TextView) findViewById(R.id.customer_home_address);
		propertyInfo = (TextView) findViewById(R.id.customer_property_info);
		propertyRemark = (TextView) findViewById(R.id.customer_property_remark);
		Notes = (Button)findViewById(R.id.customer_info_notes);
		Notes.setOnClickListener(this);
		tel_container = (LinearLayout) findViewById(R.id.tel_container);
		emailLayout = findViewById(R.id.customer_info_email_layout);
		email = (TextView) findViewById(R.id.customer_info_email);
		homeMemberLayout = findViewById(R.id.customer_home_member_layout);
		homeMember = (TextView) findViewById(R.id.customer_home_member);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here rather than only in onCreate means changes saved by the edit screens are
		// shown once they return.
		initData();
	}

	private void initData() {
		// The customer id is the request key, so a null curCustomer throws here. The Handler is
		// built on the main thread, so handleMessage runs there and may touch the views.
		NetworkInterfaceUtils.getCustomerInfo(AppContext.curCustomer.getId(), new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// msg.obj is treated as the raw response text and only its "customer" member is
				// parsed. An empty member or a failed parse returns early, leaving the old bean
				// and views as they were.
				String json = JsonHelper.getJsonStrByName((String) msg.obj, "customer");
				if (TextUtils.isEmpty(json)) {
					return;
				}
				Log.w("111",json);
				CustomerBean bean = JsonHelper.jsonToObj(json, CustomerBean.class);
				if (bean == null) {
					return;
				}
				// inflate reads the shared bean rather than a local copy, so it has to be replaced
				// before the redraw.
				AppContext.curCustomer = bean;
				inflate();
			}
		});
	}

	protected void inflate() {
		CustomerBean info = AppContext.curCustomer;
		// 头像
		OSSHelper.downLoadHead(info.getHead_url(), head, 100, 100, false);
		// 昵称
		name.setText(info.getName());
		title.setText(info.getName());
		// 性别
		int i = Integer.valueOf(info.getSex());
		if (i==1 || i==2) {
			sex.setImageResource(i == 1 ? R.drawable.sex_male : R.drawable.sex_female);
			sex.setVisibility(View.VISIBLE);
		} else {
			sex.setVisibility(View.GONE);
		}
		// 年龄
		age.setText(AstrologyUtils.getAge(info.getBirthday()));
		// 职位
		position.setText(TextUtils.isEmpty(info.getPosition()) ? "职位" :info.getPosition());
		// 公司
		company.setText(TextUtils.isEmpty(info.getCompany()) ? "公司" :info.getCompany());
		// 地址
		String addr =info.getOffice_area() + info.getOffice_address(); 
		// Concatenating a null part yields the text "null", so the placeholder appears only when
		// both parts are empty strings.
		companyAddress.setText(TextUtils.isEmpty(addr)? "公司地址" : addr);
		//客户标签
		String labels = info.getLabels();
		// Cleared first so labels from an earlier resume don't linger. Labels are comma-separated
		// 1-based codes into Consts.LABELS, so "2,5" becomes LABELS[1] + "，" + LABELS[4]. A
		// non-numeric code, or one outside the array, throws.
		mark.setText("");
		if (!TextUtils.isEmpty(labels)) {
			String[] s = labels.split(",");
			String result = "" ;
			for (int j = 0; j < s.length; j++) {
				if (j == s.length - 1) {
					result += Consts.LABELS[Integer.parseInt(s[j])-1];
				} else {
					result += Consts.LABELS[Integer.parseInt(s[j])-1]+"，";
				}
			}
		mark.setText(result);
		
		}
		//联系方式
		String telStr = info.getTels();
		tel.setText("");
		// Old extra rows are removed so repeated resumes don't duplicate them. The first number
		// goes into the fixed tel view and each later number gets its own tel_layout row. Every
		// tag holds the number that showPopWindow reads.
		tel_container.removeAllViews();
		if (!TextUtils.isEmpty(telStr)) {
			String[] s = telStr.split(",");
			if (s.length > 0) {
				tel.setText(s[0]);
				tel.setTag(s[0]);
			}
			for (int j = 1; j < s.length;j++) {
               View v = LayoutInflater.from(CustomerInfoAct.this).inflate(R.layout.tel_layout, null);
               TextView t = (TextView) v.findViewById(R.id.tel);
               t.setText(s[j]);
               t.setTag(s[j]);
               t.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					showPopWindow(v);
				}
			});
               tel_container.addView(v);
			}
		}
		//证件号码
		if (TextUtils.isEmpty(info.getId_number())) {
			identityLayout.setVisibility(View.GONE);
		} else {
			identityLayout.setVisibility(View.VISIBLE);
			identity.setText(info.getId_number());
		}
		//婚否
		String s ="";
		// "1" shows married, "0" unmarried, and any other value, null included, leaves the text
		// empty.
		if (info.getMarried()!=null && info.getMarried().equals("1")) {
			s = "已婚";
		} else if (info.getMarried()!=null && info.getMarried().equals("0")) {
			s = "未婚";
		}
		homeInfo.setText(s);
		//家庭成员
		if (info.getIs_child().equals("1")) {
			s = "有子女";
		} else {
			s = "无子女";
		}
		if (info.getIs_parent().equals("1")) {
			s += "，有老人";
		} else {
			s += "，无老人";
		}
		if (info.getIs_child().equals("1") || info.getIs_parent().equals("1")) {
			homeMemberLayout.setVisibility(View.VISIBLE);
			homeMember.setText(s);
		} else {
			homeMemberLayout.setVisibility(View.GONE);
		}
		
		//家庭住址
		homeAddress.setText(info.getHome_area() + info.getHome_address());
		//个人资产
		if (info.getPropertys()!=null) {
			List<PropertysBean> propertys = AppContext.curCustomer.getPropertys();
			if (propertys != null) {						
				StringBuilder builder = new StringBuilder();
				StringBuilder markBuilder = new StringBuilder();
				for (int j = 0; j < propertys.size(); j++) {
					int[] t = null;
					String curDataType = propertys.get(j).getData_type();
					String[] types = null;
					if (!TextUtils.isEmpty(curDataType)) {
						types = curDataType.split(",");
						t = new int[types.length];
					}
					for (int i2 = 0; types != null && i2 < types.length; i2++) {
						t[i2] = Integer.parseInt(types[i2]);
					}

					for (int k = 0; t !=null && k < t.length; k++) {
						if (k == t.length -1) {
							if (t[k] == 1) {
								builder.append("自有物业");
							} else if ( t[k] ==2) {
								builder.append("贷款置业");
							}
						} else {
							if (t[k] == 1) {
								builder.append("自有物业、");
							} else if ( t[k] ==2) {
								builder.append("贷款置业、");
							}
						}
					}
					markBuilder.append(propertys.get(j).getRemark());
				}
				propertyInfo.setText(builder.toString());
				propertyRemark.setText(markBuilder.toString());
			}
		} else {
			propertyInfo.setText("");
			propertyRemark.setText("");
		}		
		//邮箱
		if (TextUtils.isEmpty(info.getEmail())) {
			emailLayout.setVisibility(View.GONE);
		} else {
			emailLayout.setVisibility(View.VISIBLE);
			email.setText(info.getEmail());
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Like the title back button, the hardware back key keeps the shared customer when
			// fromExtend is set.
			if (!fromExtend) {
				AppContext.curCustomer = null;
			}
		}
		// Returning the superclass result keeps the default back handling, which finishes the
		// activity.
		return super.onKeyDown(keyCode, event);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.customer_info_back:
			if (!fromExtend) {
				AppContext.curCustomer = null;
			}
			finish();
			break;
		case R.id.customer_info_more:
			List<String> datas = new LinkedList<String>();
			datas.add("删除客户信息");
			datas.add("取消");
			// The activity itself is passed as the listener, so choosing delete in this popup
			// calls delete() below.
			PopwindowUtil.showCustomerMoreOP(this, v, findViewById(R.id.parent), this);
			break;
		case R.id.customer_info_tel:
			if (!TextUtils.isEmpty(tel.getText().toString().trim())) {
				// The number is read from the view text at click time and stored as the tag,
				// because showPopWindow takes it from the tag. Blank text opens no popup.
				v.setTag(tel.getText().toString().trim());
				showPopWindow(v);
			}
			break;
		case R.id.customer_info_notes:
			Intent i = new Intent(CustomerInfoAct.this, CustomerNotesAct.class);
			startActivity(i);
		default:
			break;
		}
	}
	
	/**
	 * 基本信息
	 */
	public void customerInfoClick(View view){
		// No extras are passed. When the opened screen closes, onResume reloads this page.
		Intent i = new Intent(this, CustomerDetailInfoV3Act.class);
		startActivity(i);
	}
	/**
	 * 编辑家庭信息
	 */
	public void familyClick(View view){
		Intent i = new Intent(this, EditFamilyAct.class);
		startActivity(i);
	}
	/**
	 * 编辑物业信息
	 */
	public void propertyClick(View view){
		Intent i = new Intent(this, EditPropertyAct.class);
		startActivity(i);
	}
	
	

	@Override
	public void delete() {
		// Success means the response's "success" field is 1. The screen then finishes, with
		// RESULT_OK only when fromExtend is set. Otherwise the server's "msg" text is shown as a
		// toast and the screen stays open.
		NetworkInterfaceUtils.delCustomer(AppContext.curCustomer.getId(), new Handler(){
			@Override
			public void handleMessage(Message msg) {
				String result = (String) msg.obj;
				if (JsonHelper.getIntByName(result, "success") == 1) {
					if (fromExtend) {
						setResult(RESULT_OK);
					}
					finish();
				} else {
					String str = JsonHelper.getJsonStrByName(result, "msg");
					Toast.makeText(CustomerInfoAct.this, str, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * 
	 * @param v 显示在该控件在的底部
	 */
	private void showPopWindow(View v) {
		// Final so the anonymous listener can capture it. In the handler, position 1 starts a
		// direct ACTION_CALL, which needs the CALL_PHONE permission, and position 2 opens an SMS
		// composer through a smsto: URI.
		final  String  tel = (String) v.getTag();
		List<String> items = new ArrayList<String>();
		items.add("给TA电话");
		items.add("发短信");
		PopwindowUtil.showPop(CustomerInfoAct.this, v, findViewById(R.id.parent), items, new PopwindowUtil.setOnPopItemClickListener() {
			
			@Override
			public void onClick(int position) {
				if (position == 1) {
					Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+tel));
					startActivity(intent);
				} else if (position == 2) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_SENDTO);
					intent.setData(Uri.parse("smsto:" + tel));
					startActivity(intent);
				}
			}
		});	
	}

}
