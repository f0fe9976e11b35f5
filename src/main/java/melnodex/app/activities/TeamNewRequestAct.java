/*
 * Lists incoming requests to join the team in a TeamRequestAdapter bound to the requests list,
 * filled once by a groupinvtes call when the UI is built; the title's left button closes the
 * screen.
 */
package melnodex.app.activities;

import android.os.Handler;
import android.os.Message;
import android.widget.ListView;

import melnodex.app.R;
import melnodex.app.adapter.TeamRequestAdapter;
import melnodex.app.bean.RequestInfoBean;
import melnodex.app.utils.JsonHelper;
import melnodex.app.utils.NetworkInterfaceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 此界面显示有谁申请加入团队
 */
public class TeamNewRequestAct extends SecondBaseAct {
    private ListView listView;
    private TeamRequestAdapter adapter;
    private List<RequestInfoBean> requests;

    @Override
    int getLayout() {
        return R.layout.team_new_request_layout;
    }

    @Override
    int[] getTitles() {
        return new int[] { R.string.new_request_title };
    }

    @Override
    void titleLeftBtnClick() {
        finish();
    }

    /**
     * Binds the request list to customer_list and fills it from groupinvtes.
     */
    protected void initUi() {
        super.initUi();
        listView = (ListView)findViewById(R.id.customer_list);
        requests = new ArrayList<RequestInfoBean>();
        adapter = new TeamRequestAdapter(this, requests);
        listView.setAdapter(adapter);
        // The list was just created and is already empty; only the groupinvtes reply below adds to
        // it.
        requests.clear();
        NetworkInterfaceUtils.groupinvtes(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Only what 200 adds rows. They are appended to the same list the adapter holds
                // and the adapter is told to redraw; any other code leaves the list empty and
                // shows no message.
                if (msg.what == 200) {
                    requests.addAll(JsonHelper.jsonToList(JsonHelper.getJsonStrByName((String) msg.obj, "list"), RequestInfoBean.class));
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }   
}
