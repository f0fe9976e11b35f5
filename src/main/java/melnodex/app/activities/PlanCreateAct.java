/*
 * Builds an insurance plan from a product's options and passes the finished page address to the
 * preview screen. On every resume the product's allowed ages and payment terms are fetched;
 * planInfoCallBack parses them and posts GET_INFO to mHandler, which stores them and shows the
 * first age and term. Edits to the amount, age or term, and checks in the sex group, each send a
 * premium request whose reply reaches mHandler as GET_FUND and fills the premium field. The
 * preview button requires an amount and a nonzero premium, saves the inputs into fields, and sends
 * a create request. planCreateCallBack then builds the page URL from those saved fields.
 */
package melnodex.app.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import melnodex.app.AppContext;
import melnodex.app.R;
import melnodex.app.bean.FundBean;
import melnodex.app.bean.Plan;
import melnodex.app.bean.ProductionInfoBean;
import melnodex.app.bean.UserInfoBean;
import melnodex.app.utils.JsonHelper;
import melnodex.app.utils.NetworkInterfaceUtils;
import melnodex.app.utils.ULogMsgCenter;
import melnodex.app.widgets.ExtAlertDialog;
import melnodex.app.widgets.PickerView;
import melnodex.app.widgets.PickerView.onSelectListener;

import java.net.URI;
import java.util.ArrayList;

/**
 * Acts as the click listener for the layout rows, both radio groups and the preview button, and as
 * the checked-change listener for the sex group only.
 */
public class PlanCreateAct extends SecondBaseAct implements OnClickListener, OnCheckedChangeListener {
	TextView tv_plan_create_name,tv_plan_age,tv_plan_years,tv_plan_limit;		//计划书创建页面
	
	Button btn_plan_preview;
	
	RadioGroup rg_male_female,rg_sir_madam;
	RadioButton rb_male,rb_female,rb_sir,rb_madam;
	
	LinearLayout ll_choose_age,ll_choose_year,ll_input_money,ll_input_receiver;
	
	EditText et_input_money,et_plan_input_name;
	
	/**
	 * Message codes handled by mHandler.
	 */
	public final static int GET_INFO = 1;
	public final static int GET_FUND = 2;
	
	/**
	 * 产品年龄和保险时间
	 */
	private ProductionInfoBean mProductionInfo;
	/**
	 * 保险额度
	 */
	private FundBean mFundBean = null;
	
	/**
	 * All three come from the launching Intent in initData. pro_id keys the items request and
	 * every premium request, and COMPANY_ID and pro_id together name the plan page.
	 */
	private String plan_name;
	private String COMPANY_ID;
	private String pro_id;
	
	/**参数
	 * 保险金额
	 */
	private int policy;
	/**
	 * 缴费年限
	 */
	private int total_year;
	/**
	 * 性别
	 */
	private int sex;
	/**
	 * 年龄
	 */
	private int age;
	/**
	 * base64编码的收件人称呼
	 */
	private String custName;
	/**
	 * base编码称呼
	 */
	private String callName;
	/**
	 * Base64 of the comma-joined profile text from getRawInfo. It is set once in initData and
	 * appended to the plan URL as userInfo.
	 */
	private String user_info;
	
	
	private final String TAG = PlanCreateAct.class.getSimpleName();
	
	@Override
	int getLayout() {
		return R.layout.plan_create_activity;
	}

	@Override
	int[] getTitles() {
		return new int[]{R.string.plan_create};
	}

	@Override
	void titleLeftBtnClick() {
		finish();
	}

	@Override
	protected void initUi() {
		super.initUi();
		
		tv_plan_create_name = (TextView) findViewById(R.id.tv_plan_create_name);
		tv_plan_age = (TextView) findViewById(R.id.tv_plan_age);
		tv_plan_years = (TextView) findViewById(R.id.tv_plan_years);
		tv_plan_limit = (TextView) findViewById(R.id.tv_plan_limit);
		
		rg_male_female = (RadioGroup) findViewById(R.id.rg_male_female);
		rg_sir_madam = (RadioGroup) findViewById(R.id.rg_sir_madam);
		rb_male = (RadioButton) findViewById(R.id.rb_male);
		rb_female = (RadioButton) findViewById(R.id.rb_female);
		rb_sir = (RadioButton) findViewById(R.id.rb_sir);
		rb_madam = (RadioButton) findViewById(R.id.rb_madam);
		
		ll_choose_age = (LinearLayout) findViewById(R.id.ll_choose_age);
		ll_choose_year = (LinearLayout) findViewById(R.id.ll_choose_year);
		ll_input_money = (LinearLayout) findViewById(R.id.ll_input_money);
		ll_input_receiver = (LinearLayout) findViewById(R.id.ll_input_receiver);
		
		et_input_money = (EditText) findViewById(R.id.et_input_money);
		et_plan_input_name = (EditText) findViewById(R.id.et_plan_input_name);
		
		btn_plan_preview = (Button) findViewById(R.id.btn_plan_preview);
		//设置焦点在按钮上
		btn_plan_preview.requestFocus();
		
		// 创建计划数据
		ULogMsgCenter.sendUserLog("create_plan","创建了一份计划书");
		
		// initData reads pro_id from the Intent, and the items request in onResume and every
		// premium request depend on it.
		initData();
		
		listen();
	}
	private Dialog dlg=null;
	/**
	 * Runs on every resume, not just the first. Each time it shows a new loading dialog and
	 * requests the plan items again. Any earlier dialog is dismissed first, and the new one is
	 * dismissed when a reply arrives.
	 */
	protected void onResume() {
		super.onResume();
		if(dlg != null){
			dlg.dismiss();
		}
		dlg = ExtAlertDialog.creatRequestDialog(PlanCreateAct.this, "正在加载数据");
		dlg.show();
		//网络获取年龄
		NetworkInterfaceUtils.getPlanitems(pro_id, planInfoCallBack);
	}

	private void initData() {
		// getRawInfo reads every field of AppContext.userInfo, so the user info must already be
		// loaded when this screen opens.
		UserInfoBean info = AppContext.userInfo;	//userInfoBean
		//获取各项信息
		String raw_info = getRawInfo(info);
		//获取base64编码信息
		user_info = getBase64(raw_info);
		pro_id = getIntent().getStringExtra("pro_id");
		COMPANY_ID = getIntent().getStringExtra("company_id");
		Log.i("123", "COMPANY_ID:"+COMPANY_ID);
		plan_name = getIntent().getStringExtra("plan_name");
		tv_plan_create_name.setText(plan_name);
		
	}

	private void listen() {
		// Both groups get the click handler that flips their pair. Only the sex group gets the
		// checked-change listener that asks for a new premium, because the salutation is used only
		// when the plan is created.
		rg_male_female.setOnClickListener(this);
		rg_male_female.setOnCheckedChangeListener(this);
		rg_sir_madam.setOnClickListener(this);
		ll_choose_age.setOnClickListener(this);
		ll_choose_year.setOnClickListener(this);
		ll_input_money.setOnClickListener(this);
		ll_input_receiver.setOnClickListener(this);
		et_input_money.setOnFocusChangeListener(listener);
		//设置保险额度的变化监听
		et_input_money.addTextChangedListener(watcher);
		//设置年龄变化监听
		tv_plan_age.addTextChangedListener(age_watcher);
		//设置缴费时间
		tv_plan_years.addTextChangedListener(years_watcher);
		// The same focus listener serves both EditTexts. It casts the view to EditText, so it must
		// only be attached to EditTexts.
		et_plan_input_name.setOnFocusChangeListener(listener);
		btn_plan_preview.setOnClickListener(this);
	}
	private OnFocusChangeListener listener = new OnFocusChangeListener() {
		
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			//有焦点时显示光标
			EditText et = (EditText) v;
			if(hasFocus){
				et.setCursorVisible(true);
			}else{
				et.setCursorVisible(false);
			}
		}
	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The age and term pickers read mProductionInfo, which stays null until the first items
		// reply has been handled by mHandler.
		case R.id.ll_choose_age:
			//年龄
			showPopupWindow(v,mProductionInfo.age,tv_plan_age);
			break;
		// A click on the group's own area flips which of its two buttons is checked, and that
		// check also fires onCheckedChanged. If neither button is checked, nothing changes.
		case R.id.rg_male_female:
			//处理RadioGroup中RadioButton具有点穿性的bug
			if(rb_female.isChecked()){
				rb_female.setChecked(false);
				rb_male.setChecked(true);
			}else if(rb_male.isChecked()){
				rb_female.setChecked(true);
				rb_male.setChecked(false);
			}
			break;
		case R.id.ll_choose_year:
			//缴费年限
			showPopupWindow(v,mProductionInfo.total_years,tv_plan_years);
			break;
		case R.id.ll_input_money:
			showKeyboard(et_input_money);
			break;
		case R.id.ll_input_receiver:
			showKeyboard(et_plan_input_name);
			break;
		case R.id.rg_sir_madam:
			//处理RadioGroup中RadioButton具有点穿性的bug
			if(rb_sir.isChecked()){
				rb_sir.setChecked(false);
				rb_madam.setChecked(true);
			}else if(rb_madam.isChecked()){
				rb_sir.setChecked(true);
				rb_madam.setChecked(false);
			}
			
			break;
		case R.id.btn_plan_preview:

			/**先判断是否可以计算出保费**/
			//首先获取保险额度，查看额度框是否为空
			String money = et_input_money.getText().toString();
			String limit = tv_plan_limit.getText().toString().trim();
			// tv_plan_limit is filled only by GET_FUND replies, so this branch blocks creation
			// until a premium other than "0" has arrived.
			if(TextUtils.isEmpty(money)){
				Toast.makeText(this, "保额不能为空", 0).show();
			}else if(TextUtils.isEmpty(limit) || limit.equals("0")){
				Toast.makeText(this, "未能计算出保费", 0).show();
			}else{
				/**现在处理点击生成计划书事件**/
				//該參數即投保金額
				policy = Integer.parseInt(et_input_money.getText().toString());
				//需要缴费的年限
				total_year = Integer.parseInt(tv_plan_years.getText().toString());
				//性别
				String sexString = getCheckRBText(rg_male_female);
				// getSexInt turns the label into the 1 (male) or 0 (female) the server expects.
				sex = getSexInt(sexString);
				//缴费人年龄
				age = Integer.parseInt(tv_plan_age.getText().toString());
				
				//收件人称呼未填写时使用"(null)"
				String raw_custName = et_plan_input_name.getText().toString();
				// Concatenating the null reference yields the literal text "(null)", and that text
				// is what gets encoded.
				if(TextUtils.isEmpty(raw_custName)){
					raw_custName = "(" + null + ")";
				}
				custName = getBase64(raw_custName);
				//获取base-64后的收件人称呼
				String raw_callName = getCheckRBText(rg_sir_madam);
				callName = getBase64(raw_callName);
				// The inputs are stored in fields because planCreateCallBack reads them later to
				// build the URL. The create request sends custName but neither callName nor the
				// premium.
				Log.i("11", "结果:"+total_year+","+sex+","+age+","+policy);
				
				//生成计划书
				//请求参数：计划书名称,性别(1,男;0,女),年龄,缴费年限,保额,客户信息.
				NetworkInterfaceUtils.createPlan(plan_name,sex+"",age+"",total_year+"",policy+"",custName,planCreateCallBack);
			}
			
			break;
		default:
			break;
		}
	}

	/**
	 * 请求计划项目参数回调
	 */
	private Handler planInfoCallBack = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Only a 200 reply is parsed, but the loading dialog is dismissed for any reply. The
			// age list is extracted under "age", while the term list is extracted under
			// "total_years" and parsed with the key "total_year".
			if(msg.what == 200){
				String result = (String) msg.obj;
				String ageStr = JsonHelper.getJsonStrByName(result, "age");
				String yearStr = JsonHelper.getJsonStrByName(result, "total_years");
				ProductionInfoBean mInfo = new ProductionInfoBean();
				mInfo.age = JsonHelper.parsePlanInfo(ageStr, "age");
				mInfo.total_years = JsonHelper.parsePlanInfo(yearStr, "total_year");
				// The parsed lists are not stored here. They reach mProductionInfo only through
				// mHandler's GET_INFO case.
				Message message = Message.obtain();
				message.what =GET_INFO;
				message.obj = mInfo;
				mHandler.sendMessage(message);
			}
			//关闭提示
			if(dlg != null){
				dlg.dismiss();
			}
		}
	};
	/**
	 * 计算保险费回调
	 */
	private Handler calCoststdCallBack = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 200){
				String result = (String) msg.obj;
				
				Log.d(TAG, result);
				//1.更新保费额
				int success = JsonHelper.getIntByName(result, "success");
				// A reply with success 1 always posts GET_FUND: with the premium when one is
				// present, otherwise with a FundBean built without it. Any other reply posts
				// nothing, so the previously shown premium stays.
				if(success == 1){
					String premium = JsonHelper.getJsonStrByName(result, "premium");
					if(!TextUtils.isEmpty(premium)){
						FundBean  mFund = new FundBean(premium);
						Message message = new Message();
						message.obj = mFund;
						message.what = GET_FUND;
						mHandler.sendMessage(message);
					}else{
						FundBean  mFund = new FundBean();
						Message message = new Message();
						message.obj = mFund;
						message.what = GET_FUND;
						mHandler.sendMessage(message);
					}
				}
				
			}
		}
	};
	private Handler planCreateCallBack = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 200){
				String result = (String) msg.obj;
				int success = JsonHelper.getIntByName(result, "success");
				// Only a reply with success 1 opens the preview. The server's planid is wrapped in
				// a Plan, and its plan_id becomes the last query value.
				if(success == 1){
					String planid = JsonHelper.getJsonStrByName(result, "planid");
					
					Plan mPlan = new Plan(planid);
					
					// The URL resolves "/plan/" against the domain, replacing any path the domain
					// has, then appends "<company>-<product>.html" and a query built from the
					// saved fields. For example, company 3 and product 7 give
					// /plan/3-7.html?pro_id=7&sex=1&... The fund value is empty when no premium
					// has been received.
					Log.d("123", "company_id:" + COMPANY_ID);
					/**
					 * 生成计划书，拼计划书url: company_id-pro_id.html
					 */
					String planUrl = URI.create(NetworkInterfaceUtils.domain).resolve("/plan/") 
										+ COMPANY_ID + "-" + pro_id
										+ ".html?pro_id=" + pro_id + "&sex="+sex+
										"&age="+age+"&total_year="+total_year+"&total="+policy+"&fund="+
										 (mFundBean == null ? "" : TextUtils.isEmpty(mFundBean.fund)  ? "" : mFundBean.fund) +
										 "&custname="+custName+"&callname="+callName+"&userInfo="+user_info+"&planId="+mPlan.plan_id;
					
					Log.i("123", "url："+planUrl);
					Intent intent = new Intent(PlanCreateAct.this,PlanPreviewAct.class);
					// PlanPreviewAct reads exactly these two extras: "url" to load and "plan_name"
					// for sharing.
					intent.putExtra("url", planUrl);
					intent.putExtra("plan_name", plan_name);
					startActivity(intent);	
					overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
				}
			}
		}
	};
	
	/**
	 * Shows a PickerView over datas and writes each selection into textView. Both target fields
	 * have watchers, so each pick sends a new premium request. The window is 420 pixels tall and
	 * focusable. It is shown at the bottom of sl_main and then again as a drop-down under the
	 * clicked row, and its confirm button closes it.
	 */
	private void showPopupWindow(View view, final ArrayList<String> datas, final TextView textView) {
		
		View contentView = LayoutInflater.from(this).inflate(R.layout.popwindow_item, null);
		PickerView pv_choose = (PickerView) contentView.findViewById(R.id.pv_choose);
		pv_choose.setData(datas);
		pv_choose.setOnSelectListener(new onSelectListener(){
			@Override
			public void onSelect(String text) {
				textView.setText(text);
			}
		});
		final PopupWindow popupWindow = new PopupWindow(contentView,
				ViewGroup.LayoutParams.MATCH_PARENT, 420, true);  
		popupWindow.setTouchable(true); 
	    popupWindow.setTouchInterceptor(new OnTouchListener() { 
	        @Override 
	        public boolean onTouch(View v, MotionEvent event) { 
	            Log.i("mengdd", "onTouch : "); 
	  
	            return false; 
	            // 这里如果返回true的话，touch事件将被拦截 
	            // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss 
	        } 
	    }); 
	    // With a background drawable set, a touch outside the window can dismiss it.
	    popupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.white));  
	    popupWindow.showAtLocation((View) findViewById(R.id.sl_main), Gravity.BOTTOM, 0, 0);  
	    popupWindow.showAsDropDown(view);  
	      
	    contentView.findViewById(R.id.btn_confirm).setOnClickListener(new OnClickListener() {  
	          
	        @Override  
	        public void onClick(View v) {  
	            popupWindow.dismiss();  
	        }  
	    });
	}

	/**
	 * Focuses the field, moves the cursor to its start, and asks for the soft keyboard.
	 * SHOW_IMPLICIT allows the system to decline the request.
	 */
	private void showKeyboard(final EditText edit) {

		edit.requestFocus();
		edit.setSelection(0);

		 InputMethodManager imm =  (InputMethodManager)   
         this.getSystemService(Context.INPUT_METHOD_SERVICE);  
         imm.showSoftInput(edit, InputMethodManager.SHOW_IMPLICIT);
                    
	}

	// 返回RadioGroup中选中的RadioButton的文字
	private String getCheckRBText(RadioGroup rg) {
		// Returns the label of the checked button, or null when the group has no checked button.
		String str = null;
		switch (rg.getCheckedRadioButtonId()) {
		case R.id.rb_male:
			str = rb_male.getText().toString();
			break;
			
		case R.id.rb_female:
			str = rb_female.getText().toString();
			break;
			
		case R.id.rb_sir:
			str = rb_sir.getText().toString();
			break;
			
		case R.id.rb_madam:
			str = rb_madam.getText().toString();
			break;

		default:
			break;
		}
		return str;
	}
	/**
	 * 将性别string转为int
	 */
	
	private int getSexInt(String sexString){
		// Only the exact text "男" gives 1. "女", null and any other label all give 0.
		int sex=1;
		if( "男".equals(sexString)){
			sex=1;
		}else{
			sex=0;
		}
		return sex;
	}
	/**
	 * 保险额度变化监听
	 */
	private TextWatcher watcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			
			// Runs after every edit of the amount, so each keystroke sends its own premium
			// request. sex_char is "1" for 男, "0" for 女, and null otherwise, and s carries the
			// amount untrimmed.
			String total_year = tv_plan_years.getText().toString();
			String sex = getCheckRBText(rg_male_female);
			String age = tv_plan_age.getText().toString().trim();
			String sex_char ;
			if(sex.equals("男")){
				sex_char = "1";
			}else if(sex.equals("女")){
				sex_char = "0";
			}else{
				sex_char = null;
			}
			//计算保险费
			Log.i("tag", "结果:"+pro_id+","+total_year+","+sex_char+","+age+","+s.toString());
			NetworkInterfaceUtils.calCost(pro_id, sex_char,age+"", total_year, s.toString(), calCoststdCallBack);
			
			
		}
	};
	/**
	 * 监听年龄的变化，自动计算保费
	 */
	private TextWatcher age_watcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			//计算缴费
			
			
			String total_year = tv_plan_years.getText().toString();
			String sex = getCheckRBText(rg_male_female);
			String sex_char ;
			if(sex.equals("男")){
				sex_char = "1";
			}else if(sex.equals("女")){
				sex_char = "0";
			}else{
				sex_char = null;
			}
			
			String age = s.toString().trim();
			String bought_money = et_input_money.getText().toString().trim();
			NetworkInterfaceUtils.calCost(pro_id, sex_char,age, total_year, bought_money, calCoststdCallBack);
		}
	};
	/**
	 * 監聽交費期限
	 */
	private TextWatcher years_watcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			//计算缴费
			String total_year = s.toString().trim();
			String sex = getCheckRBText(rg_male_female);
			String sex_char ;
			if(sex.equals("男")){
				sex_char = "1";
			}else if(sex.equals("女")){
				sex_char = "0";
			}else{
				sex_char = null;
			}
			String age = tv_plan_age.getText().toString().trim();
			String bought_money = et_input_money.getText().toString().trim();
			NetworkInterfaceUtils.calCost(pro_id, sex_char,age, total_year, bought_money, calCoststdCallBack);
			
		}
	};
	/**
	 * 将字符串转为base64编码
	 */
	private String getBase64(String str){
		// Encodes with the platform default charset and Base64.DEFAULT, which wraps lines and ends
		// the output with a newline.
		if("".equals(str)){
			str = null;
		}
		return new   String(Base64.encode(str.getBytes(),Base64.DEFAULT));
	}
	
	private String getRawInfo(UserInfoBean info){
		// Joins head_url, realname, company, mobile1 and weichat in that order, each followed by a
		// comma, and writes "()" for any empty field. For example, a realname "X" with every other
		// field empty gives "(),X,(),(),(),".
		StringBuilder sb = new StringBuilder();//head_url,realname,company,mobile1,weichat
			//1.获取头像
			if("".equals(info.getHead_url())){
				sb.append("(),");
			}else{
				sb.append(info.getHead_url() + ",");
			}
			//2.获取realname
			if("".equals(info.getRealname())){
				sb.append("(),");
			}else{
				sb.append(info.getRealname() + ",");
			}
			//3.获取company
			if("".equals(info.getCompany())){
				sb.append("(),");
			}else{
				sb.append(info.getCompany() + ",");
			}
			//4.获取mobile
			if("".equals(info.getMobile1())){
				sb.append("(),");
			}else{
				sb.append(info.getMobile1() + ",");
			}
			//5.获取weichat
			if("".equals(info.getWeichat())){
				sb.append("(),");
			}else{
				sb.append(info.getWeichat() + ",");
			}
		
		return sb.toString();
	
	}
	/**
	 * 性别变化监听
	 */
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		
		// Called for checks in rg_male_female only, including those made by the swaps in onClick.
		// It sends the premium request with the current age, term and amount.
		String total_year = tv_plan_years.getText().toString().trim();
		String sex = getCheckRBText(rg_male_female);
		String sex_char ;
		if(sex.equals("男")){
			sex_char = "1";
		}else if(sex.equals("女")){
			sex_char = "0";
		}else{
			sex_char = null;
		}
		String age = tv_plan_age.getText().toString().trim();
		String bought_money = et_input_money.getText().toString().trim();
		//计算保费
		NetworkInterfaceUtils.calCost(pro_id, sex_char,age, total_year, bought_money, calCoststdCallBack);
	
	}
	
	/**
	 * Runs on the main thread, so the callbacks forward their parsed results here instead of
	 * touching the views directly.
	 */
	private  Handler mHandler = new Handler(){
		
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			/**
			 * 1.初始化
			 */
			case GET_INFO:
				mProductionInfo = (ProductionInfoBean) msg.obj;
				// Both lists must be non-empty, because their first entries are shown. Setting
				// these texts fires the age and term watchers, so two premium requests follow
				// every items reply.
				tv_plan_age.setText(mProductionInfo.age.get(0));
				tv_plan_years.setText(mProductionInfo.total_years.get(0));
				break;
			case GET_FUND:
				//设置保险费
				mFundBean = (FundBean) msg.obj;
				// mFundBean is kept so that the plan URL can carry its fund value.
				tv_plan_limit.setText(TextUtils.isEmpty(mFundBean.fund)? "" : mFundBean.fund);
				break;	
			default:
				break;
			}
			
		}
	};
	
	
}
