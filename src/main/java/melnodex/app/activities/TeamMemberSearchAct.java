/*
 * A full-screen search for users by keyword, whose result list uses one of two adapters depending
 * on whether it was opened for creating or joining a team. Each text change that leaves non-empty
 * text sends a searchUserByKeyWords request. A reply with what 200 and a non-empty "list" is
 * parsed and relayed to mHandler, which replaces the shared users list and refreshes the active
 * adapter. Clearing the field empties the list and hides search_layout. Both adapters are built
 * over the same users list, so it is changed in place and never reassigned. A touch-down that
 * reaches the activity closes it, as does the title's right button.
 */
package melnodex.app.activities;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.tendcloud.tenddata.TCAgent;

import melnodex.app.R;
import melnodex.app.adapter.TeamCreateSearchAdapter;
import melnodex.app.adapter.TeamJoinSearchAdapter;
import melnodex.app.bean.SearchUserBean;
import melnodex.app.utils.JsonHelper;
import melnodex.app.utils.NetworkInterfaceUtils;

import java.util.ArrayList;
import java.util.List;

public class TeamMemberSearchAct extends Activity {
    private EditText searchEdt;
    private View cancleBtn;
    private ListView listView;
    private Button cancelBtn;
    private List<SearchUserBean> users;
    /**
     * Set from IS_CREATE_TEAM in onCreate, where the extra defaults to 0. A value of 1 picks
     * TeamCreateSearchAdapter and 0 picks TeamJoinSearchAdapter, so a missing extra means the join
     * adapter.
     */
    private int isCreateTeam = -1;  //是创建团队还是加入团队的搜索页面
    private final int GET_DATA_SUCCESS = 1;
    private TeamCreateSearchAdapter createAdapter;
    private TeamJoinSearchAdapter joinAdapter;
    private final String TAG = "TeamMemberSearchAct";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.team_member_search_layout);
        // -1 is ViewGroup.LayoutParams.MATCH_PARENT, so the window fills the screen in both
        // directions.
        getWindow().setLayout(-1, -1);

        isCreateTeam = getIntent().getIntExtra("IS_CREATE_TEAM", 0);
        initUi();
    }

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

    private void initUi() {
        searchEdt = (EditText)findViewById(R.id.search_edt);
        searchEdt.addTextChangedListener(searchEdtChange);
        cancelBtn = (Button)findViewById(R.id.customer_title_rigth_btn);
        listView = (ListView)findViewById(R.id.customer_list);
        users = new ArrayList<SearchUserBean>();

        // Any value other than 0 or 1 leaves both adapters null and the list without an adapter.
        // notifyDataSetChanged tests the same two values, so it then does nothing.
        if (isCreateTeam == 1) {
            createAdapter = new TeamCreateSearchAdapter(this, users);
            listView.setAdapter(createAdapter);
        } else if (isCreateTeam  == 0){
            joinAdapter = new TeamJoinSearchAdapter(this, users);
            listView.setAdapter(joinAdapter);
        }
        
        cancelBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    finish();
                }
            });
    }

    private TextWatcher searchEdtChange = new TextWatcher() {
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String str = s.toString();
            // Every change that leaves text fires a new request. Replies are not matched to the
            // text that caused them, so the last reply to arrive decides the list.
            if (str.length() > 0) {
                NetworkInterfaceUtils.searchUserByKeyWords(searchEdt.getText().toString(), new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            if (msg.what == 200) {
                                String result = (String) msg.obj;
                                Log.d(TAG, result);
                                String table = JsonHelper.getJsonStrByName(result, "list");
                                if (!TextUtils.isEmpty(table)) {
                                    List<SearchUserBean> temp = JsonHelper.jsonToList(table, SearchUserBean.class);
                                    Message message = Message.obtain();
                                    // GET_DATA_SUCCESS hands the parsed list to mHandler
                                    // below.
                                    message.what = GET_DATA_SUCCESS;
                                    message.obj = temp;
                                    mHandler.sendMessage(message);
                                }
                            }
                        }
                    });
            } else if (str.length() <= 0){
                // An empty field clears the shared list and hides the result area without sending
                // any request.
                users.clear();
                notifyDataSetChanged();
                findViewById(R.id.search_layout).setVisibility(View.GONE);
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        public void afterTextChanged(Editable s){

        }
    };

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case GET_DATA_SUCCESS:
                List<SearchUserBean> temp = (List<SearchUserBean>) msg.obj;
                Log.d(TAG, temp.toString());
                // An empty result keeps the previous list on screen. Only a non-empty one hides
                // customer_base_txt, shows the result views and refills users in place, so both
                // adapters keep their reference to it.
                if (temp.size() > 0) {
                    findViewById(R.id.customer_base_txt).setVisibility(View.GONE);
                    findViewById(R.id.search_layout).setVisibility(View.VISIBLE);
                    listView.setVisibility(View.VISIBLE);
                    users.clear();
                    users.addAll(temp);
                    notifyDataSetChanged();
                }
                break;
            default:
                break;
            }
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            finish();
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Refreshes whichever adapter initUi created, using the same test on isCreateTeam that initUi
     * used.
     */
    private final void notifyDataSetChanged() {
        if (isCreateTeam == 1) {
            createAdapter.notifyDataSetChanged();
        } else if (isCreateTeam  == 0){
            joinAdapter.notifyDataSetChanged();
        }
    }
}
