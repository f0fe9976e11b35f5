/*
 * Edits the work fields of the shared AppContext.curCustomer in place. initUi prefills the text
 * fields and the salary label. Tapping the salary row opens CustomerSrcSelLstAct in single mode
 * with request code 4, and onActivityResult writes the chosen salary straight into the bean. Both
 * title buttons copy the edit texts into the bean and finish.
 */
package melnodex.app.activities;

import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import melnodex.app.AppContext;
import melnodex.app.Consts;
import melnodex.app.R;
import melnodex.app.bean.CustomerBean;
import melnodex.app.utils.JsonHelper;

public class CustomerWorkInfo extends CustomerBaseAct implements View.OnClickListener{
	private CustomerBean customer;
	private TextView salaryTxt;
	private View salaryView;
	private EditText companyEdt,workAreaEdt,workStreetEdt,positionEdt;

	@Override
	int getLayout() {
		return R.layout.customer_work_info;
	}

	@Override
	protected void initUi() {
		// This is the same object as AppContext.curCustomer, so every setter here changes the
		// shared customer. It must be non-null before this screen starts.
		customer = AppContext.curCustomer;
		super.initUi();
		companyEdt = (EditText) findViewById(R.id.customer_company);
		workAreaEdt = (EditText) findViewById(R.id.customer_company_area);
		workStreetEdt = (EditText) findViewById(R.id.customer_company_street);
		positionEdt = (EditText) findViewById(R.id.customer_position);
		salaryTxt = (TextView) findViewById(R.id.customer_slary_txt);
		salaryView = findViewById(R.id.customer_slary_layout);
		salaryView.setOnClickListener(this);
		
		//预填
		companyEdt.setText(customer.getCompany());
		workAreaEdt.setText(customer.getOffice_area());
		workStreetEdt.setText(customer.getOffice_address());
		positionEdt.setText(customer.getPosition());
		salaryTxt.setText(Consts.getSalary(customer.getSalary()));

	}

	@Override
	String[] getTitles() {
		Resources res = getResources();
		return new String[] { res.getString(R.string.back),res.getString(R.string.workInfo),res.getString(R.string.save) };
	}

	@Override
	void titleLeftBtnClick() {
		// Back also saves, so leaving this screen keeps the typed edits.
		titleRightBtnClick();
	}

	@Override
	void titleRightBtnClick() {//保存
		customer.setCompany(companyEdt.getText().toString());
		customer.setOffice_area(workAreaEdt.getText().toString());
		customer.setOffice_address(workStreetEdt.getText().toString());
		customer.setPosition(positionEdt.getText().toString());
		JsonHelper.objToJSON(customer);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.customer_slary_layout:
			Intent intent = new Intent(this, CustomerSrcSelLstAct.class);
			intent.putExtra("SELECT_TITLE", R.string.select_salary);
			intent.putExtra("LIST_SRC", Consts.SALARY);
			// Salary "3" opens the list with row 2 marked. An empty salary sends no SELECT_INDEX,
			// so the list falls back to -1 and marks nothing.
			int tmp= TextUtils.isEmpty(customer.getSalary()) ? -1 : Integer.valueOf(customer.getSalary())-1;//薪资显示是从0开始，数据库从1开始
			if (tmp >= 0) {
				intent.putExtra("SELECT_INDEX", tmp);
			}
			startActivityForResult(intent, 4);
			break;

		default:
			break;
		}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 4:
			// 未选择就返回时没有结果
			if (resultCode != RESULT_OK || data == null) {
				break;
			}
			// The result is a 0-based row, so row 2 is stored as "3" and then shown as SALARY[2].
			// The default 0 applies only when the extra is missing.
			int temp = data.getIntExtra("SELECT_RESULT", 0);
			customer.setSalary(String.valueOf(temp+1));
			int tmp= Integer.valueOf(customer.getSalary())-1;//数据库从1开始，取SALARY从0开始
			if (tmp >=0) {
				salaryTxt.setText(Consts.SALARY[tmp]);
			}
			break;
		default:
			break;
		}
	}

}
