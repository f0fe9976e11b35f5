/*
 * Shows the purchased policies of AppContext.curCustomer as a list summarised per family member,
 * and lets the user add, share or open them. onViewCreated wires an adapter over datas and calls
 * initData, which clears the list and requests that customer's reports. getBoughtReportHandler
 * turns the response into one BoughtPandectBean per entry. notifyChange reruns that load only once
 * isViewCreated is set. Sharing packs the same rows into a delimited string, Base64-encodes it and
 * sends it as a query parameter of a share link.
 */
package melnodex.app.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import melnodex.app.AppContext;
import melnodex.app.R;
import melnodex.app.activities.BoughtAddAct;
import melnodex.app.activities.BoughtHelpAct;
import melnodex.app.activities.PolicyListAct;
import melnodex.app.adapter.BoughtPandectAdapter;
import melnodex.app.bean.BoughtBean2;
import melnodex.app.bean.BoughtPandectBean;
import melnodex.app.bean.CustomerBean;
import melnodex.app.utils.JsonHelper;
import melnodex.app.utils.NetworkInterfaceUtils;
import melnodex.app.utils.ShareUtils;
import melnodex.app.widgets.ExtAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 保险信息界面
 */
public class BeyondInfoFragment extends CusInfoBaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    /**
     * The adapter holds this exact instance, so each load clears and refills it. It is assigned
     * only in onViewCreated.
     */
    private List<BoughtPandectBean> datas;
    /**
     * Raw server entries from the last successful load.
     */
    private List<BoughtBean2> boughts;

    private BoughtPandectAdapter adapter;
    private Button btn_add_bought;

    private ImageButton ib_forward;
    private ImageButton ib_help;
    private TextView hint;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * listView and isViewCreated come from the base class. isViewCreated is set only after datas
     * and adapter exist, because notifyChange goes on to use both.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        hint = (TextView) view.findViewById(R.id.customer_bought_tv);
        hint.setText("您未有任何保单");

        datas = new ArrayList<BoughtPandectBean>();
        adapter = new BoughtPandectAdapter(getActivity(), datas);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        isViewCreated = true;
        initData();
    }

    /**
     * Shows the bought section and its header, then looks up the three buttons inside
     * layout_bought. listen() must come after these lookups, or it would call setOnClickListener
     * on null.
     */
    @Override
    public void showBoughtLayout(View layout_bought) {
        layout_bought.setVisibility(View.VISIBLE);
        bought_list_headview.setVisibility(View.VISIBLE);
        btn_add_bought = (Button) layout_bought.findViewById(R.id.btn_add_bought);
        ib_forward = (ImageButton) layout_bought.findViewById(R.id.ib_forward);
        ib_help = (ImageButton) layout_bought.findViewById(R.id.ib_help);

        listen();
    }

    private void listen() {
        btn_add_bought.setOnClickListener(this);
        ib_forward.setOnClickListener(this);
        ib_help.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add_bought:
                startActivity(BoughtAddAct.class);
                break;
            case R.id.ib_forward:
                shareBouht();
                break;
            case R.id.ib_help:
                startActivity(BoughtHelpAct.class);
                break;
            default:
                break;
        }
    }
    
    /**
     * Builds the payload "customerId,customerName" followed by "$$member,coverage,count" for each
     * row, stripping the "/7" suffix added on load so only the count remains. Example: customer 12
     * named N with one row (self, 500000, "3/7") gives "12,N$$self,500000,3". With no rows it
     * shows the add-policy prompt instead.
     */
    private void shareBouht() {
        if (datas.size()!=0) {
            CustomerBean customer=AppContext.curCustomer;
            String customerName=customer.getName();
            String iconUrl="http://www.share-host.example/wx/dodo_logo2_20150403.png";
            StringBuilder sb = new StringBuilder();
            // 先写入客户id
            sb.append(customer.getId() + ",");
            //再写入客户名称
            sb.append(customerName);
            for (int i = 0; i < datas.size(); i++) {
                BoughtPandectBean bpb = datas.get(i);
                sb.append("$$");// 不同人用$$分割
                // 写入：谁，保额，保单数
                sb.append(bpb.familyMember + "," + bpb.memberCoverage + ","
                        + bpb.policyCount.replace("/7", ""));
            }
            String boughtInfo = sb.toString();
            // Base64 output can contain '+', '/' and '=', which is why getBase64 also URI-encodes
            // it before it goes into the query string.
            String base64 = getBase64(boughtInfo);
            String bouhtUrl="http://pro.share-host.example:7001/melnodex-policy/policylist.html?boughtInfo="+base64;
            ShareUtils.shareBought(getActivity(), bouhtUrl, iconUrl, "保单分享",customerName);
        } else {

            showTipDialog();

        }
    }
    
    /**
     * 提示对话框（没投保显示）
     */
    private void showTipDialog() {
        // Only item 1 from the dialog callback opens the add screen; any other value does nothing
        // here.
        ExtAlertDialog.showSureDlg(getActivity(), "", "亲，你还没有添加任何保单怎么分享呢？赶快添加保单吧!",
                "现在添加", new ExtAlertDialog.IExtDlgClick() {
                    @Override
                    public void Oclick(int item) {
                        if (item == 1) {
                            startActivity(BoughtAddAct.class);
                        }
                    }
                });
    }
    
    /**
     * Encodes the platform-default bytes of boughtInfo as single-line Base64 (NO_WRAP adds no line
     * breaks). It then escapes the result with Uri.encode so it can sit inside a URL.
     */
    private  String getBase64(String boughtInfo){
        if("".equals(boughtInfo)){
            boughtInfo = null;
        }
        return Uri.encode(new String(Base64.encode(boughtInfo.getBytes(), Base64.NO_WRAP)));
        
    }

    @Override
    public void onResume() {
        super.onResume();
        // Visibility follows datas at resume time. The load handler can only hide the hint, never
        // show it, so an empty result leaves whatever state this set.
        if (datas.size() == 0) {
            hint.setVisibility(View.VISIBLE);
        } else {
            hint.setVisibility(View.GONE);
        }
    }

    /**
     * Empties the list on screen before the request, so a previous customer's rows do not stay
     * visible while the new reply is pending.
     */
    private void initData() {
        datas.clear();
        adapter.notifyDataSetChanged();
        getBought(AppContext.curCustomer.getId());
    }

    /**
     * A no-argument Handler binds to the Looper of the thread that constructs the fragment, so
     * handleMessage runs there and may touch views. Only what == 200 is handled; other codes leave
     * the list as initData cleared it.
     */
    private Handler getBoughtReportHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 200: {
                    String str = (String) msg.obj;
                    // Takes the "list" member of the response JSON and maps each BoughtBean2 to
                    // one summary row.
                    String list = JsonHelper.getJsonStrByName(str, "list");
                    boughts = JsonHelper.jsonToList(list, BoughtBean2.class);
                    datas.clear();
                    if (boughts.size() > 0) {
                        hint.setVisibility(View.GONE);
                    }
                    for (int i = 0; i < boughts.size(); i++) {
                        BoughtBean2 cb = boughts.get(i);
                        BoughtPandectBean bean = new BoughtPandectBean();
                        bean.familyMember = cb.getWho();
                        bean.memberCoverage = cb.getPc_prices();
                        // 获取保单数量
                        String type = cb.getBought_type();
                        // policyCount becomes the first character of bought_type plus "/7", so
                        // "3ab" gives "3/7". A null or empty type leaves policyCount unset.
                        if (!TextUtils.isEmpty(type)) {
                            bean.policyCount = type.substring(0, 1) + "/7";
                        }
                        datas.add(bean);
                    }
                    adapter.notifyDataSetChanged();
                    break;
                }

                default:
                    break;
            }
        }
    };

    private void getBought(String customerId) {
        NetworkInterfaceUtils.getBoughtReportByCusId(customerId, getBoughtReportHandler);
    }

    @Override
    public void notifyChange() {
        if (isViewCreated)
            initData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        BoughtPandectBean bpb = (BoughtPandectBean) parent.getItemAtPosition(position);
        String who = bpb.familyMember;
        Intent intent = new Intent(getActivity(), PolicyListAct.class);
        intent.putExtra("who", who);
        startActivity(intent);
    }
}
