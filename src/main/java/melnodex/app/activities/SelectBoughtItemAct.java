/*
 * Lets the user pick one value for a purchase record and returns it to the caller. The intent's
 * reqAct chooses which list from Consts.BOUGHT_ADD_CONSTS to show: insureds for 1, companys for 3,
 * categorys for 5 or fenhongs for 9. Its info extra marks the current value as checked. Tapping a
 * row ends the screen with RESULT_OK and the chosen text under "result". For companies, typing a
 * name and pressing the button does the same.
 */
package melnodex.app.activities;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import melnodex.app.Consts;
import melnodex.app.R;
import melnodex.app.adapter.SelectBoughtItemAdapter;
import melnodex.app.bean.SelectBoughtItemBean;
import melnodex.app.utils.JsonHelper;

import java.util.ArrayList;
import java.util.List;

public class SelectBoughtItemAct extends CustomerBaseAct implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	private ListView select_bought_item_lv;
	private View select_bought_item_input_layout;
	private EditText et;
	private SelectBoughtItemAdapter adapter;
	private List<SelectBoughtItemBean> infos;
	private Button btn;
	/**
	 * Which list to show, taken from the reqAct extra. It is 0 when absent, which matches no case,
	 * so the list stays empty and the titles are all blank.
	 */
	private int reqAct;

	protected void initUi() {
		// Read before super.initUi because getTitles switches on reqAct and must see its value
		// whenever the base setup asks for titles.
		reqAct = getIntent().getIntExtra("reqAct", 0);
		super.initUi();
		select_bought_item_input_layout = findViewById(R.id.select_bought_item_input_layout);
		et = (EditText) findViewById(R.id.select_bought_item_input_et);
		btn = (Button) findViewById(R.id.select_bought_item_input_btn);
		select_bought_item_lv = (ListView) findViewById(R.id.select_bought_item_lv);
		infos = new ArrayList<SelectBoughtItemBean>();
		adapter = new SelectBoughtItemAdapter(infos, this);
		select_bought_item_lv.setAdapter(adapter);
		select_bought_item_lv.setOnItemClickListener(this);
		initData();
		
	}

	private void initData() {
		// Cleared first so that a repeat call rebuilds the list instead of adding a second copy.
		infos.clear();
		switch (reqAct) {
		case 1:
			String person = getIntent().getStringExtra("info");
			String insureds = JsonHelper.getJsonStrByName(
					Consts.BOUGHT_ADD_CONSTS, "insureds");
			List<String> insuredArray = JsonHelper.getList(insureds);
			for (int i = 0; i < insuredArray.size(); i++) {
				SelectBoughtItemBean item = new SelectBoughtItemBean();
				item.setContent(insuredArray.get(i));
				// Only entries equal to the current value are checked. With categories A, B, C and
				// info B, just B is checked; if info matches none of them, no row is checked.
				if (person.equals(item.getContent())) {
					item.setIschecked(true);
				} else {
					item.setIschecked(false);
				}
				infos.add(item);
			}
			adapter.notifyDataSetChanged();
			break;
		case 3:
			// Only the company list shows the free-text input, so the user can enter a company
			// that is not in the list.
			select_bought_item_input_layout.setVisibility(View.VISIBLE);
			btn.setOnClickListener(this);
			String com = getIntent().getStringExtra("info");
			String companys = JsonHelper.getJsonStrByName(
					Consts.BOUGHT_ADD_CONSTS, "companys");
			List<String> conpanyArray = JsonHelper.getList(companys);
			for (int i = 0; i < conpanyArray.size(); i++) {
				SelectBoughtItemBean item = new SelectBoughtItemBean();
				item.setContent(conpanyArray.get(i));
				if (com.equals(item.getContent())) {
					item.setIschecked(true);
				} else {
					item.setIschecked(false);
				}
				infos.add(item);
			}
			adapter.notifyDataSetChanged();
			break;
		case 5:
			String type = getIntent().getStringExtra("info");
			String categorys = JsonHelper.getJsonStrByName(
					Consts.BOUGHT_ADD_CONSTS, "categorys");
			List<String> categoryArray = JsonHelper.getList(categorys);
			for (int i = 0; i < categoryArray.size(); i++) {
				SelectBoughtItemBean item = new SelectBoughtItemBean();
				item.setContent(categoryArray.get(i));
				if (type.equals(item.getContent())) {
					item.setIschecked(true);
				} else {
					item.setIschecked(false);
				}
				infos.add(item);
			}
			adapter.notifyDataSetChanged();
			break;
		case 9:
			String bonus = getIntent().getStringExtra("info");
			String fenhongs = JsonHelper.getJsonStrByName(
					Consts.BOUGHT_ADD_CONSTS, "fenhongs");
			List<String> fenhongsArray = JsonHelper.getList(fenhongs);
			for (int i = 0; i < fenhongsArray.size(); i++) {
				SelectBoughtItemBean item = new SelectBoughtItemBean();
				item.setContent(fenhongsArray.get(i));
				if (bonus.equals(item.getContent())) {
					item.setIschecked(true);
				} else {
					item.setIschecked(false);
				}
				infos.add(item);
			}
			adapter.notifyDataSetChanged();
			break;
		}
	}

	@Override
	int getLayout() {
		return R.layout.select_bought_item_layout;
	}

	@Override
	String[] getTitles() {
		String[] ss = null;
		switch (reqAct) {
		case 1:
			ss = new String[] { "", "被保险人", "保存" };
			break;
		case 3:
			ss = new String[] { "", "保险公司", "" };
			break;
		case 5:
			ss = new String[] { "", "保险类型", "保存" };
			break;
		case 9:
			ss = new String[] { "", "保险分红", "保存" };
			break;

		}
		// Unknown reqAct values still get a three-element array, so callers never receive null.
		if (ss == null) {
			ss = new String[] { "", "", "" };
		}
		return ss;
	}

	@Override
	void titleLeftBtnClick() {
		finish();

	}

	@Override
	void titleRightBtnClick() {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		SelectBoughtItemBean info = (SelectBoughtItemBean) parent
				.getItemAtPosition(position);
		Intent intent = new Intent();
		// The caller gets the row's text unchanged, not its position.
		intent.putExtra("result", info.getContent());
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.select_bought_item_input_btn:
			// The text is trimmed, so an entry of only spaces counts as empty and keeps the screen
			// open with a toast.
			String com = et.getText().toString().trim();
			if (TextUtils.isEmpty(com)) {
				Toast.makeText(this, "保险公司不能为空", Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent();
				intent.putExtra("result", com);
				setResult(RESULT_OK, intent);
				finish();
			}
			break;
		}
	}

}
