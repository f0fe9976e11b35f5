/*
 * Lets the user pick a customer from a paged server list, or create a new one, and returns the
 * chosen id to the caller. Each resume resets to page 1, empties the list and fetches again.
 * Reaching the end of ListViewExt bumps the page and fetches the next one. Replies arrive in
 * getAllCustomersHandler, which appends to the customers list that backs the adapter. Both a list
 * tap and a successful NewCustomerAct result end the screen with RESULT_OK and a "customerId"
 * extra.
 */
package melnodex.app.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import melnodex.app.R;
import melnodex.app.adapter.CustomerLetterAdpter;
import melnodex.app.bean.CustomerBean;
import melnodex.app.utils.JsonHelper;
import melnodex.app.utils.NetworkInterfaceUtils;
import melnodex.app.utils.PinyinComparator;
import melnodex.app.widgets.ExtAlertDialog;
import melnodex.app.widgets.ListViewExt;

import java.util.ArrayList;
import java.util.List;

public class ArchiveSelectCustomerAct extends SecondBaseAct implements AdapterView.OnItemClickListener, View.OnClickListener {
    private ListViewExt lv;
    private List<CustomerBean> customers;
    private CustomerLetterAdpter adapter;
    private Dialog dlg;
    private PinyinComparator mComparator;
    private View add_new_customer;
    /**
     * 1-based page number sent with each request; only onResume resets it.
     */
    private int page = 1;

    @Override
    protected void onResume() {
        super.onResume();
        mComparator = new PinyinComparator();
        page = 1;
        // Clearing before the fetch stops a resume from appending page 1 on top of rows already
        // shown; this needs initUi to have created customers and adapter beforehand.
        customers.clear();
        adapter.notifyDataSetChanged();
        initData();
    }

    @Override
    protected void initUi() {
        super.initUi();
        lv = (ListViewExt) findViewById(R.id.select_customer_lv);
        // Header row holding the add-new-customer button; it sits at list position 0 above the
        // customer rows.
        View v = LayoutInflater.from(this).inflate(R.layout.archive_select_customer_head, null);
        lv.addHeaderView(v);
        add_new_customer = v.findViewById(R.id.add_new_customer);
        add_new_customer.setOnClickListener(this);
        customers = new ArrayList<CustomerBean>();
        adapter = new CustomerLetterAdpter(this, customers);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(this);
        lv.setOnLoadListener(onLoadListener);
    }

    /**
     * Called by ListViewExt when more rows are wanted; for example, after page 1 is loaded this
     * requests page 2, whose rows are added after page 1's.
     */
    private ListViewExt.OnLoadListener onLoadListener = new ListViewExt.OnLoadListener() {

        @Override
        public void onLoad() {
            page++;
            initData();
        }
    };

    private void initData() {
        // A new progress dialog is made for each request; the handler dismisses it and nulls the
        // field.
        dlg = ExtAlertDialog.creatRequestDialog(this, "正在加载数据...");
        dlg.show();
        NetworkInterfaceUtils.getCustomerByOptions("", "", "short_pinyin", "0", page, getAllCustomersHandler);
    }

    /**
     * Created on the activity's thread, so the list may be changed here. The load indicator and
     * dialog are cleared for every reply, but only code 200 adds rows: its "list" array is parsed
     * into CustomerBean objects and appended, while other codes leave the list unchanged.
     */
    private Handler getAllCustomersHandler = new Handler() {
        public void handleMessage(Message msg) {
            lv.onLoadComplete();
            if (dlg != null) {
                dlg.dismiss();
                dlg = null;
            }
            switch (msg.what) {
                case 200: {
                    String listStr = JsonHelper.getJsonStrByName((String) msg.obj, "list");
                    List<CustomerBean> temp = JsonHelper.jsonToList(listStr, CustomerBean.class);
                    customers.addAll(temp);
                    adapter.notifyDataSetChanged();
                }
                    break;
            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CustomerBean bean = (CustomerBean) parent.getItemAtPosition(position);
        // header and footer rows carry no customer
        if (bean == null) {
            return;
        }
        String customerId = bean.getId();
        Intent intent = new Intent();
        intent.putExtra("customerId", customerId);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    int getLayout() {
        return R.layout.archive_select_customer_layout;
    }

    @Override
    int[] getTitles() {
        return new int[]{R.string.select_customer};
    }

    @Override
    void titleLeftBtnClick() {
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.activity_close);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_new_customer:
                Intent i = new Intent(this, NewCustomerAct.class);
                // Request code 1 is matched in onActivityResult below.
                startActivityForResult(i, 1);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A customer created in NewCustomerAct is passed straight on as this screen's own
        // selection; a cancel leaves the user on the list.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            String customerId = data.getStringExtra("customerId");
            Intent i = new Intent();
            i.putExtra("customerId", customerId);
            setResult(RESULT_OK, i);
            finish();
        }
    }
}
