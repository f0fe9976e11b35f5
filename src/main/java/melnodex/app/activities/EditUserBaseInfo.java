/*
 * A single-field text editor built on CustomerBaseAct. The caller passes a title, a hint and an
 * initial value as extras. Save returns the typed text under "USER_RETUNR_VALUE" with RESULT_OK,
 * while back closes without setting a result.
 */
package melnodex.app.activities;

import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;
import android.widget.EditText;

import melnodex.app.R;

public class EditUserBaseInfo extends CustomerBaseAct{

	private EditText edit;
	
	@Override
	int getLayout() {
		return R.layout.edit_base_info_layout;
	}

	@Override
	protected void initUi() {
		super.initUi();
		edit=(EditText)findViewById(R.id.user_info_edit);
		String title=getIntent().getStringExtra("USER_EDIT_TITLE");
		String desc=getIntent().getStringExtra("USER_EDIT_DESC");
		String value=getIntent().getStringExtra("USER_EDIT_VALUE");
		
		titleTxt.setText(title);
		
		// The value is set only when non-empty, while the hint is always applied from the
		// description extra.
		if(!TextUtils.isEmpty(value)) 
		edit.setText(value);
		edit.setHint(desc);
	}

	@Override
	String[] getTitles() {
		Resources res = getResources();
		return new String[] { res.getString(R.string.back),res.getString(R.string.empty), res.getString(R.string.save) };
	}
	
	@Override
	void titleLeftBtnClick() {
		finish();
	}
	
	@Override
	void titleRightBtnClick() {
		Intent intent=new Intent();
		// The text is returned untrimmed, and the caller must read the key with this exact
		// spelling.
		intent.putExtra("USER_RETUNR_VALUE", edit.getText().toString());
		setResult(RESULT_OK, intent);
		finish();
	}
}
