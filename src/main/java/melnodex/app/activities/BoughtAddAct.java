/*
 * Shows a form for adding or editing one purchased policy record of the current customer, and
 * saves it to the server. initUi binds each row and then calls initData, which fills the rows from
 * the "info" record when one was passed in; a null record means add mode. onClick either opens a
 * picker or input screen, whose result onActivityResult writes back into the matching row, or
 * shows a popup list that writes straight into its row. titleRightBtnClick checks every field,
 * builds a BoughtBean2 and sends it through editBought or addBought, finishing the screen only
 * when the reply has success 1.
 */
package melnodex.app.activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import melnodex.app.AppContext;
import melnodex.app.Consts;
import melnodex.app.R;
import melnodex.app.bean.BoughtBean2;
import melnodex.app.utils.JsonHelper;
import melnodex.app.utils.NetworkInterfaceUtils;
import melnodex.app.utils.PopwindowUtil;
import melnodex.app.widgets.ExtAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class BoughtAddAct extends CustomerBaseAct implements View.OnClickListener,View.OnFocusChangeListener {

	/**
	 * Request codes of the screens that onClick starts, read in onActivityResult.
	 * They differ from the reqAct extras; for example,
	 * company sends reqAct 3 but request code 2.
	 */
	private final int PERSON = 1;
	private final int COM = 2;
	private final int TYPE = 3;
	private final int BONUS = 4;
	private final int NAME = 5;
	private final int AMOUNT = 6;
	private final int EXPENSE = 7;
	private final int TERM = 8;
	private final int EXPLANATION = 9;
	private final int BENEFICIARY = 10;
	/**
	 * The record being edited, or null in add mode; it selects the title, the id sent and whether
	 * the edit or the add call is used.
	 */
	private BoughtBean2 info;
	
	private View ll_boughtAdd_person;
	private TextView tv_boughtAdd_person;
	private View ll_boughtAdd_age;
	private TextView tv_boughtAdd_age;
	private View ll_boughtAdd_com;
	private TextView tv_boughtAdd_com;
	private View ll_boughtAdd_name;
	private TextView tv_boughtAdd_name;
	private View ll_boughtAdd_type;
	private TextView tv_boughtAdd_type;
	private EditText tv_boughtAdd_amount;
	private EditText tv_boughtAdd_expense;
	private View ll_boughtAdd_term;
	private TextView tv_boughtAdd_term;
	private View ll_boughtAdd_bonus;
	private TextView tv_boughtAdd_bonus;
	private View ll_boughtAdd_beneficiary;
	private TextView tv_boughtAdd_beneficiary;
	private View ll_boughtAdd_explanation;
	private TextView tv_boughtAdd_explanation;
	private View bought_add_parent;
	
	private Dialog dialog;
	
	private static final String TAG = "BoughtAddAct";

	@Override
	protected void initUi() {

		// info is read before the base setup and before initData, so both already see the right
		// mode.
		info = getIntent().getParcelableExtra("info");
		
		super.initUi();

		ll_boughtAdd_person = findViewById(R.id.ll_boughtAdd_person);
		ll_boughtAdd_person.setOnClickListener(this);
		tv_boughtAdd_person = (TextView)findViewById(R.id.tv_boughtAdd_person);
		
		ll_boughtAdd_age = findViewById(R.id.ll_boughtAdd_age);
		ll_boughtAdd_age.setOnClickListener(this);
		tv_boughtAdd_age = (TextView)findViewById(R.id.tv_boughtAdd_age);
		
		ll_boughtAdd_com = findViewById(R.id.ll_boughtAdd_com);
		ll_boughtAdd_com.setOnClickListener(this);
		tv_boughtAdd_com = (TextView)findViewById(R.id.tv_boughtAdd_com);
		
		ll_boughtAdd_name = findViewById(R.id.ll_boughtAdd_name);
		ll_boughtAdd_name.setOnClickListener(this);
		tv_boughtAdd_name = (TextView)findViewById(R.id.tv_boughtAdd_name);
		
		ll_boughtAdd_type = findViewById(R.id.ll_boughtAdd_type);
		ll_boughtAdd_type.setOnClickListener(this);
		tv_boughtAdd_type = (TextView)findViewById(R.id.tv_boughtAdd_type);
		
		tv_boughtAdd_amount = (EditText)findViewById(R.id.tv_boughtAdd_amount);
		tv_boughtAdd_amount.setOnFocusChangeListener(this);
		
		tv_boughtAdd_expense = (EditText)findViewById(R.id.tv_boughtAdd_expense);
		tv_boughtAdd_expense.setOnFocusChangeListener(this);
		
		ll_boughtAdd_term = findViewById(R.id.ll_boughtAdd_term);
		ll_boughtAdd_term.setOnClickListener(this);
		tv_boughtAdd_term = (TextView)findViewById(R.id.tv_boughtAdd_term);
		
		ll_boughtAdd_bonus = findViewById(R.id.ll_boughtAdd_bonus);
		ll_boughtAdd_bonus.setOnClickListener(this);
		tv_boughtAdd_bonus = (TextView)findViewById(R.id.tv_boughtAdd_bonus);
		
		ll_boughtAdd_beneficiary = findViewById(R.id.ll_boughtAdd_beneficiary);
		ll_boughtAdd_beneficiary.setOnClickListener(this);
		tv_boughtAdd_beneficiary = (TextView)findViewById(R.id.tv_boughtAdd_beneficiary);
		
		ll_boughtAdd_explanation = findViewById(R.id.ll_boughtAdd_explanation);
		ll_boughtAdd_explanation.setOnClickListener(this);
		tv_boughtAdd_explanation = (TextView)findViewById(R.id.tv_boughtAdd_explanation);
		
		bought_add_parent = findViewById(R.id.bought_add_parent);
		
		// Created once and reused: shown at the start of each save, dismissed on every validation
		// failure and on every server reply.
		dialog = ExtAlertDialog.creatRequestDialog(this,"正在保存...");
		
		initData();
		
	}

	/**
	 * In add mode nothing is filled and the rows keep their layout text; in edit mode each row
	 * gets the stored value.
	 */
	private void initData() {
		
		if(info != null){
			
			tv_boughtAdd_person.setText(info.getWho());
			
			tv_boughtAdd_age.setText(info.getAge());
			
			tv_boughtAdd_com.setText(info.getCompany());
			
			tv_boughtAdd_name.setText(info.getProduction_name());
			
			tv_boughtAdd_type.setText(info.getBought_type());
			
			tv_boughtAdd_amount.setText(info.getPc_prices());
			
			tv_boughtAdd_expense.setText(info.getPrices());
						
			tv_boughtAdd_term.setText(info.getHow_long());
			
			tv_boughtAdd_bonus.setText(info.getBonus());
			
			tv_boughtAdd_explanation.setText(info.getDes());
			
			String beneficiary = info.getBeneficiary();
			// The row shows the formatted text but keeps the raw "name ratio,..." string as its
			// tag, which the save step sends.
			tv_boughtAdd_beneficiary.setText(paseBeneficiary(beneficiary));
			tv_boughtAdd_beneficiary.setTag(beneficiary);
			
			
		}
		
	}

	@Override
	int getLayout() {
		return R.layout.bought_add_layout;
	}

	@Override
	String[] getTitles() {
		Resources res = getResources();
		// Three titles for left, middle and right; the left one is empty and the right one labels
		// the save action.
		return new String[] {
				"",
				info == null?res.getString(R.string.warranty_add):res.getString(R.string.warranty_detail),
				res.getString(R.string.save) };
	}

	@Override
	void titleLeftBtnClick() {
		finish();
	}

	@Override
	void titleRightBtnClick() {
		
		// The dialog is shown before validation, so each early return below must dismiss it again.
		dialog.show();
	
		final BoughtBean2 boughtBean = new BoughtBean2();
		 
		String com = tv_boughtAdd_com.getText().toString().trim();
		String age = tv_boughtAdd_age.getText().toString().trim();
		String who = tv_boughtAdd_person.getText().toString().trim();
		String pro_name = tv_boughtAdd_name.getText().toString().trim();
		String bought_type = tv_boughtAdd_type.getText().toString().trim();		
		String pc_prices = tv_boughtAdd_amount.getText().toString().trim();		
		String prices = tv_boughtAdd_expense.getText().toString().trim();
		String how_long = tv_boughtAdd_term.getText().toString().trim();
		String bonus = tv_boughtAdd_bonus.getText().toString().trim();		
		String des = tv_boughtAdd_explanation.getText().toString().trim();
		// The displayed text is checked; the raw "name ratio,..." form kept in its tag is sent, so
		// paseBeneficiary and the beneficiary editor can read it back on reopen.
		String beneficiary = tv_boughtAdd_beneficiary.getText().toString().trim();
		
		// Fields are checked in a fixed order and the first empty one gives its toast and stops
		// the save, so only one message shows at a time.
		if(TextUtils.isEmpty(who)){
			
			showToast("请填写被保险人");
			if(dialog != null && dialog.isShowing()){
				dialog.dismiss();
			}
			return;
		}
		
		if(TextUtils.isEmpty(age)){
			
			showToast("请选择年龄");
			if(dialog != null&& dialog.isShowing()){
				dialog.dismiss();
			}
			return;
		}
		
		if(TextUtils.isEmpty(com)){
			
			showToast("请填写保险公司");
			if(dialog != null && dialog.isShowing()){
				dialog.dismiss();
			}
			return;
		}
		
		if(TextUtils.isEmpty(pro_name)){
			
			showToast("请填写保险名称");
			if(dialog != null && dialog.isShowing()){
				dialog.dismiss();
			}
			return;
		}
		
		if(TextUtils.isEmpty(bought_type)){
			
			showToast("请选择保险类型");
			if(dialog != null && dialog.isShowing()){
				dialog.dismiss();
			}
			return;
		}
		
		if(TextUtils.isEmpty(pc_prices)){
			
			showToast("请填写保险额度");
			if(dialog != null && dialog.isShowing()){
				dialog.dismiss();
			}
			return;
		}
		
		if(TextUtils.isEmpty(prices)){
			
			showToast("请填写保险费用");
			if(dialog != null && dialog.isShowing()){
				dialog.dismiss();
			}
			return;
		}
		
		if(TextUtils.isEmpty(how_long)){
			
			showToast("请选择缴纳期限");
			if(dialog != null && dialog.isShowing()){
				dialog.dismiss();
			}
			return;
		}
		
		if(TextUtils.isEmpty(bonus)){
			
			showToast("请选择是否有分红");
			if(dialog != null && dialog.isShowing()){
				dialog.dismiss();
			}
			return;
		}
		
		if(TextUtils.isEmpty(beneficiary)){
			
			showToast("请填写受益人及受益比例");
			if(dialog != null && dialog.isShowing()){
				dialog.dismiss();
			}
			return;
		}
		
		if(TextUtils.isEmpty(des)){
			
			showToast("请填写利益说明");
			if(dialog != null && dialog.isShowing()){
				dialog.dismiss();
			}
			return;
		}
		
		boughtBean.setCompany(com);
		boughtBean.setAge(age);
		boughtBean.setWho(who);
		boughtBean.setProduction_name(pro_name);
		boughtBean.setBought_type(bought_type);
		boughtBean.setPc_prices(pc_prices);
		boughtBean.setPrices(prices);
		boughtBean.setHow_long(how_long);
		boughtBean.setBonus(bonus);
		boughtBean.setDes(des);
		
		// An edit keeps the record's own id; a new record is sent with id "0".
		if(info != null){
			boughtBean.setId(info.getId());
		}else{
			boughtBean.setId("0");
		}
		
		boughtBean.setBeneficiary((String) tv_boughtAdd_beneficiary.getTag());
		
		// AppContext.curCustomer must already be set when saving; its id links the record to that
		// customer.
		boughtBean.setCustomer_id(AppContext.curCustomer.getId());

		Date date = new Date();
		// create_time is the device's current date in this pattern, set anew on every save, edits
		// included.
		SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");
		String create_time = format.format(date);			
		boughtBean.setCreate_time(create_time);
		
		AppContext.curCustomer.getId();
		
		if(info != null){
			
				// A Handler created with no Looper binds to the calling thread's looper, so on the
				// UI thread handleMessage may touch the dialog and views.
				NetworkInterfaceUtils.editBought(boughtBean, new Handler(){
					
					@Override
					public void handleMessage(Message msg) {
						int what = msg.what;
						switch(what){
						// Only what 200 carries a reply string in obj; any other what goes
						// straight to the failure toast.
						case 200:
							String result = (String) msg.obj;
							Log.d(TAG, result);
							// A reply without success 1 falls through to the failure branch.
							if(JsonHelper.getIntByName(result, "success") == 1){
								if(dialog != null && dialog.isShowing()){
									dialog.dismiss();
								}
								BoughtAddAct.this.finish();
								break;
							}
						default:
							if(dialog != null && dialog.isShowing()){
								dialog.dismiss();
							}
							showToast("保存失败");
							break;
						}
					};
				});
			}else{
				
				// Only the add call also needs the logged-in user's id from AppContext.userInfo.
				String userid = AppContext.userInfo.getId();				
				NetworkInterfaceUtils.addBought(userid,boughtBean, new Handler(){
					
					@Override
					public void handleMessage(Message msg) {
						int what = msg.what;
						switch(what){
						case 200:
							String result = (String) msg.obj;
							Log.d(TAG, result);
							// A reply without success 1 falls through to the failure branch.
							if(JsonHelper.getIntByName(result, "success") == 1){
								if(dialog != null && dialog.isShowing()){
									dialog.dismiss();
								}
								BoughtAddAct.this.finish();
								break;
							}
						default:
							if(dialog != null && dialog.isShowing()){
								dialog.dismiss();
							}
							showToast("保存失败");
							break;
						}
					};
				});
			
		
		
		}
	}
	
	private void showToast(String tip){
		Toast.makeText(BoughtAddAct.this, tip, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onClick(View v) {
		
		// Giving the clicked row focus takes it away from an open amount or expense field, whose
		// onFocusChange then hides the keyboard.
		v.setFocusable(true);
		v.setFocusableInTouchMode(true);
		v.requestFocus();
		
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.ll_boughtAdd_person:
			intent.setClass(BoughtAddAct.this, SelectBoughtItemAct.class);
			// reqAct tells the shared picker screen which list to show, and "info" passes the
			// row's current text along.
			intent.putExtra("reqAct", 1);
			intent.putExtra("info", tv_boughtAdd_person.getText().toString().trim());
			startActivityForResult(intent, PERSON);
			break;
		case R.id.ll_boughtAdd_age:
			
			// Age choices come from the "ages" array in a JSON constant; the popup writes the pick
			// straight into tv_boughtAdd_age, so this row has no onActivityResult case.
			String ages = JsonHelper.getJsonStrByName(Consts.BOUGHT_ADD_CONSTS, "ages");
			List<String> age = JsonHelper.getList(ages);
			PopwindowUtil.showPopupWindow(this, v,
					bought_add_parent, age, tv_boughtAdd_age,30,"请选择年龄");
			
			break;
		case R.id.ll_boughtAdd_com:
			intent.setClass(BoughtAddAct.this, SelectBoughtItemAct.class);
			intent.putExtra("reqAct", 3);
			intent.putExtra("info", tv_boughtAdd_com.getText().toString().trim());
			startActivityForResult(intent, COM);
			break;
		case R.id.ll_boughtAdd_name:
			// Name and explanation use a free-text input screen, and no current value is passed to
			// it.
			intent.setClass(BoughtAddAct.this, InputBoughtItemAct.class);
			intent.putExtra("reqAct", 4);
			startActivityForResult(intent, NAME);
			break;
		case R.id.ll_boughtAdd_type:
			intent.setClass(BoughtAddAct.this, SelectBoughtItemAct.class);
			intent.putExtra("reqAct", 5);
			intent.putExtra("info", tv_boughtAdd_type.getText().toString().trim());
			startActivityForResult(intent, TYPE);
			break;

		case R.id.ll_boughtAdd_term:	
			
			// Term choices come from the "jiaonaqxs" array and, like age, are written into their
			// row by the popup.
			String jiaonaqxs = JsonHelper.getJsonStrByName(Consts.BOUGHT_ADD_CONSTS, "jiaonaqxs");
			List<String> term = JsonHelper.getList(jiaonaqxs);
			
			PopwindowUtil.showPopupWindow(this, v,
					bought_add_parent, term,tv_boughtAdd_term,0,"请选择缴费年限");
			
			break;
		case R.id.ll_boughtAdd_bonus:
			intent.setClass(BoughtAddAct.this, SelectBoughtItemAct.class);
			intent.putExtra("reqAct", 9);
			intent.putExtra("info", tv_boughtAdd_bonus.getText().toString().trim());
			startActivityForResult(intent, BONUS);
			break;
		case R.id.ll_boughtAdd_beneficiary:
			intent.setClass(BoughtAddAct.this, InputBoughtItemExplanationAct.class);
			// The beneficiary editor receives the stored record's raw beneficiary string, or an
			// empty string in add mode.
			intent.putExtra("beneficiary", info == null? "":info.getBeneficiary());
			startActivityForResult(intent, BENEFICIARY);
			break;
		case R.id.ll_boughtAdd_explanation:
			intent.setClass(BoughtAddAct.this, InputBoughtItemAct.class);
			intent.putExtra("reqAct", 11);
			startActivityForResult(intent, EXPLANATION);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Only RESULT_OK is handled, and data is then read without a null check; each request code
		// writes "result" into its own row.
		if(resultCode == RESULT_OK){
			
			String result = data.getStringExtra("result");
		
			switch(requestCode){
			case PERSON:
				tv_boughtAdd_person.setText(result);
				break;
			case COM:
				tv_boughtAdd_com.setText(result);
				break;
			case TYPE:
				tv_boughtAdd_type.setText(result);
				break;
			case BONUS:
				tv_boughtAdd_bonus.setText(result);
				break;
			case NAME:
				tv_boughtAdd_name.setText(result);
				break;
			case AMOUNT:
				tv_boughtAdd_amount.setText(result);
				break;
			case EXPENSE:
				tv_boughtAdd_expense.setText(result);
				break;
			case TERM:
				tv_boughtAdd_term.setText(result);
				break;
			case EXPLANATION:
				tv_boughtAdd_explanation.setText(result);
				break;
			case BENEFICIARY:
				// The raw result goes into the tag for saving, and its formatted form into the
				// text for display.
				tv_boughtAdd_beneficiary.setText(paseBeneficiary(result));
				tv_boughtAdd_beneficiary.setTag(result);
				break;
				
			
			}
		
		}
		
	}

	// Turns "name ratio,name ratio" into "name(ratio%) name(ratio%)"
	private String paseBeneficiary(String result) {
		// Null and empty input both give "". For example, "A 60,B 40" splits on "," into "A 60"
		// and "B 40"; each of these splits on " " and becomes "A(60%)" and "B(40%)", joined by one
		// space, with none after the last entry. Entries without a space are skipped, and any
		// words after the second are dropped.
		if(!TextUtils.isEmpty(result)){
			StringBuilder builder = new StringBuilder();
			String[] temp = result.split(",");
			for(int i = 0;i<temp.length;i++){
				String str[] = temp[i].split(" ");
				if(str != null && str.length>1){
					if(i == temp.length -1){
						builder.append(str[0]+"("+str[1]+"%)");
					}else{
						builder.append(str[0]+"("+str[1]+"%) ");
					}
				}
			}
			return builder.toString();
		}else{
			return "";
		}
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		// On focus loss, which only the amount and expense fields listen for, the soft keyboard is
		// hidden for that field's window.
		if(!hasFocus){		    
		    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);		           
		    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

}
