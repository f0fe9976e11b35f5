/*
 * Shows one team member's profile, looked up by the "userId" intent extra, and lets the viewer
 * text or call that member. initUi finds the views and starts initData, which asks
 * NetworkInterfaceUtils for the profile. The reply handler parses the "data" object into info and
 * posts GET_DATA_SUCCESS to mHandler only when parsing gives a non-null bean. mHandler then calls
 * initView, which fills the text fields and attaches the two contact buttons. The click listeners
 * are attached only in initView, so the buttons do nothing until a profile has loaded, and onClick
 * can read info.
 */
package melnodex.app.activities;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import melnodex.app.R;
import melnodex.app.bean.UserInfoBean;
import melnodex.app.utils.JsonHelper;
import melnodex.app.utils.NetworkInterfaceUtils;
import melnodex.app.utils.SystemHelper;
import melnodex.app.widgets.ExtAlertDialog;

public class TeamMemberInfoShowAct extends SecondBaseAct implements View.OnClickListener {
    private final String TAG = "TeamMemberInfoShowAct";
    /**
     * Message code that mHandler maps to initView; the profile callback in initData is its only
     * sender.
     */
    private final int GET_DATA_SUCCESS = 1;
    private ImageView memberIcon;
    private TextView memberName;
    private TextView memberPosition;
    private TextView memberSign;
    private TextView memberTel;
    private ImageButton memberMsg;
    private ImageButton memberPhone;
    /**
     * Read from the "userId" intent extra in initData and passed to the request as is, even when
     * the extra is absent and the value is null.
     */
    private String userId;
    /**
     * Null until a reply parses to a bean; initView and onClick read it, and both are reached only
     * after that.
     */
    private UserInfoBean info;

    @Override
    int getLayout() {
        return R.layout.team_member_showinfo_layout;
    }

    @Override
    int[] getTitles() {
        return new int[] { R.string.team_member };
    }

    protected void initUi() {
        super.initUi();
        memberIcon = (ImageView)findViewById(R.id.user_icon);
        memberName = (TextView)findViewById(R.id.show_team_member_name);
        memberPosition = (TextView)findViewById(R.id.show_team_member_position);
        memberSign = (TextView)findViewById(R.id.show_team_member_sign);
        memberTel = (TextView)findViewById(R.id.show_team_member_tel);
        memberMsg = (ImageButton)findViewById(R.id.contact_msg);
        memberPhone = (ImageButton)findViewById(R.id.contact_phone);
        initData();
    }

    protected void onResume() {
        super.onResume();
    }

    /**
     * The real name is set as is; position, nickname and username each get an empty text plus a
     * hint when empty. The username fills the phone row and is also the number both contact
     * buttons use.
     */
    private void initView() {
        memberName.setText(info.getRealname());
        if (!TextUtils.isEmpty(info.getPosition())) {
            memberPosition.setText(info.getPosition());
        } else {
            // The text is cleared because a TextView shows its hint only while its text is empty.
            memberPosition.setText("");
            memberPosition.setHint("职位未设置");
        }

        if (!TextUtils.isEmpty(info.getNickname())) {
            memberSign.setText(info.getNickname());
        } else {
            memberSign.setText("");
            memberSign.setHint("个性签名未设置");
        }

        if (!TextUtils.isEmpty(info.getUsername())) {
            memberTel.setText(info.getUsername());
        } else {
            memberTel.setText("");
            memberTel.setHint("电话号码未设置");
        }
        // Listeners are attached here, not in initUi, so a tap before the profile arrives cannot
        // reach onClick while info is still null.
        memberMsg.setOnClickListener(this);
        memberPhone.setOnClickListener(this);
    }

    private void initData() {
        userId = getIntent().getStringExtra("userId");
        Log.i(TAG, "userId" + userId);
        // the member's profile comes from the server; initView runs once it is here
        NetworkInterfaceUtils.getUserInfoById(userId, new Handler() {
            public void handleMessage(android.os.Message msg) {
                // msg.obj is cast to a JSON string and only its "data" member is converted;
                // msg.what is not examined.
                info = JsonHelper.jsonToObj(JsonHelper.getJsonStrByName((String) msg.obj, "data"), UserInfoBean.class);
                if (info != null) {
                    // This relays to mHandler instead of calling initView directly. A reply that
                    // parses to null leaves the fields unfilled and shows no message.
                    mHandler.sendEmptyMessage(GET_DATA_SUCCESS);
                }
            }
        });
    }

    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case GET_DATA_SUCCESS:
                initView();
                break;
            default:
                break;
            }
        };
    };

    @Override
    void titleLeftBtnClick() {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.contact_msg:
            // Both cases send the username as the only target in a one-element array. An empty
            // username shows the no_tels dialog instead of calling SystemHelper.
            String[] tels = new String[] { info.getUsername() };
            if (!TextUtils.isEmpty(tels[0])) {
                SystemHelper.sendMsg(this, tels);
            } else {
                ExtAlertDialog.showDialog(this, R.string.tip, R.string.no_tels);
            }
            break;
        case R.id.contact_phone:
            String[] msgs = new String[] { info.getUsername() };
            if (!TextUtils.isEmpty(msgs[0])) {
                SystemHelper.callPhone(this, msgs);
            } else {
                ExtAlertDialog.showDialog(this, R.string.tip, R.string.no_tels);
            }
            break;
        }
    }
}
