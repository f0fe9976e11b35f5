/*
 * Collects one field of a newly added insurance policy and hands it back to the calling screen.
 * The caller picks the field through the int extra "reqAct". initData, onResume and getTitles each
 * switch on that value to set the hint, a digit-only key listener, automatic keyboard display and
 * the title. The right title button returns the trimmed text as the "result" extra with RESULT_OK,
 * while the left button just closes the screen.
 */
package melnodex.app.activities;

import android.content.Context;
import android.content.Intent;
import android.text.InputType;
import android.text.method.NumberKeyListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import melnodex.app.R;

/**
 * 新添加保险-->保险名称，保险额度，保险费用，缴纳期限，利益说明部分的输入
 * 
 */
public class InputBoughtItemAct extends CustomerBaseAct {
	private EditText input_bought_item_tv;
	/**
	 * Field mode from the caller: 4 name, 6 coverage amount, 7 premium, 8 payment term, 11 benefit
	 * description. Mode 8 gets a title but no hint, and any other value gets no hint and blank
	 * titles.
	 */
	private int reqAct;

	@Override
	protected void initUi() {
		// Read before the base setup so that getTitles, which switches on this mode, already has
		// it; a missing extra gives 0, which matches no case.
		reqAct = getIntent().getIntExtra("reqAct", 0);// 进入此输入界面的模式：由不同的顶部按钮引入到此
		super.initUi();

		input_bought_item_tv = (EditText) findViewById(R.id.input_bought_item_tv);

		initData();
	}

	/**
	 * 初始化UI显示效果
	 */
	private void initData() {
		switch (reqAct) {
		case 6:// 保险额度
			input_bought_item_tv.setHint("请输入保险额度");
			// 设置只能输入数字0-9，不能输入空格
			input_bought_item_tv.setKeyListener(new NumberKeyListener() {

				@Override
				protected char[] getAcceptedChars() {
					return new char[] { '1', '2', '3', '4', '5', '6', '7', '8',
							'9', '0' };
				}

				// Reporting the phone input type makes the soft keyboard open as a numeric pad,
				// while the accepted-character list still filters what is typed.
				@Override
				public int getInputType() {
					return InputType.TYPE_CLASS_PHONE;
				}
			});
			break;
		case 4:// 保险名称
			input_bought_item_tv.setHint("请输入保险名称");
			break;
		case 7:// 保险费用
			input_bought_item_tv.setHint("请输入保险费用");
			// 设置只能输入数字0-9，不能输入空格
			input_bought_item_tv.setKeyListener(new NumberKeyListener() {

				@Override
				protected char[] getAcceptedChars() {
					return new char[] { '1', '2', '3', '4', '5', '6', '7', '8',
							'9', '0' };
				}

				@Override
				public int getInputType() {
					return InputType.TYPE_CLASS_PHONE;
				}
			});
			break;
		case 11:// 利益说明
			input_bought_item_tv.setHint("请输入利益说明");
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		// Only the two numeric modes, 7 and 6, take focus and open the soft keyboard here; the
		// other modes wait for the user to tap the field.
		super.onResume();
		// 进入界面自动获取焦点
		switch (reqAct) {
		case 7:// 保险费用
			input_bought_item_tv.setFocusable(true);
			input_bought_item_tv.setFocusableInTouchMode(true);
			input_bought_item_tv.requestFocus();
			InputMethodManager inputManager1 = (InputMethodManager) input_bought_item_tv
					.getContext().getSystemService(
							Context.INPUT_METHOD_SERVICE);
			inputManager1.showSoftInput(input_bought_item_tv, 0);
			break;
		case 6:// 保险额度
			input_bought_item_tv.setFocusable(true);
			input_bought_item_tv.setFocusableInTouchMode(true);
			input_bought_item_tv.requestFocus();
			InputMethodManager inputManager2 = (InputMethodManager) input_bought_item_tv
					.getContext().getSystemService(
							Context.INPUT_METHOD_SERVICE);
			inputManager2.showSoftInput(input_bought_item_tv, 0);
			break;
		default:
			break;
		}

	}

	@Override
	int getLayout() {
		return R.layout.input_bought_item_layout;
	}

	@Override
	String[] getTitles() {
		String[] titles = null;
		/*
		 * 根据不同的输入添加相应的标题
		 * 
		 */
		switch (reqAct) {
		case 4:// 保险名称
			titles = new String[] { "", "保险名称", "保存" };
			break;
		case 6:// 保险额度
			titles = new String[] { "", "保险额度", "保存" };
			break;
		case 7:// 保险费用
			titles = new String[] { "", "保险费用", "保存" };
			break;
		case 8:// 缴纳期限
			titles = new String[] { "", "缴纳期限", "保存" };
			break;
		case 11:// 利益说明
			titles = new String[] { "", "利益说明", "保存" };
			break;
		default:
			break;
		}
		// Falls back to three blanks so callers of getTitles never receive null, even for an
		// unknown mode.
		if (titles == null) {
			titles = new String[] { "", "", "" };
		}
		return titles;
	}

	@Override
	void titleLeftBtnClick() {
		finish();
	}

	@Override
	void titleRightBtnClick() {
		// The trimmed text is returned as is, so an empty field comes back as an empty string
		// rather than being rejected here.
		String result = input_bought_item_tv.getText().toString().trim();
		Intent intent = new Intent();
		intent.putExtra("result", result);
		setResult(RESULT_OK, intent);
		finish();
	}
}
