/*
 * First step of binding an email: the field starts with the current user's email, and sending asks
 * the server to mail a verification message. The network callback only posts to mHandler. On
 * success mHandler opens BindEmailAct2 with the address; on a server failure it shows the reply's
 * "msg" text. When BindEmailAct2 finishes with RESULT_OK this screen closes too, so both steps end
 * together.
 */
package melnodex.app.activities;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import melnodex.app.AppContext;
import melnodex.app.R;
import melnodex.app.utils.JsonHelper;
import melnodex.app.utils.NetworkInterfaceUtils;

public class BindEmailAct extends SecondBaseAct {
    private View clear;
    private EditText email_phone;
    private Button send;
    private View tip;

    @Override
    protected void initUi() {
        super.initUi();
        email_phone = (EditText) findViewById(R.id.email);
        clear = findViewById(R.id.clear);
        send = (Button) findViewById(R.id.send);
        tip = findViewById(R.id.tip);
        // Reads AppContext.userInfo, so a user must already be set before this screen opens.
        email_phone.setText(AppContext.userInfo.getEmail());
        initListen();
    }

    private void initListen() {
        clear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                email_phone.setText("");
            }
        });
        email_phone.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the clear button only while there is text; after a tap on clear the text
                // becomes empty and the button hides itself.
                if (TextUtils.isEmpty(s.toString())) {
                    clear.setVisibility(View.GONE);
                } else {
                    if (clear.getVisibility() != View.VISIBLE) {
                        clear.setVisibility(View.VISIBLE);
                    }
                }

            }
        });
        send.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Whitespace-only input counts as empty, and the trimmed text is what gets sent.
                if (TextUtils.isEmpty(email_phone.getText().toString().trim())) {
                    Toast.makeText(BindEmailAct.this, "邮箱不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    bindEmail();
                }
            }
        });
    }

    private void bindEmail() {
        String e = email_phone.getText().toString().trim();
        NetworkInterfaceUtils.sendEmailVerifyMail(e, new NetworkInterfaceUtils.NetRequestCallback() {

            @Override
            public void onCallback(String result) {
                // Any "success" value other than 1 counts as failure; the raw reply goes along so
                // the handler can read its "msg".
                int s = JsonHelper.getIntByName(result, "success");
                if (s == 1) {
                    mHandler.sendEmptyMessage(1);
                } else {
                    Message m = Message.obtain();
                    m.what = 0;
                    m.obj = result;
                    mHandler.sendMessage(m);
                }
            }
        });
    }

    /**
     * Bound to the thread that created the activity, so the toast and startActivityForResult run
     * there whatever thread the callback used.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                Intent intent = new Intent(BindEmailAct.this, BindEmailAct2.class);
                // The address is read again from the field when the reply arrives, not taken from
                // the request.
                intent.putExtra("email", email_phone.getText().toString().trim());
                startActivityForResult(intent, 1);
            } else if (msg.what == 0) {
                String str = JsonHelper.getJsonStrByName((String) msg.obj, "msg");
                Toast.makeText(BindEmailAct.this, str, Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    int getLayout() {

        return R.layout.bind_email_layout;
    }

    @Override
    int[] getTitles() {
        return new int[]{R.string.bind_email};
    }

    @Override
    void titleLeftBtnClick() {
        finish();
    }

    @Override
    protected void titleRightBtnClick() {
        super.titleRightBtnClick();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the BindEmailAct2 launch, which returns RESULT_OK only from its
        // complete button; backing out of it leaves this screen open.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            finish();
        }
    }

}
