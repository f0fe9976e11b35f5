/*
 * Shows reminders in an expandable list grouped under seven date headings, with a header row that
 * opens the birthday reminder screen. Loading goes through RemindBean.getRemindOthers with
 * callBack, which sorts the results into datas, expands every group and closes the loading dialog.
 * The same load runs when the view is first created, after a reminder is deleted through the
 * adapter, and on notifyChange once the view exists.
 */
package melnodex.app.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import melnodex.app.R;
import melnodex.app.activities.BirthdayRemindAct;
import melnodex.app.adapter.MainRemindAdapter;
import melnodex.app.bean.RemindBean;
import melnodex.app.utils.DateHelper;
import melnodex.app.utils.ULogMsgCenter;
import melnodex.app.widgets.ExtAlertDialog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class RemindFragment extends BaseFragment implements View.OnClickListener {
    private ExpandableListView listView;
    private MainRemindAdapter adapter;
    LinkedHashMap<String, List<RemindBean>> datas;
    private TextView countTxt;
    private Dialog dlg;
    /**
     * Set in onViewCreated. notifyChange checks it so that no load runs before the list and
     * adapter exist.
     */
    private boolean isCreated = false;
    private View headerView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.remind_fragment_layout, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        isCreated = true;
        initUi(view);
        initData();
        ULogMsgCenter.sendUserLog("view_remaind_list", "查看其它提醒列表页面");
    }

    private void initUi(View v) {
        listView = (ExpandableListView) v.findViewById(R.id.customer_list);
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.remin_list_header_layout,
                null);
        // The header's base_layout part is hidden, so only the rest of the header shows.
        headerView.findViewById(R.id.base_layout).setVisibility(View.GONE);
        headerView.setOnClickListener(this);
        countTxt = (TextView) headerView.findViewById(R.id.customer_remind_num);
        listView.addHeaderView(headerView);
        // LinkedHashMap keeps insertion order, so groups appear in the order generateData puts the
        // dates. The adapter reads this same map, so later clears and puts show up after a notify.
        datas = new LinkedHashMap<String, List<RemindBean>>();
        adapter = new MainRemindAdapter(getActivity(), listView, datas);
        adapter.setOndeleteListener(new MainRemindAdapter.OndeleteListener() {
            @Override
            public void onDelete(RemindBean remind) {
                // After a delete, the whole list is fetched again rather than edited locally.
                RemindBean.getRemindOthers(callBack);
            }
        });

    }

    private void initData() {
        // The dialog is only created while the fragment is attached to an activity.
        if (getActivity() != null) {
            dlg = ExtAlertDialog.creatRequestDialog(getActivity(), "正在加载数据");
            dlg.show();
        }
        listView.setAdapter(adapter);
        RemindBean.getRemindOthers(callBack);
    }

    @Override
    public void notifyChange() {
        // Calls before onViewCreated are ignored, because the list and adapter do not exist yet.
        if (isCreated) {
            initData();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.remind_header:
                startActivity(BirthdayRemindAct.class);
                // Hides the unread count once the header has been tapped.
                countTxt.setVisibility(View.INVISIBLE);
                break;
        }
    }

    private void setBirthdayRemind(boolean hadBirthdayRemind) {

    }

    /**
     * Rebuilds datas from scratch. It creates seven empty groups keyed by DateHelper.getDates, in
     * that order, then adds each reminder under the key DateHelper.getTime gives for its date.
     * Every such key must be one of the seven, since get on any other key returns null.
     */
    private void generateData(List<RemindBean> reminds) {
        datas.clear();
        String[] das = DateHelper.getDates();
        for (int i = 0; i < 7; i++) {
            datas.put(das[i], new ArrayList<RemindBean>());
        }

        for (int i = 0; i < reminds.size(); i++) {
            String date = DateHelper.getTime(reminds.get(i).getDate());
            datas.get(date).add(reminds.get(i));
        }
        adapter.notifyDataSetChanged();
        // Every group is expanded, including empty ones.
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            listView.expandGroup(i);

        }
    }
    /**
     * Only the list variant of OnResult does work. A null list leaves the previous groups on
     * screen, and the dialog is closed either way.
     */
    private RemindBean.IGetDataComplete callBack = new RemindBean.IGetDataComplete() {
        @Override
        public void OnResult(String json) {

        }

        @Override
        public void OnResult(List<RemindBean> reminds, boolean hadBirthdayRemind) {
            setBirthdayRemind(hadBirthdayRemind);
            if (reminds != null) {
                generateData(reminds);
            }
            dlg.dismiss();
        }
    };

}
