/*
 * Shows the plans of one chosen company in a list, with a grid for switching companies,
 * pull-to-refresh and an unread-count badge. Loading runs as a chain of Handler callbacks.
 * onViewCreated requests companies into companyCallBack, which marks the company at the saved
 * "select_pos" and posts COMPANY_NAME to mHandler. mHandler then requests that company's plans
 * into plansCallBack, which fills mPlanList and posts COMPANY_CONTENT so that mHandler builds the
 * adapters and listeners. Later plan reloads from a grid pick, onResume or a swipe go straight to
 * plansCallBack, and all these paths share "select_pos", mCompanyList, mPlanList and the single
 * loading dialog dlg.
 */
package melnodex.app.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import melnodex.app.R;
import melnodex.app.activities.CompanyAddAct;
import melnodex.app.activities.PlanAlertAct;
import melnodex.app.activities.PlanCreateAct;
import melnodex.app.bean.CompanyBean;
import melnodex.app.bean.PlanContextBean;
import melnodex.app.utils.JsonHelper;
import melnodex.app.utils.NetworkInterfaceUtils;
import melnodex.app.utils.SharedPreferenceUtils;
import melnodex.app.widgets.ExtAlertDialog;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * 方案fragment类
 *
 */
public class PlanFragment extends Fragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Backing list for listviewAdapter. plansCallBack replaces its contents in place, so the
     * adapter keeps reading the same list object.
     */
    private ArrayList<PlanContextBean> mPlanList = new ArrayList<PlanContextBean>();
    private ListView planListView;
    private TextView alertNumber;
    private TextView companyNameTv;
    //更多公司
    private ImageButton moreCompanyBtn;
    /**
     * Both adapters stay null until initData runs on the first COMPANY_CONTENT message. They read
     * mPlanList and mCompanyList directly each time a row is drawn.
     */
    private BaseAdapter listviewAdapter;
    private BaseAdapter gridviewAdapter;
    //新提醒
    private ImageButton planAlert;
    /**
     * The one loading dialog. Each callback dismisses it and sets it to null, which lets onResume
     * tell whether a dialog is already being tracked.
     */
    private Dialog dlg = null;
    private final String TAG = "PlanFragment";
    /**
     * Message codes handled by mHandler. COMPANY_NAME carries the company name in obj and its list
     * index in arg1, and COMPANY_CONTENT carries the unread count in arg1.
     */
    public static final int COMPANY_NAME = 1;
    public static final int COMPANY_CONTENT = 2;
    public static final int REFRESH_CONTENT = 3;
    public static final int ALERT_NUMBER = 4;

    /**
     * Filled by companyCallBack and null until the first company response arrives, so onResume
     * skips reloading before then. Each entry's isSelected flag drives the grid highlight.
     */
    private ArrayList<CompanyBean> mCompanyList;
    //点击更多公司的标识
    private boolean isChecked;
    private GridView planGridView;
    private LinearLayout ll_more_company;
    private LinearLayout ll_grid_add_company;
    private SwipeRefreshLayout swipe_container;
    private TextView tv_add_more_company;
    private DisplayImageOptions options;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.plan_fragment_layout, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //防止多次加载
        mPlanList.clear();
        initView(view);
        // The dialog cannot be cancelled, so it stays up until companyCallBack or plansCallBack
        // dismisses it.
        dlg = ExtAlertDialog.creatRequestDialog(getActivity(), "正在加载数据...");
        dlg.setCancelable(false);
        dlg.show();
        NetworkInterfaceUtils.getCompanys(companyCallBack);
    }

    /**
     * Wires all click, item-click, refresh and scroll listeners. It runs again on every
     * COMPANY_CONTENT message, and because each set call replaces the previous listener, listeners
     * are not stacked.
     */
    private void init() {

        ll_more_company.setOnClickListener(this);
        planAlert.setOnClickListener(this);
        swipe_container.setOnRefreshListener(this);
        // Pull-to-refresh starts disabled and is turned on by the scroll listener only while the
        // list is at its top.
        swipe_container.setEnabled(false);
        planGridView.setVerticalSpacing(24);
        planGridView.setOnItemClickListener(this);
        planListView.setOnItemClickListener(this);

        //滚动到顶部时可以刷新
        planListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // firstVisibleItem 0 means the first row is at least partly on screen. For
                // example, after scrolling so that row 3 is first, swiping is disabled and a
                // downward drag scrolls the list instead of starting a reload.
                if(firstVisibleItem ==0){
                    swipe_container.setEnabled(true);
                }else{
                    swipe_container.setEnabled(false);
                }
            }
        });
        tv_add_more_company.setOnClickListener(this);
    }

    /**
     * findViewById.
     */
    private void initView(View v) {
        ll_more_company = (LinearLayout) v.findViewById(R.id.ll_more_company);
        moreCompanyBtn = (ImageButton) v.findViewById(R.id.more_company_imgbtn);
        companyNameTv = (TextView) v.findViewById(R.id.company_name_text);
        planAlert = (ImageButton) v.findViewById(R.id.new_request_alert);
        alertNumber = (TextView) v.findViewById(R.id.count);
        planListView = (ListView) v.findViewById(R.id.plan_listview);
        planGridView = (GridView) v.findViewById(R.id.plan_companys_name);
        swipe_container = (SwipeRefreshLayout) v.findViewById(R.id.swipe_container);
        ll_grid_add_company = (LinearLayout)v.findViewById(R.id.ll_grid_add_company);
        tv_add_more_company = (TextView)v.findViewById(R.id.tv_add_more_company);
    }

    /**
     * init data.
     */
    private void initData() {
        swipe_container.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
        // isChecked is true while the company grid is hidden, meaning the next tap on
        // ll_more_company opens it. Deriving it from visibility keeps the flag correct when this
        // runs again while the grid is open.
        isChecked = ll_grid_add_company.getVisibility() != View.VISIBLE;
        listviewAdapter = new BaseAdapter() {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A new row is inflated on every call and convertView is ignored, so each row's
                // two tag views start from the layout's default visibility.
                Holder mHolder = new Holder();

                View view = LayoutInflater.from(getActivity()).inflate(R.layout.plan_listview_item,
                        null);
                mHolder.name = (TextView) view.findViewById(R.id.tv_plan_name);
                mHolder.short_des = (TextView) view.findViewById(R.id.tv_plan_short_des);
                mHolder.picture = (ImageView) view.findViewById(R.id.plan_history_img);
                mHolder.isHot = (TextView) view.findViewById(R.id.plan_hot);
                mHolder.isNow = (TextView) view.findViewById(R.id.plan_now);
                PlanContextBean plan = mPlanList.get(position);
                // Resolving an absolute path against domain keeps the scheme and host of domain
                // but replaces its path. The plan's image value is then appended as the image
                // query value.
                String url = URI.create(NetworkInterfaceUtils.domain).resolve("/oss_php_sdk/test.php?image=") + plan.image;
                Log.i("123", "url:" + url);
                System.setProperty("jsse.enableSNIExtension", "false");
                //设置图片
                ImageLoader.getInstance().displayImage(url, mHolder.picture, options, null);
                mHolder.name.setText(plan.name);
                mHolder.short_des.setText(plan.short_des);
                // Tags come from sale_info. If it contains both words, both tags show; only 热销
                // shows the hot tag; only 新 relabels the hot tag as 新 with the new-tag background
                // and hides the second tag; neither word hides both tags.
                if (plan.sale_info.contains("热销") && plan.sale_info.contains("新")) {
                    mHolder.isHot.setVisibility(View.VISIBLE);
                    mHolder.isNow.setVisibility(View.VISIBLE);
                } else if (plan.sale_info.contains("热销") && !plan.sale_info.contains("新")) {
                    mHolder.isHot.setVisibility(View.VISIBLE);
                    mHolder.isNow.setVisibility(View.GONE);
                } else if (!plan.sale_info.contains("热销") && plan.sale_info.contains("新")) {
                    mHolder.isHot.setText("新");
                    mHolder.isHot.setBackgroundResource(R.drawable.btn_now_shape);
                    mHolder.isNow.setVisibility(View.GONE);
                } else {
                    //都不是
                    mHolder.isHot.setVisibility(View.GONE);
                    mHolder.isNow.setVisibility(View.GONE);
                }
                return view;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public Object getItem(int position) {
                return mPlanList.get(position);
            }

            @Override
            public int getCount() {
                return mPlanList.size();
            }
        };


        //填充gridview
        gridviewAdapter = new BaseAdapter() {
            // Holds the TextView of the row being bound. convertView caches the same view in its
            // tag, so recycled rows skip findViewById.
            private TextView tv;

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if(convertView == null){
                    convertView = LayoutInflater.from(getActivity()).inflate(R.layout.plan_companys_name,null);
                    tv = (TextView)convertView.findViewById(R.id.tv_company_name);
                    convertView.setTag(tv);
                }else{
                    tv = (TextView)convertView.getTag();
                }
                tv.setText(mCompanyList.get(position).name);
                // Both the selected state and the text colour follow isSelected: white for the
                // chosen company and gray for the rest.
                tv.setSelected(mCompanyList.get(position).isSelected);
                if(mCompanyList.get(position).isSelected){
                    tv.setTextColor(Color.WHITE);
                }else{
                    tv.setTextColor(Color.GRAY);
                }
                return convertView;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public Object getItem(int position) {
                return mCompanyList.get(position);
            }

            @Override
            public int getCount() {
                return mCompanyList.size();
            }
        };


    }

    @Override
    public void onClick(View v) {
        Intent planAlertIntent;
        switch (v.getId()) {
            case R.id.new_request_alert:
                planAlertIntent = new Intent(getActivity(), PlanAlertAct.class);
                startActivity(planAlertIntent);
                break;
            case R.id.ll_more_company:
                // Toggle. When isChecked is true, the grid replaces the list and is redrawn to
                // show the current selection; otherwise the grid closes and the list comes back.
                if (isChecked) {
                    moreCompanyBtn.setSelected(true);
                    isChecked = false;
                    ll_grid_add_company.setVisibility(View.VISIBLE);
                    planListView.setVisibility(View.GONE);
                    gridviewAdapter.notifyDataSetChanged();
                } else {
                    moreCompanyBtn.setSelected(false);
                    isChecked = true;
                    ll_grid_add_company.setVisibility(View.GONE);
                    planListView.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.tv_add_more_company:
                Intent intent = new Intent(getActivity(),CompanyAddAct.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Row views for listviewAdapter. It is filled for each row but not stored as a tag, since each
     * row is inflated fresh.
     */
    public class Holder {
        TextView name;
        TextView short_des;
        TextView isHot;
        TextView isNow;
        ImageView picture;
    }

    /**
     * Second stage of each load: it takes the results handed over by the callbacks and updates the
     * views.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case COMPANY_NAME:
                    companyNameTv.setText((String) msg.obj);
                    // arg1 picks whose plans load: companyCallBack sets it to the saved "select_pos".
                    NetworkInterfaceUtils.getPlans(mCompanyList.get(msg.arg1).id + "", plansCallBack);
                    break;
                case COMPANY_CONTENT:
                    int readCount = msg.arg1;
                    // Runs on every successful plan load. It rebuilds both adapters, syncs
                    // isChecked with the grid's visibility and re-registers every listener, so
                    // adapters exist before setAdapter below.
                    initData();
                    init();
                    planGridView.setAdapter(gridviewAdapter);
                    planListView.setAdapter(listviewAdapter);
                    // arg1 is the parsed readCount. Zero or less hides the badge, while 3, for
                    // example, shows "3".
                    if (readCount <= 0) {
                        alertNumber.setVisibility(View.GONE);
                    } else {
                        alertNumber.setText(String.valueOf(readCount));
                        alertNumber.setVisibility(View.VISIBLE);
                    }
                    break;
                case REFRESH_CONTENT:
                    // Ends the spinner and redraws the plan list from mPlanList as it stands,
                    // without a network call.
                    swipe_container.setRefreshing(false);
                    listviewAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * companys call back.
     */
    private Handler companyCallBack = new Handler() {
        // Receives the company response, with the status in msg.what and the raw JSON text in obj.
        // Only a 200 status with a non-empty "companys" value continues the chain; in every other
        // case the handler only closes the dialog.
        public void handleMessage(Message msg) {
            if (dlg != null) {
                dlg.dismiss();
                dlg = null;
            }

            String jsonStr = (String) msg.obj;
            Log.d(TAG, jsonStr);

            switch (msg.what) {
                case 200:
                    String companysStr = JsonHelper.getJsonStrByName(jsonStr, "companys");
                    if (!TextUtils.isEmpty(companysStr)) {
                        mCompanyList = JsonHelper.jsonToList(companysStr, CompanyBean.class);
                        // sel_pos is the company index saved by an earlier grid pick. It indexes
                        // mCompanyList directly, so it must lie within the newly loaded list.
                        int sel_pos = SharedPreferenceUtils.getSharedPreferenceIntValue("select_pos");
                        //gridview 的默认选择
                        if(mCompanyList!=null && mCompanyList.size()>0){
                            mCompanyList.get(sel_pos).isSelected = true;
                        }
                        //界面提示
                        Message companyName = new Message();
                        // COMPANY_NAME hands the name and index to mHandler, which then loads that
                        // company's plans.
                        companyName.what = COMPANY_NAME;
                        companyName.obj = mCompanyList.get(sel_pos).name;
                        companyName.arg1 = sel_pos;
                        mHandler.sendMessage(companyName);
                    }

                    break;
                default:
                    break;
            }
        }
    };

    /**
     * plans call back.
     */
    private Handler plansCallBack = new Handler() {
        // Receives every plan response, whether from the first load, a grid pick, onResume or a
        // swipe, so it stops the refresh spinner and closes the dialog before parsing.
        public void handleMessage(Message msg) {
            swipe_container.setRefreshing(false);
            if (dlg != null) {
                dlg.dismiss();
                dlg = null;
            }

            String jsonStr = (String) msg.obj;
            Log.d(TAG, jsonStr);

            switch (msg.what) {
                case 200:
                    String plansStr = JsonHelper.getJsonStrByName(jsonStr, "list");
                    // readCount is parsed from every 200 response but only reaches the badge when
                    // a non-empty list goes on to COMPANY_CONTENT.
                    int readCount = JsonHelper.getIntByName(jsonStr, "readCount");
                    if (!TextUtils.isEmpty(plansStr)) {
                        List<PlanContextBean> temp = JsonHelper.jsonToList(plansStr,
                                PlanContextBean.class);
                        // Clearing and then adding keeps the same list instance that
                        // listviewAdapter reads.
                        mPlanList.clear();
                        mPlanList.addAll(temp);
                        Message planContent = new Message();
                        planContent.what = COMPANY_CONTENT;
                        planContent.arg1 = readCount;
                        mHandler.sendMessage(planContent);
                    }

                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Both the company grid and the plan list report taps here; the parent's id tells which one
     * was tapped.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent planCreateIntent;
        switch (parent.getId()) {
            case R.id.plan_companys_name:
                companyNameTv.setText(mCompanyList.get(position).name);
                moreCompanyBtn.setSelected(false);
                isChecked = true;
                planListView.setVisibility(View.VISIBLE);
                ll_grid_add_company.setVisibility(View.GONE);
                //gridview刷新
                for(int i=0;i<mCompanyList.size();i++){
                    mCompanyList.get(i).isSelected = false;
                }
                mCompanyList.get(position).isSelected = true;
                SharedPreferenceUtils.setSharedPreferenceValue("select_pos", position);
                gridviewAdapter.notifyDataSetChanged();
                Log.i("11", "位置:" + position);
                // Closes any dialog still showing before the reference is replaced, so the old
                // dialog is not left on screen.
                if (dlg != null && dlg.isShowing()) {
                    dlg.dismiss();
                }
                dlg = ExtAlertDialog.creatRequestDialog(getActivity(), "正在加载数据");

                dlg.show();
                NetworkInterfaceUtils.getPlans(mCompanyList.get(position).id + "", plansCallBack);
                break;

            case R.id.plan_listview:
                // Passes the plan's name and ids as strings. The image URL goes through
                // preferences under "ImageUrl" instead and is built the same way as in the list
                // rows.
                planCreateIntent  = new Intent(getActivity(), PlanCreateAct.class);
                planCreateIntent.putExtra("plan_name", mPlanList.get(position).name);
                planCreateIntent.putExtra("pro_id", mPlanList.get(position).id + "");
                planCreateIntent.putExtra("company_id",mPlanList.get(position).company_id + "");
                SharedPreferenceUtils.setSharedPreferenceValue("ImageUrl",URI.create(NetworkInterfaceUtils.domain).resolve("/oss_php_sdk/test.php?image=")+mPlanList.get(position).image);
                startActivity(planCreateIntent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        //存储配置信息  开启消息队列
        ImageLoaderConfiguration configuration = ImageLoaderConfiguration.createDefault(activity);
        ImageLoader.getInstance().init(configuration);

        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.default_icon)
                .showImageOnFail(R.drawable.user_default_head2x)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .displayer(new RoundedBitmapDisplayer(20))
                .build();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mCompanyList != null && mCompanyList.size() > 0) {
            if (dlg == null) {
                dlg = ExtAlertDialog.creatRequestDialog(getActivity(), "正在加载数据...");
                dlg.show();
            }

            int position = SharedPreferenceUtils.getSharedPreferenceIntValue("select_pos");
            NetworkInterfaceUtils.getPlans(mCompanyList.get(position).id + "", plansCallBack);
        }
    }

    @Override
    public void onRefresh() {
        int position = SharedPreferenceUtils.getSharedPreferenceIntValue("select_pos");
        NetworkInterfaceUtils.getPlans(mCompanyList.get(position).id + "", plansCallBack);
    }
}
