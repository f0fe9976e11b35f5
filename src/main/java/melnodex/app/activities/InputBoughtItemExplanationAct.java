/*
 * Edits the list of beneficiaries and their percentage shares for a new policy, then returns them
 * to the caller as one string. initData parses the "beneficiary" extra into infos, a list of
 * [name, percent] pairs. refresh then builds one inflated row per pair and tags each field and
 * delete button with its index. The text watchers write edits back into infos at curPosition,
 * which each field's focus listener sets, so the list stays the source of truth across rebuilds.
 * On save, every name must be non-empty and the percents must add up to exactly 100 before the
 * pairs are joined as "name percent,name percent".
 */
package melnodex.app.activities;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import melnodex.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 新添加保险-->受益人及受益百分比部分的输入
 * 
 */
public class InputBoughtItemExplanationAct extends CustomerBaseAct implements
		OnClickListener {
	private List<String[]> infos;// 用于保存受益人的姓名和对应的百分比
	private LayoutInflater inflater;
	private LinearLayout explanation_lv;// 用于添加受益人和百分比可变UI部分的线性布局
	private String curText;
	/**
	 * Index into infos of the row whose field last gained focus; both text watchers write into
	 * this row.
	 */
	private int curPosition;// 当前正在编辑的文本框在linearlayout中所处的位置

	@Override
	protected void initUi() {
		super.initUi();
		explanation_lv = (LinearLayout) findViewById(R.id.explanation_lv);

		inflater = LayoutInflater.from(this);
		infos = new ArrayList<String[]>();
		initData();
	}

	/**
	 * 刷新界面部分，按受益人列表重新生成各个子模块
	 */
	private void refresh() {
		// Rows are rebuilt from scratch after every add or delete, so each view's tag matches its
		// current index in infos.
		explanation_lv.removeAllViews();
		View view;// 用于保存动态addview中的子view
		EditText who;// 用于保存受益人姓名的EditText
		EditText percent;// 用于保存受益百分比的EditText
		Button delete;// 用于删除某条模块单元的按钮
		for (int i = 0; i < infos.size(); i++) {
			view = inflater.inflate(R.layout.explanation_item, null);
			who = (EditText) view.findViewById(R.id.explanation_item_person_tv);
			percent = (EditText) view
					.findViewById(R.id.explanation_item_percent_et);
			delete = (Button) view.findViewById(R.id.explanation_item_delete_btn);
			// 受益人姓名显示部分
			who.setText(infos.get(i)[0]);
			who.setSelection(infos.get(i)[0].length());
			who.setTag(i);
			// The watcher is attached only after setText, so filling in a rebuilt row does not
			// write back into infos.
			who.addTextChangedListener(whoWatcher);
			who.setOnFocusChangeListener(new OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if(hasFocus){
						curPosition =(Integer) v.getTag();
					}
				}
			});
			// 百分比显示部分
			percent.setText(infos.get(i)[1]);
			percent.setSelection(infos.get(i)[1].length());
			percent.setTag(i);
			percent.addTextChangedListener(percentWatcher);
			percent.setOnFocusChangeListener(new OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if(hasFocus){
						curPosition =(Integer) v.getTag();
					}
				}
			});
			delete.setOnClickListener(this);
			delete.setTag(i);
			explanation_lv.addView(view);
		}
	}

	/**
	 * 初始化UI显示效果
	 */
	private void initData() {
		// 从界面的上一级获取受益人信息并解析
		String beneficiary = getIntent().getStringExtra("beneficiary");
		Log.d("qqqqqq", beneficiary);
		// With no incoming data, a single blank row is shown so there is something to type into.
		if (TextUtils.isEmpty(beneficiary) && infos.size() == 0) {
			infos.add(new String[] { "", "" });
		} else {
			if (TextUtils.isEmpty(beneficiary)) {
				refresh();
				return;
			}
			// Pairs are split by commas, and name from percent by a space: "Wang 60,Li 40" yields
			// [Wang, 60] and [Li, 40], while a piece without a space, such as "Zhao", is dropped.
			String[] temp = beneficiary.split(",");
			for (int i = 0; i < temp.length; i++) {
				String[] str = temp[i].split(" ");
				if (str != null && str.length > 1) {
					infos.add(str);
				}
			}
		}
		refresh();
	}

	/**
	 * 监听受益人姓名的TextWatcher
	 */
	TextWatcher whoWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// The watcher cannot tell which field fired, so it relies on curPosition, which was
			// set when that field gained focus.
			infos.get(curPosition)[0] = s.toString();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	/**
	 * 监听受益人百分比的TextWatcher
	 */
	TextWatcher percentWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			infos.get(curPosition)[1] = s.toString();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	@Override
	int getLayout() {
		return R.layout.input_bought_explanation_layout;
	}

	@Override
	String[] getTitles() {
		return new String[] { "", "受益人", "保存" };
	}

	@Override
	void titleLeftBtnClick() {
		finish();
	}

	@Override
	void titleRightBtnClick() {
		for (int i = 0; i < infos.size(); i++) {
			if (TextUtils.isEmpty(infos.get(i)[0])) {
				Toast.makeText(InputBoughtItemExplanationAct.this, "请完善受益人信息",
						Toast.LENGTH_SHORT).show();
				return;
			}
		}
		int result = 0;
		for (int i = 0; i < infos.size(); i++) {
			if (TextUtils.isEmpty(infos.get(i)[1])) {
				Toast.makeText(InputBoughtItemExplanationAct.this, "百分比不能为空",
						Toast.LENGTH_SHORT).show();
				return;
			}
			// Percent texts are summed as integers: 30, 30 and 40 give 100 and pass, while 50 and
			// 40 give 90 and show the total warning.
			int temp = Integer.parseInt(infos.get(i)[1]);
			result += temp;
		}
		if (result != 100) {
			Toast.makeText(InputBoughtItemExplanationAct.this, "百分比总和应为100%",
					Toast.LENGTH_SHORT).show();
			return;
		}
		StringBuilder builder = new StringBuilder();
		// Spaces are removed from names because a space separates name from percent, the same way
		// initData parses it. For example, "Li Ming" with 60 and "Wang" with 40 become "LiMing
		// 60,Wang 40".
		for (int i = 0; i < infos.size(); i++) {
			if (i == infos.size() - 1) {
				builder.append(infos.get(i)[0].replace(" ", "") + " ");
				builder.append(infos.get(i)[1]);
			} else {
				builder.append(infos.get(i)[0].replace(" ", "") + " ");
				builder.append(infos.get(i)[1] + ",");
			}
		}

		Intent intent = new Intent();
		intent.putExtra("result", builder.toString());
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * 点击添加受益人功能模块
	 * 
	 * @param v
	 */
	public void addButtonClick(View v) {
		// Appends a blank pair, which appears only once refresh rebuilds the rows.
		infos.add(new String[] { "", "" });
		refresh();
	}

	@Override
	public void onClick(View v) {
		// The tag is the row index set in refresh; removing that pair and rebuilding renumbers the
		// remaining rows.
		int position = (Integer) v.getTag();
		switch (v.getId()) {
		case R.id.explanation_item_delete_btn:
			infos.remove(position);
			refresh();
			break;

		default:
			break;
		}
	}

}
