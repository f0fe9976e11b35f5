/*
 * Shows birthday reminders in an expandable list grouped by time range. initUi builds an empty
 * ordered map shared with BirthdayAdapter and asks RemindBean for the data. The callback fills the
 * map with week, month and three-month groups, refreshes the adapter and expands each group.
 */
package melnodex.app.activities;

import android.widget.ExpandableListView;

import com.tendcloud.tenddata.TCAgent;

import melnodex.app.R;
import melnodex.app.adapter.BirthdayAdapter;
import melnodex.app.bean.RemindBean;
import melnodex.app.utils.JsonHelper;

import java.util.LinkedHashMap;
import java.util.List;

public class BirthdayRemindAct extends SecondBaseAct {
    private ExpandableListView listView;
    /**
     * Maps a group label to its reminders; LinkedHashMap keeps the groups in the order they are
     * put.
     */
    LinkedHashMap<String, List<RemindBean>> datas;
    private BirthdayAdapter adapter;

    @Override
    protected void onResume() {
        super.onResume();
        TCAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPause(this);
    }

    @Override
    int getLayout() {
        return R.layout.birthday_layout;
    }

    @Override
    int[] getTitles() {
        return new int[]{R.string.old_customer};
    }

    @Override
    void titleLeftBtnClick() {
        finish();
    }

    @Override
    protected void initUi() {
        super.initUi();
        listView = (ExpandableListView) findViewById(R.id.customer_list);
        datas = new LinkedHashMap<String, List<RemindBean>>();
        adapter = new BirthdayAdapter(this, listView, datas);
        listView.setAdapter(adapter);
        // The adapter holds this same map, so filling it in the callback and notifying is enough
        // to change the list.
        RemindBean.getRemindBirthday(callBack);
    }

    private RemindBean.IGetDataComplete callBack = new RemindBean.IGetDataComplete() {
        @Override
        public void OnResult(String json) {
            String weeksStr = JsonHelper.getJsonStrByName(json, "weeks");
            String monthsStr = JsonHelper.getJsonStrByName(json, "months");
            String months3Str = JsonHelper.getJsonStrByName(json, "months3");
            // Clearing first means a repeat reply replaces the groups instead of keeping stale
            // keys.
            datas.clear();
            List<RemindBean> weekReminds = JsonHelper.jsonToList(weeksStr, RemindBean.class);
            List<RemindBean> monthReminds = JsonHelper.jsonToList(monthsStr, RemindBean.class);
            List<RemindBean> threeMonthReminds = JsonHelper.jsonToList(months3Str, RemindBean.class);
            datas.put("一周内", weekReminds);
            datas.put("一月内", monthReminds);
            datas.put("三月内", threeMonthReminds);
            adapter.notifyDataSetChanged();
            // Runs after notifyDataSetChanged so getGroupCount already sees the new groups.
            for (int i = 0; i < adapter.getGroupCount(); i++) {
                listView.expandGroup(i);
            }
        }

        @Override
        public void OnResult(List<RemindBean> reminds, boolean hadBirthdayRemind) {

        }
    };
}
