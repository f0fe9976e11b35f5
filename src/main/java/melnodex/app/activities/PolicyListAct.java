package melnodex.app.activities;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import melnodex.app.AppContext;
import melnodex.app.R;
import melnodex.app.bean.BoughtBean2;
import melnodex.app.utils.JsonHelper;
import melnodex.app.utils.NetworkInterfaceUtils;
import melnodex.app.widgets.ExtAlertDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Policies of one family member ("who" extra) of the current customer: the total amount insured,
 * the insurance categories covered and one row per policy. Tapping a row opens it for editing;
 * a long press, once confirmed, deletes it.
 */
public class PolicyListAct extends SecondBaseAct implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {

	/**
	 * The category labels; a label is marked when a policy's type contains its text.
	 */
	private static final int[] CATEGORY_IDS = { R.id.policy_list_zhongji, R.id.policy_list_yiwai,
			R.id.policy_list_yiliao, R.id.policy_list_yanglao, R.id.policy_list_jiaoyu,
			R.id.policy_list_shenjia, R.id.policy_list_chuancheng };

	private String who;
	private ListView lv;
	private TextView amount;
	private List<BoughtBean2> boughts = new ArrayList<BoughtBean2>();

	@Override
	protected void initUi() {
		who = getIntent().getStringExtra("who");
		super.initUi();
		amount = (TextView) findViewById(R.id.policy_list_amount_insured);
		lv = (ListView) findViewById(R.id.policy_list_lv);
		lv.setOnItemClickListener(this);
		lv.setOnItemLongClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloaded on every return, so an edited policy shows its new values.
		load();
	}

	private void load() {
		NetworkInterfaceUtils.getBoughtsByWho(AppContext.curCustomer.getId(), who, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 200) {
					String list = JsonHelper.getJsonStrByName((String) msg.obj, "list");
					boughts = JsonHelper.jsonToList(list, BoughtBean2.class);
					showBoughts();
				}
			}
		});
	}

	private void showBoughts() {
		BigDecimal total = BigDecimal.ZERO;
		StringBuilder types = new StringBuilder();
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (BoughtBean2 b : boughts) {
			total = total.add(new BigDecimal(b.getPc_prices()));
			types.append(b.getBought_type()).append(',');
			Map<String, String> row = new HashMap<String, String>();
			row.put("com", b.getCompany());
			row.put("insure", b.getPc_prices());
			row.put("product", b.getProduction_name());
			row.put("time", b.getCreate_time());
			rows.add(row);
		}
		amount.setText(total.stripTrailingZeros().toPlainString());
		for (int id : CATEGORY_IDS) {
			TextView category = (TextView) findViewById(id);
			category.setSelected(types.indexOf(category.getText().toString()) >= 0);
		}
		lv.setAdapter(new SimpleAdapter(this, rows, R.layout.policy_list_item,
				new String[] { "com", "insure", "product", "time" },
				new int[] { R.id.policy_list_item_com, R.id.policy_list_item_insure,
						R.id.policy_list_item_product, R.id.policy_list_item_time }));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, BoughtAddAct.class);
		intent.putExtra("info", boughts.get(position));
		startActivity(intent);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
		ExtAlertDialog.showSureDlg(this, "", "确定删除这份保单吗？", "删除", new ExtAlertDialog.IExtDlgClick() {
			@Override
			public void Oclick(int which) {
				if (which == 1) {
					NetworkInterfaceUtils.delBought(boughts.get(position).getId(), new Handler() {
						@Override
						public void handleMessage(Message msg) {
							// The list is read again, so it shows what the server kept.
							if (msg.what == 200) {
								load();
							}
						}
					});
				}
			}
		});
		return true;
	}

	@Override
	int getLayout() {
		return R.layout.policy_list_layout;
	}

	/**
	 * Null, so the title is the family member from getTitleString().
	 */
	@Override
	int[] getTitles() {
		return null;
	}

	@Override
	String getTitleString() {
		return who;
	}

	@Override
	void titleLeftBtnClick() {
		finish();
	}
}
