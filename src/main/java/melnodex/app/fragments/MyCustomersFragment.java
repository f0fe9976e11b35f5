/*
 * Shows all customers in a letter-indexed list with a SideBar, search, add and back buttons. Each
 * onResume creates a new PinyinComparator and calls initData, which shows the loading dialog.
 * getAllCustomersHandler turns an HTTP 200 response into a GET_DATA_COMPELETE message for handler.
 * handler then closes the dialog, replaces the list with the response's "list" array, sorts it,
 * pushes first letters to the SideBar and refreshes the adapter. A confirmed long press asks
 * NetworkInterfaceUtils to delete the customer, and a reply with success 1 calls initData again.
 * needSyn is set in onPause and cleared by the next completed load after calling notifyChange.
 */
package melnodex.app.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import melnodex.app.AppContext;
import melnodex.app.R;
import melnodex.app.activities.CustomerAddAct;
import melnodex.app.activities.CustomerAddFromBook;
import melnodex.app.activities.CustomerCommunicateInfoAct;
import melnodex.app.activities.SearchCustomerAct;
import melnodex.app.activities.StatisticsAct;
import melnodex.app.adapter.CustomerLetterAdpter;
import melnodex.app.bean.CustomerBean;
import melnodex.app.utils.HanziToPinyinHelper;
import melnodex.app.utils.JsonHelper;
import melnodex.app.utils.NetworkInterfaceUtils;
import melnodex.app.utils.PinyinComparator;
import melnodex.app.utils.ULogMsgCenter;
import melnodex.app.widgets.ExtAlertDialog;
import melnodex.app.widgets.FilterLinelayout;
import melnodex.app.widgets.MenuPopupWindow;
import melnodex.app.widgets.SideBar;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class MyCustomersFragment extends BaseFragment implements
        View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    /**
     * Message codes for handler. ADD_CUSTOMER_* share these numbers but are popup positions
     * checked in a separate switch.
     */
    private static final int GET_DATA_COMPELETE = 0, GET_DATA_LOCAL = 1;
    private final int SYNC_DATA_SUCCESS = 2, ADD_CUSTOMER_DIRECT = 0,
            ADD_CUSTOMER_FROM_ADDRESSBOOK = 1;
    private final String TAG = "MyCustomersFragment";
    private ListView listView;
    private CustomerLetterAdpter adapter;
    private List<CustomerBean> customers;
    private View addBtn, searchBtn, filterView, backBtn;
    private PinyinComparator mComparator;
    /**
     * True once the fragment has been paused. The next GET_DATA_COMPELETE consumes it.
     */
    private boolean needSyn = false;
    private SideBar sidebar;
    private FilterLinelayout filterLayout;
    /**
     * The one loading dialog on screen, or null when none is showing.
     */
    private Dialog dlg = null;

    public MyCustomersFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.customer_all_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initUi(view);
        // Logs a customer-list view event to ULogMsgCenter each time the view is created.
        ULogMsgCenter.sendUserLog("view_customerview", "查看客户列表");
    }

    /**
     * This shows the loading dialog, dismissing any earlier one, and keeps it in dlg. The
     * GET_DATA_COMPELETE and SYNC_DATA_SUCCESS handling dismiss it and set dlg back to null.
     */
    private void initData() {

        if (dlg != null) {
            dlg.dismiss();
        }
        dlg = ExtAlertDialog.creatRequestDialog(getActivity(), "正在加载数据...");
        dlg.show();
    }

    private Handler getAllCustomersHandler = new Handler() {
        public void handleMessage(Message msg) {
            // A new Message is obtained because msg is recycled once handleMessage returns and
            // cannot be sent again. Response codes other than HTTP_OK are ignored, so the dialog
            // stays up.
            Message message = Message.obtain();
            switch (msg.what) {
                case HttpURLConnection.HTTP_OK:
                    String result = (String) msg.obj;
                    Log.d(TAG, result);
                    message.what = GET_DATA_COMPELETE;
                    message.obj = result;
                    handler.sendMessage(message);
                    break;
            }
        }
    };
    private Handler delCustomerHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HttpURLConnection.HTTP_OK:
                    String result = (String) msg.obj;
                    Log.d(TAG, result);

                    // Only a success value of 1 triggers initData; any other value leaves the
                    // screen unchanged.
                    if (JsonHelper.getIntByName(result, "success") == 1) {
                        initData();
                    }
                    break;
            }
        }
    };
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_DATA_COMPELETE:
                    if (dlg != null) {
                        dlg.dismiss();
                        dlg = null;
                    }

                    String listStr = JsonHelper.getJsonStrByName((String) msg.obj,
                            "list");
                    List<CustomerBean> temp = JsonHelper.jsonToList(listStr,
                            CustomerBean.class);
                    customers.clear();
                    customers.addAll(temp);
                    // Sorting happens before the letters are taken and before the adapter refresh,
                    // so rows and SideBar both follow comparator order. mComparator is set in
                    // onResume ahead of initData.
                    Collections.sort(customers, mComparator);
                    String[] firstList = HanziToPinyinHelper.getFirstList(customers);
                    // setLetters is static, so the letters apply to every SideBar. invalidate makes this
                    // one redraw with them.
                    SideBar.setLetters(firstList);
                    sidebar.invalidate();
                    adapter.notifyDataSetChanged();
                    // On the first load after a pause, notifyChange runs while needSyn is still
                    // true, so it takes its "syn" branch; clearing the flag afterwards makes later
                    // loads skip it.
                    if (needSyn) {
                        notifyChange();
                        needSyn = false;
                    }

                    break;
                case SYNC_DATA_SUCCESS:
                    if (dlg != null) {
                        dlg.dismiss();
                        dlg = null;
                    }
                    // The old dialog is dismissed first so that initData opens a fresh one.
                    initData();
                    break;
            }
        }
    };

    private void initUi(View v) {
        customers = new ArrayList<CustomerBean>();
        adapter = new CustomerLetterAdpter(getActivity(), customers);

        filterLayout = (FilterLinelayout) v.findViewById(R.id.filter_layout);
        filterView = v.findViewById(R.id.filter_view);
        // Links the filter layout to the filter view it controls.
        filterLayout.setFilterview(filterView);
        searchBtn = v.findViewById(R.id.search_edt);
        searchBtn.setOnClickListener(this);

        backBtn = v.findViewById(R.id.customer_title_left_btn);
        backBtn.setOnClickListener(this);
        addBtn = v.findViewById(R.id.customer_add_btn);
        addBtn.setOnClickListener(this);

        listView = (ListView) v.findViewById(R.id.customer_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);

        TextView sidebarToast = (TextView) v.findViewById(R.id.sidebar_toast);
        sidebar = (SideBar) v.findViewById(R.id.sidebar);
        // The SideBar uses this text view to display the letter being touched.
        sidebar.setTextView(sidebarToast);
        sidebar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            // Letter touches are received, but the list is not scrolled here.
            @Override
            public void onTouchingLetterChanged(String s) {
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Created on every resume, before initData, so any sort after resuming has a comparator.
        mComparator = new PinyinComparator();
        Log.i("team", "onResume");
        initData();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Marks that the next completed load should call notifyChange.
        needSyn = true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.customer_title_left_btn:
                startActivity(StatisticsAct.class);
                break;
            case R.id.customer_add_btn:
                MenuPopupWindow po = new MenuPopupWindow(getActivity(), menuClick);
                String[] strs = getActivity().getResources().getStringArray(
                        R.array.custoemr_add_menus);
                List<String> menus = Arrays.asList(strs);
                po.showPopup(addBtn, menus);
                break;
            case R.id.search_edt:
                Intent intent = new Intent(getActivity(), SearchCustomerAct.class);
                startActivity(intent);
                break;
        }
    }

    private MenuPopupWindow.MenuItemOnclick menuClick = new MenuPopupWindow.MenuItemOnclick() {
        @Override
        public void OnMenuItemClick(int pos) {
            // pos is the tapped popup row: 0 opens manual entry, 1 opens the address-book import.
            switch (pos) {
                case ADD_CUSTOMER_DIRECT:
                    Intent intent = new Intent(getActivity(), CustomerAddAct.class);
                    getActivity().startActivity(intent);
                    break;
                case ADD_CUSTOMER_FROM_ADDRESSBOOK:
                    Intent importIntent = new Intent(getActivity(),
                            CustomerAddFromBook.class);
                    getActivity().startActivity(importIntent);
                    break;
            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // This ListView has no header views, so position indexes customers directly. startActivity
        // returns before the new screen reads AppContext.curCustomer.
        AppContext.curCustomer = customers.get(position);
        Intent intent = new Intent(getActivity(), CustomerCommunicateInfoAct.class);
        startActivity(intent);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                   final int position, long id) {
        // cus is captured as final, so the dialog callback deletes the customer pressed, even if
        // the list reloads while the dialog is open.
        final CustomerBean cus = (CustomerBean) adapter.getItem(position);
        ExtAlertDialog.showSureDlg(getActivity(), R.string.delete,
                R.string.is_delete_cus, new ExtAlertDialog.IExtDlgClick() {
                    @Override
                    public void Oclick(int result) {
                        if (result == 1) {
                            // Customers with an empty id are skipped, and no request is sent for
                            // them.
                            if (!TextUtils.isEmpty(cus.getId())) {
                                NetworkInterfaceUtils.delCustomer(cus.getId(),
                                        delCustomerHandler);
                            }
                        }
                    }
                });
        // Consumes the long press so onItemClick does not also fire.
        return true;
    }

    @Override
    public void notifyChange() {

        // Logs "syn" when called with needSyn set, and "main" otherwise.
        if (needSyn) {
            Log.i("team", "syn");
        } else {
            Log.i("team", "main");
        }
    }
}
