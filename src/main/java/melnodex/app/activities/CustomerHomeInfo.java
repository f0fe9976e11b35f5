/*
 * Lets the user edit the current customer's family details and save them to the server: home
 * address, marriage, children, elderly parents and family members. initUi and initData fill the
 * form from AppContext.curCustomer. Three rows open CustomerSrcSelLstAct through selectValue, and
 * onActivityResult writes each picked index into that shared customer and into the flags
 * isMarried, haveChild and haveParent; results with request code 1 are passed to HomeMemberLayout
 * instead. Saving sorts the family members into child slots and named relation fields and posts
 * everything to Customer/editcustomer. A successful reply replaces AppContext.curCustomer.
 */
package melnodex.app.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import melnodex.app.AppContext;
import melnodex.app.Consts;
import melnodex.app.R;
import melnodex.app.bean.CustomerBean;
import melnodex.app.utils.JsonHelper;
import melnodex.app.utils.NetworkInterfaceUtils;
import melnodex.app.widgets.HomeMemberLayout;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CustomerHomeInfo extends CustomerBaseAct implements
		View.OnClickListener {

	private HomeMemberLayout homeLayout;
	private View selectMarryBtn;
	private TextView marryStatusTxt;
	private View selectChidlBtn;
	private TextView childStatusTxt;
	private View selectParentBtn;// 是否有老人选择按钮
	private TextView parentStatus;
	private EditText areaEdt;
	private EditText streetEdt;
	private EditText childNumEdt;
	private EditText parentNumEdt;
	/**
	 * This is the shared AppContext.curCustomer, not a copy, so picker results change it at once,
	 * even if the screen is left without saving.
	 */
	private CustomerBean customer;
	/**
	 * True when the customer has children. It decides whether the child count field is shown and
	 * whether its text is copied on save.
	 */
	private boolean haveChild = false;
	private View childNumLayout;
	private View parentNumLayout;
	/**
	 * Only chooses the initial index of the marriage picker; the saved value comes from
	 * customer.getMarried().
	 */
	private boolean isMarried = false;
	/**
	 * Same role as haveChild, for the elderly-parent count.
	 */
	private boolean haveParent = false;

	@Override
	int getLayout() {
		return R.layout.customer_home_info;
	}

	@Override
	protected void initUi() {
		customer = AppContext.curCustomer;
		super.initUi();
		homeLayout = (HomeMemberLayout) findViewById(R.id.customer_home_add_layout);
		homeLayout.init();

		selectMarryBtn = findViewById(R.id.customer_select_marry);
		selectChidlBtn = findViewById(R.id.customer_selct_child);
		childStatusTxt = (TextView) findViewById(R.id.customer_child_status_txt);
		marryStatusTxt = (TextView) findViewById(R.id.customer_marry_txt);

		areaEdt = (EditText) findViewById(R.id.area);
		areaEdt.setText(customer.getHome_area());
		childNumEdt = (EditText) findViewById(R.id.child_num);
		childNumLayout = findViewById(R.id.child_num_layout);
		parentNumEdt = (EditText) findViewById(R.id.parent_num);
		parentNumLayout = findViewById(R.id.parent_num_layout);

		selectParentBtn = findViewById(R.id.select_parent);
		parentStatus = (TextView) findViewById(R.id.customer_parent_status);
		initData();
		listen();
	}

	private void listen() {
		selectMarryBtn.setOnClickListener(this);
		selectChidlBtn.setOnClickListener(this);
		selectParentBtn.setOnClickListener(this);
	}

	private void initData() {
		streetEdt = (EditText) findViewById(R.id.customer_street);
		streetEdt.setText(customer.getHome_address());
		childStatusTxt.setText(Consts.getChildType(customer.getIs_child()));
		// A child count above zero marks the customer as having children and shows the count
		// field. An empty or missing count is treated as no children. A non-numeric count throws
		// NumberFormatException.
		if (customer.getChild_num() != null && customer.getChild_num().length() > 0
				&& Integer.valueOf(customer.getChild_num()) > 0) {
			haveChild = true;
			childNumLayout.setVisibility(View.VISIBLE);
			childNumEdt.setText(customer.getChild_num());
		}
		marryStatusTxt.setText(Consts.getMarrStr(customer.getMarried()));
		// Only a marriage code of "1" counts as married; getMarried() must not be null here or
		// equals throws.
		if (customer.getMarried().equals("1")) {
			isMarried = true;
		}
		parentStatus.setText(Consts.getParentType(customer.getIs_parent()));

		// Same rule as the child count: an empty, missing or zero count keeps the field hidden.
		if (customer.getOldman_num() != null && customer.getOldman_num().length() > 0
				&& Integer.valueOf(customer.getOldman_num()) > 0) {
			haveParent = true;
			parentNumLayout.setVisibility(View.VISIBLE);
			parentNumEdt.setText(customer.getOldman_num());
		}
	}

	@Override
	String[] getTitles() {
		Resources res = getResources();
		return new String[] { res.getString(R.string.back),
				res.getString(R.string.customer_family_info),
				res.getString(R.string.save) };
	}

	@Override
	void titleLeftBtnClick() {
		// Back closes without saving. Typed text is dropped, but picker choices already written to
		// the shared customer stay on it.
		finish();

	}

	@Override
	void titleRightBtnClick() {
		// The family layout is updated before getAllMembers() is read below.
		homeLayout.updateCustomerFamilys();
		customer.setHome_address(streetEdt.getText().toString());
		customer.setHome_area(areaEdt.getText().toString());
		// Counts are copied only when their field is in use; otherwise the customer's existing
		// count is sent unchanged.
		if (haveParent) {
			customer.setOldman_num(parentNumEdt.getText().toString());
		}
		if (haveChild) {
			customer.setChild_num(childNumEdt.getText().toString());
		}
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("customerid", customer.getId()));
		params.add(new BasicNameValuePair("userid", AppContext.userInfo.getId()));
		params.add(new BasicNameValuePair("home_area", customer.getHome_area()));
		params.add(new BasicNameValuePair("home_address", customer
				.getHome_address()));
		params.add(new BasicNameValuePair("married", customer.getMarried()));
		params.add(new BasicNameValuePair("is_child", customer.getIs_child()));
		params.add(new BasicNameValuePair("is_parent", customer.getIs_parent()));
		List<CustomerBean.HomeMember> homeMenbers = customer.getAllMembers();
		List<CustomerBean.HomeMember> children = new ArrayList<CustomerBean.HomeMember>();
		for (CustomerBean.HomeMember homeMember : homeMenbers) {
			// Member types "0" and "1" are treated as children, and the type itself is sent as
			// that child's sex. Every other type is matched against the relation labels below.
			if(homeMember.type.equals("0")){
				children.add(homeMember);
			}else  if(homeMember.type.equals("1")){
				children.add(homeMember);
			}
			else{
			// Each of the five labels maps to its own name and birthday pair. A type that matches
			// none of them is not sent, and two members with the same label add the pair twice.
			if (homeMember.type.equals("父亲")) {
				params.add(new BasicNameValuePair("father_name",
						homeMember.name));
				params.add(new BasicNameValuePair("father_birthday",
						homeMember.birthday));
			} else if (homeMember.type.equals("母亲")) {
				params.add(new BasicNameValuePair(
						"mother_name", homeMember.name));
				params.add(new BasicNameValuePair(
						"mother_birthday", homeMember.birthday));
			} else if (homeMember.type.equals("配偶")) {
				params.add(new BasicNameValuePair("wife_name",
						homeMember.name));
				params.add(new BasicNameValuePair("wife_birthday",
						homeMember.birthday));
			} else if (homeMember.type.equals("配偶父亲")) {
				params.add(new BasicNameValuePair(
						"fatherinlow_name", homeMember.name));
				params.add(new BasicNameValuePair(
						"fatherinlow_birthday", homeMember.birthday));
			} else if (homeMember.type.equals("配偶母亲")) {
				params.add(new BasicNameValuePair(
						"motherinlow_name", homeMember.name));
				params.add(new BasicNameValuePair(
						"motherinlow_birthday", homeMember.birthday));
			}}
			
		}
		params.add(new BasicNameValuePair("child_num", customer
				.getChild_num()));
		params.add(new BasicNameValuePair("oldman_num", customer
				.getOldman_num()));
		// When there is at least one child, exactly three child slots are sent. With two children,
		// slots 1 and 2 come from the list and slot 3 from a new empty HomeMember; a fourth child
		// is not sent. With no children, no child fields are added.
		if (children.size() > 0) {
			for (int i=1;i <= 3; i++) {
			      CustomerBean.HomeMember member;
				  if( i> children.size()){
					  member = new CustomerBean.HomeMember();
				  }else{
					  member =  children.get(i-1);
				  }
				
				params.add(new BasicNameValuePair("child_name" + i,
						member.name));
				params.add(new BasicNameValuePair(
						"child_birthday" + i, member.birthday));
				params.add(new BasicNameValuePair(
						"child" + i + "_sex", member.type));
				
			}
		}

		// The screen closes only on a code-200 reply, after the toast. Any other code shows a
		// failure toast and leaves the form open so the user can try again.
		NetworkInterfaceUtils.sendRequest("Customer/editcustomer", params, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String result = (String) msg.obj;
				Log.d("CustomerHomeInfo", result);
				if (msg.what == 200) {
					int success = JsonHelper.getIntByName(result, "success");
					String str = JsonHelper.getJsonStrByName(result, "msg");
					// The returned customer replaces the current one only when success is 1; the
					// server's message is shown either way.
					if (success == 1) {
						String data = JsonHelper.getJsonStrByName(result,
								"customer");
						AppContext.curCustomer = JsonHelper.jsonToObj(data,
								CustomerBean.class);
					}
					Toast.makeText(CustomerHomeInfo.this, str,
							Toast.LENGTH_SHORT).show();
					finish();

				} else {
					Toast.makeText(CustomerHomeInfo.this,
							"操作失败", Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			if (requestCode == 1) {
				// Results with request code 1 belong to the family member layout, which handles
				// them itself.
				homeLayout.activityResult(requestCode, resultCode, data);
			} else if (requestCode == 2) {
				int temp = data.getIntExtra("SELECT_RESULT", 0);
				// Marriage index 1 means married, and the index is stored as the marriage code
				// directly, so index 1 becomes "1".
				isMarried = (temp == 1 ? true : false);
				customer.setMarried(String.valueOf(temp));
				int tmp = Integer.valueOf(customer.getMarried());
				if (tmp >= 0) {
					marryStatusTxt.setText(Consts.MARRY_TYPE[tmp]);
				}
			} else if (requestCode == 3) {
				int temp = data.getIntExtra("SELECT_RESULT", 0);
				// Index 0 of the child list means yes: it becomes is_child "1" and any other index
				// becomes "2". A yes also shows the count field and the keyboard.
				haveChild = (temp == 0 ? true : false);
				customer.setIs_child(haveChild ? "1" : "2");
				childNumLayout.setVisibility(haveChild ? View.VISIBLE
						: View.GONE);
				childStatusTxt.setText(Consts.CHILD_TYPE[temp]);
				if (haveChild) {
					showInputpan(childNumEdt);
				}

			} else if (requestCode == 4) {
				int temp = data.getIntExtra("SELECT_RESULT", 0);
				// Same mapping for elderly parents: index 0 becomes is_parent "1" and any other
				// index becomes "2".
				haveParent = (temp == 0 ? true : false);
				customer.setIs_parent(haveParent ? "1" : "2");
				parentNumLayout.setVisibility(haveParent ? View.VISIBLE
						: View.GONE);
				parentStatus.setText(Consts.PARENT_TYPE[temp]);
				if (haveParent) {
					showInputpan(parentNumEdt);
				}

			}
		}
	}

	/**
	 * Moves focus to the given field and enables it, then asks the input method to show.
	 * toggleSoftInput toggles, so if the keyboard is already visible this call hides it.
	 */
	private void showInputpan(EditText edt) {
		// clear the Focus
		edt.clearFocus();
		// set the View is focusable
		edt.setFocusable(true);
		// put focus on the target view
		edt.requestFocus();
		// set the View is enable
		edt.setEnabled(true);
		// show the InputMethod of Android
		InputMethodManager manager = (InputMethodManager) edt.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		manager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@Override
	public void onClick(View v) {
		int sel;
		switch (v.getId()) {
		case R.id.customer_select_marry:
			// The initial picker index mirrors the mappings in onActivityResult: married is index
			// 1, while having children or parents is index 0.
			sel = Integer.valueOf(isMarried ? 1 : 0);
			selectValue(this, R.string.select_sex, Consts.MARRY_TYPE, sel, 2);
			break;
		case R.id.customer_selct_child:
			sel = Integer.valueOf(haveChild ? 0 : 1);
			selectValue(this, R.string.select_chidl_status, Consts.CHILD_TYPE, sel, 3);
			break;
		case R.id.select_parent:
			sel = Integer.valueOf(haveParent ? 0 : 1);
			selectValue(this, R.string.parent_status, Consts.PARENT_TYPE, sel, 4);
			break;

		}
	}

	/**
	 * Opens the choice list with the given title, labels and preselected index; type is the
	 * request code that onActivityResult branches on.
	 */
	private void selectValue(Context context, int title, String[] src,
			int selectIndex, int type) {
		Intent intent = new Intent(context, CustomerSrcSelLstAct.class);
		intent = new Intent(this, CustomerSrcSelLstAct.class);
		intent.putExtra("SELECT_TITLE", title);
		intent.putExtra("LIST_SRC", src);
		intent.putExtra("SELECT_INDEX", selectIndex);
		startActivityForResult(intent, type);
	}
}
