/*
 * Shows the user's customers as a paged list, fetching one page at a time and appending each page
 * to customers. Every onResume resets to page 1, empties the list, shows a loading dialog and
 * requests again, so returning from another screen reloads from the start. Scrolling to load more
 * increments page and requests the next page. GetAllCusHandler closes the dialog, ends the list's
 * loading state and appends a successful page. Tapping a customer stores it in
 * AppContext.curCustomer before the detail screen opens.
 */
package melnodex.app.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import melnodex.app.AppContext;
import melnodex.app.R;
import melnodex.app.activities.CustomerAddFromBook;
import melnodex.app.activities.CustomerInfoAct;
import melnodex.app.activities.NewCustomerAct;
import melnodex.app.activities.SearchCustomerAct;
import melnodex.app.activities.TagsAct;
import melnodex.app.adapter.CustomerLetterAdpter;
import melnodex.app.bean.CustomerBean;
import melnodex.app.utils.JsonHelper;
import melnodex.app.utils.NetworkInterfaceUtils;
import melnodex.app.widgets.ExtAlertDialog;
import melnodex.app.widgets.ListViewExt;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录
 */

public class ContactsFragment extends Fragment implements AdapterView.OnItemClickListener,
View.OnClickListener {

    private ListViewExt lv;
   
    private View contacts_import;
    private View contacts_tags;
    private ImageView contacts_add;

    private CustomerLetterAdpter adapter;

    /**
     * Loading dialog. It is kept across resumes after a failed load and set to null after a
     * successful one, so the next resume creates a fresh one.
     */
    private Dialog dlg;

    /**
     * 1-based page to request next. onResume resets it and onLoadListener increments it.
     */
    private int page = 1;
    private List<CustomerBean> customers;
    private final String TAG = "ContactsFragment";
    private View searchBt;
    private View parent;

    public ContactsFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.contacts_fragment_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initUi(view);
    }

    /**
     * initUi runs in onViewCreated, before this method, so customers and adapter already exist
     * here.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (dlg == null) {
            dlg = ExtAlertDialog.creatRequestDialog(getActivity(), "正在加载数据...");
        }
        dlg.show();
        page = 1;
        customers.clear();
        adapter.notifyDataSetChanged();
        
        initData();
    }
    
    private void initUi(View view) {
        parent = view.findViewById(R.id.parent);
        lv = (ListViewExt) view.findViewById(R.id.contacts_lv);
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.contacts_head, null);
        // The header is added before setAdapter, since older ListView versions reject
        // addHeaderView once an adapter is set. It also shifts item positions by one, which
        // onItemClick allows for.
        lv.addHeaderView(v);
        contacts_import = v.findViewById(R.id.contacts_import);
        contacts_import.setOnClickListener(this);
        contacts_tags = v.findViewById(R.id.contacts_tags);
        contacts_tags.setOnClickListener(this);

        customers = new ArrayList<CustomerBean>();
        adapter = new CustomerLetterAdpter(getActivity(), customers);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(this);
        lv.setOnLoadListener(onLoadListener);

        searchBt = v.findViewById(R.id.search_btn);
        contacts_add = (ImageView) view.findViewById(R.id.contacts_add);
        contacts_add.setOnClickListener(this);
        // Touching the background moves focus to the root view, taking it from any focused child.
        // Returning false lets the touch continue to normal handling.
        parent.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                parent.setFocusable(true);
                parent.setFocusableInTouchMode(true);
                parent.requestFocus();
                return false;
            }
        });
        searchBt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), SearchCustomerAct.class);
                startActivity(i);
            }
        });
    }

    private void initData() {
        // Only page differs between calls; the other arguments, including "short_pinyin", are
        // fixed.
        NetworkInterfaceUtils.getCustomerByOptions("", "", "short_pinyin", "0", page, new GetAllCusHandler());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the header added in initUi, whose item is not a CustomerBean, so taps on
        // it are ignored.
        Object item = parent.getItemAtPosition(position);
        if (!(item instanceof CustomerBean)) {
            return;
        }
        CustomerBean customer = (CustomerBean) item;
        // Shared selection that the customer info fragments read back, as BeyondInfoFragment and
        // CommentInfoFragment do.
        AppContext.curCustomer = customer;
        Intent intent = new Intent(getActivity(), CustomerInfoAct.class);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.contacts_add: {
                Intent intent = new Intent(getActivity(), NewCustomerAct.class);
                startActivity(intent);
                break;
            }
            case R.id.contacts_import: {
                Intent importIntent = new Intent(getActivity(), CustomerAddFromBook.class);
                getActivity().startActivity(importIntent);
                break;
            }
            case R.id.contacts_tags: {
                Intent tagsIntent = new Intent(getActivity(), TagsAct.class);
                getActivity().startActivity(tagsIntent);
                break;
            }
            default:
                break;
        }
    }
    
    /**
     * Called by ListViewExt to load more. It advances page and fetches, and GetAllCusHandler
     * appends the result.
     */
    private ListViewExt.OnLoadListener onLoadListener=new ListViewExt.OnLoadListener(){

        @Override
        public void onLoad() {
            page++;
            initData();
        }
    };

    private class GetAllCusHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Dismissal and onLoadComplete happen for every result code, so a failed request does
            // not leave the list stuck in its loading state.
            if (dlg != null && dlg.isShowing()) {
                dlg.dismiss();
            }
            lv.onLoadComplete();
            switch (msg.what) {
                case 200: {
                    // Only a successful load drops the dialog reference, so onResume will build a
                    // new dialog next time.
                    if (dlg != null) {
                        dlg.dismiss();
                        dlg = null;
                    }
                    String str = (String) msg.obj;
                    str = JsonHelper.getJsonStrByName(str, "list");
                    List<CustomerBean> temp = JsonHelper.jsonToList(str, CustomerBean.class);
                    // Pages accumulate here until onResume clears the list, so page 1 after a
                    // resume starts from an empty list.
                    customers.addAll(temp);
                    adapter.notifyDataSetChanged();
                }
                    break;
                default:
                    break;
            }
        }
    }
}
