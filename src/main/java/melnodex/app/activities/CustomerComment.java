/*
 * Edits the free-text comments of AppContext.curCustomer. The text box is filled from the shared
 * customer when the screen is set up, and either title button writes the text back into that same
 * object before closing.
 */
package melnodex.app.activities;

import android.content.res.Resources;
import android.widget.EditText;

import melnodex.app.AppContext;
import melnodex.app.R;
import melnodex.app.utils.JsonHelper;

public class CustomerComment extends CustomerBaseAct {

	private EditText commentEdt;
	
	@Override
	int getLayout() {
		return R.layout.custoemer_comment_act;
	}

	@Override
	protected void initUi() {
		super.initUi();
		commentEdt = (EditText) findViewById(R.id.customer_comment_edt);
		// Requires AppContext.curCustomer to be set by the screen that launched this one.
		commentEdt.setText(AppContext.curCustomer.getComments());
	}
	
	@Override
	String[] getTitles() {
		Resources res = getResources();
		String[] strs = {res.getString(R.string.back), res.getString(R.string.customer_comment_info), res.getString(R.string.save)};
		return strs;
	}
	
	@Override
	void titleLeftBtnClick() {
		titleRightBtnClick();
	}

	@Override
	void titleRightBtnClick() {
		// Writes into the shared customer object, so the detail screen sees the new comments when
		// it resumes.
		AppContext.curCustomer.setComments(commentEdt.getText().toString());
		JsonHelper.objToJSON(AppContext.curCustomer);
		finish();
	}

}
