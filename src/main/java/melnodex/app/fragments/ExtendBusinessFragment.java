/*
 * Lists extend-business entries that are fetched page by page from the server, and lets the user
 * open, re-mark or delete them. onResume resets page to 1, clears infos, shows the loading dialog
 * and requests the first page. The list's load-more callback increments page and requests again,
 * and handleResult appends each parsed page to infos, the list the adapter reads. Tapping an entry
 * or choosing a long-press action sets AppContext.curCustomer before starting another activity,
 * and a successful mark or delete calls onResume again to reload from page 1.
 */
package melnodex.app.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ImageView;
import android.widget.Toast;

import melnodex.app.AppContext;
import melnodex.app.R;
import melnodex.app.activities.CustomerInfoAct;
import melnodex.app.activities.CustomerNotesAct;
import melnodex.app.activities.NewCustomerAct;
import melnodex.app.activities.SearchExtendsAct;
import melnodex.app.adapter.ExtendBusinessAdapter;
import melnodex.app.adapter.ExtendBusinessAdapter.StatusClickListener;
import melnodex.app.bean.CustomerBean;
import melnodex.app.bean.ExtendBusinessBean;
import melnodex.app.utils.JsonHelper;
import melnodex.app.utils.NetworkInterfaceUtils;
import melnodex.app.utils.NetworkInterfaceUtils.NetRequestCallback;
import melnodex.app.utils.PopwindowUtil;
import melnodex.app.widgets.ExtAlertDialog;
import melnodex.app.widgets.ExtAlertDialog.IExtDlgClick;
import melnodex.app.widgets.ListViewExt;
import melnodex.app.widgets.ListViewExt.OnLoadListener;
import melnodex.app.widgets.MarkUpDialog;
import melnodex.app.widgets.MarkUpDialog.OnMarkCompleteListener;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ExtendBusinessFragment extends Fragment implements OnItemClickListener,
                                                        StatusClickListener, OnItemLongClickListener, OnClickListener {
    private final String TAG = "ExtendBusinessFragment";
    /**
     * Sent with every page request. Nothing in this class changes it from the empty string.
     */
    private String keywords = "";
    private ImageView contacts_add;
    private View parent;
    private ListViewExt lv;
    private List<ExtendBusinessBean> infos;
    private ExtendBusinessAdapter adapter;
    /**
     * Page number of the most recent request, starting at 1. onResume and a successful delete
     * reset it to 1, and only the load-more listener advances it.
     */
    private int page = 1;
    private View searchBt;
    /**
     * Loading dialog created in initUi and shown by onResume. The response handler in initData
     * dismisses it if it is still showing.
     */
    private Dialog dlg;
    
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.extend_business_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initUi(view);
    }

    private void initUi(View view) {
        this.contacts_add = (ImageView) view.findViewById(R.id.contacts_add);
        contacts_add.setOnClickListener(this);

        parent = view.findViewById(R.id.parent);
        // Any touch on the background moves focus to the parent view. Returning false lets the
        // touch go on to be handled as usual.
        parent.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                parent.setFocusable(true);
                parent.setFocusableInTouchMode(true);
                parent.requestFocus();
                return false;
            }
        });

        lv = (ListViewExt) view.findViewById(R.id.extend_business_lv);
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.search_btn, null);
        // The header goes in before setAdapter, so the search button is list position 0 and each
        // data row sits one position after its index in infos.
        lv.addHeaderView(v);
        searchBt = v.findViewById(R.id.search_btn);

        // Shared with the adapter. It is cleared in onResume and grown in handleResult, and this
        // is the only place it is assigned.
        infos = new LinkedList<ExtendBusinessBean>();
        adapter = new ExtendBusinessAdapter(getActivity(), infos, this);
        lv.setAdapter(adapter);
        lv.setOnLoadListener(onLoadListener);
        lv.setOnItemClickListener(this);

        lv.setOnItemLongClickListener(this);
        dlg = ExtAlertDialog.creatRequestDialog(getActivity(), "正在加载数据...");

        searchBt.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), SearchExtendsAct.class);
                startActivity(i);
            }
        });
    }

    private OnLoadListener onLoadListener = new OnLoadListener() {

        @Override
        public void onLoad() {
            // Each load-more request fetches the next page, and handleResult appends it to the
            // end of infos.
            page = page + 1;
            initData();
        }
    };

    // 请求数据
    private void initData() {
        // The Handler is created here on the calling thread, so the response is handled on that
        // thread. It closes the loading dialog before parsing.
        NetworkInterfaceUtils.getCustomerLastStatus(page, keywords, new Handler() {
            public void handleMessage(Message msg) {
                if (dlg != null && dlg.isShowing())
                    dlg.dismiss();
                handleResult(msg);
            };
        });
    }

    /**
     * A msg.what of 200 means success: the "list" field of the JSON body is parsed into beans and
     * appended. Any other code shows a failure toast. lv.onLoadComplete is called after both
     * success and failure.
     */
    protected void handleResult(Message msg) {
        String result = (String) msg.obj;
        Log.w(TAG, result);
        if (msg.what == 200) {
            String list = JsonHelper.getJsonStrByName(result, "list");
            List<ExtendBusinessBean> temp = JsonHelper.jsonToList(list, ExtendBusinessBean.class);
            if (temp != null) {
                // Each page is appended, so a later page ends up below the earlier
                // ones. A null parse result adds nothing.
                infos.addAll(temp);
            }

            adapter.notifyDataSetChanged();
        } else {
            Toast.makeText(getActivity(), "获取数据失败", 0).show();
        }
        lv.onLoadComplete();
    }

    @Override
    public void onItemClick(AdapterView<?> parent,
                            View view,
                            int position,
                            long id) {
        // The search header has no data item, so a tap on it yields null and is ignored.
        ExtendBusinessBean bean = (ExtendBusinessBean) parent.getItemAtPosition(position);
        if (bean == null) {
            return;
        }
        // Only id, name and status are copied from the entry. All other fields of this new
        // customer bean stay unset.
        CustomerBean c = new CustomerBean();
        c.setId(String.valueOf(bean.getId()));
        c.setName(bean.getName());
        c.setStatus(String.valueOf(bean.getStatus()));
        AppContext.curCustomer = c;
        Intent intent = new Intent(getActivity(), CustomerNotesAct.class);
        intent.putExtra("fromExtend", true);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the selected customer and reloads from page 1 each time the fragment resumes,
        // including on return from any activity started here.
        AppContext.curCustomer = null;
        page = 1;
        infos.clear();
        adapter.notifyDataSetChanged();
        dlg.show();
        initData();
    }

    @Override
    public void statusClick(final int pos) {
        // pos is used directly as an index into infos, so it must be a data index and not a list
        // position that counts the header.
        String name = infos.get(pos).getName();
        int customerid = infos.get(pos).getId();
        int status = infos.get(pos).getStatus();
        MarkUpDialog markDlg = new MarkUpDialog(getActivity());
        markDlg.show();
        markDlg.setData(name, customerid, status);
        markDlg.setOnMarkCompleteListener(completeListener);
    }

    private OnMarkCompleteListener completeListener = new OnMarkCompleteListener() {

        @Override
        public void onMarkComplete(boolean result) {
            if (result) {
                // A successful mark reloads the whole list through onResume, which drops any pages
                // loaded beyond the first.
                onResume();
            }
        }
    };

    @Override
    public boolean onItemLongClick(AdapterView<?> parent,
                                   View view,
                                   int position,
                                   long id) {
        // indexOf maps the header-shifted list position back to the entry's index in infos, so
        // list position 3 becomes infos index 2. deleteInfo needs that index.
        final int index = infos.indexOf(parent.getItemAtPosition(position));
        final ExtendBusinessBean e = (ExtendBusinessBean) parent.getItemAtPosition(position);
        if (e == null) {
            return false;
        }

        List<String> item = new ArrayList<String>();
        item.add("置顶");
        item.add("查看联系人");
        item.add("从列表删除");
        PopwindowUtil.showSuspensionPop(getActivity(), view, view, item,
                new PopwindowUtil.setOnPopItemClickListener() {

                    @Override
                    public void onClick(int position) {
                        // Choice 1 only shows a toast. Choice 2 opens the details screen for the
                        // entry's embedded customer. Choice 3 asks for confirmation and deletes
                        // only when the dialog reports 1.
                        if (position == 1) {
                            Toast.makeText(getActivity(), "敬请期待", 0).show();
                        } else if (position == 2) {
                            CustomerBean c = e.getCustomer();
                            AppContext.curCustomer = c;
                            Intent i = new Intent(getActivity(), CustomerInfoAct.class);
                            startActivity(i);
                        } else if (position == 3) {
                            ExtAlertDialog.showSureDlg(getActivity(), R.string.tip, R.string.delete_info,
                                    new IExtDlgClick() {

                                        @Override
                                        public void Oclick(int result) {
                                            if (result == 1) {
                                                deleteInfo(index);
                                            }
                                        }
                                    });
                        }
                    }
                });
        // Returning true consumes the long press, so a normal item click is not also delivered.
        return true;
    }

    /**
     * Handles delete responses, which arrive with what set to 1. A JSON success field of 1 reloads
     * from page 1 through onResume. Any other value shows the server's msg text in a toast.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 1) {
                int status = JsonHelper.getIntByName((String) msg.obj, "success");
                if (status == 1) {
                    page = 1;
                    onResume();
                } else {
                    String str = JsonHelper.getJsonStrByName((String) msg.obj, "msg");
                    Toast.makeText(getActivity(), str, 0).show();
                }
            }
        };
    };

    protected void deleteInfo(final int index) {
        // The customer id is read from the entry's embedded customer when the delete is confirmed,
        // so index must still point at the same entry at that moment.
        String customerid = infos.get(index).getCustomer().getId();
        
        NetworkInterfaceUtils.removeCustomerPB(customerid, new NetRequestCallback() {
            
            @Override
            public void onCallback(String result) {
                // The callback does not touch views itself. It forwards the raw result through
                // mHandler, so the reaction runs on the handler's thread.
                Message msg = Message.obtain();
                msg.what = 1;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The plus button opens the new-customer screen.
            case R.id.contacts_add:
                Intent intent = new Intent(getActivity(), NewCustomerAct.class);
                startActivity(intent);
                break;

            default:
                break;
        }

    }

}
