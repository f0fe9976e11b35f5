/*
 * Second step of binding an email, on the same layout as the first: the tip is shown, the field is
 * filled from the "email" extra, and the button resends the verification mail. Replies pass
 * through mHandler; success shows a confirmation dialog and failure toasts the server's "msg". The
 * title's complete button returns RESULT_OK, which lets BindEmailAct close as well. The back
 * button returns without a result.
 */
package melnodex.app.activities;

import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import melnodex.app.R;
import melnodex.app.utils.JsonHelper;
import melnodex.app.utils.NetworkInterfaceUtils;
import melnodex.app.widgets.ExtAlertDialog;

public class BindEmailAct2 extends SecondBaseAct {
    private View clear;
    private EditText email;
    private Button send;
    private View tip;

    @Override
    protected void initUi() {
        super.initUi();
        email = (EditText) findViewById(R.id.email);
        clear = findViewById(R.id.clear);
        send = (Button) findViewById(R.id.send);
        // The shared layout is relabelled here for resending.
        send.setText("再次发送验证邮件");
        tip = findViewById(R.id.tip);
        tip.setVisibility(View.VISIBLE);
        // Filled with the address that the first screen sent the mail to.
        email.setText(getIntent().getStringExtra("email"));
        initListen();
    }

    private void initListen() {
        clear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                email.setText("");
            }
        });
        email.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString())) {
                    clear.setVisibility(View.GONE);
                } else {
                    if (clear.getVisibility() != View.VISIBLE) {
                        clear.setVisibility(View.VISIBLE);
                    }
                }

            }
        });
        // The address may be edited before resending; the trimmed current text is used, and
        // whitespace-only input is rejected with a toast.
        send.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(email.getText().toString().trim())) {
                    Toast.makeText(BindEmailAct2.this, "邮箱不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    bindEmail();
                }
            }
        });
    }

    private void bindEmail() {
        String e = email.getText().toString().trim();
        NetworkInterfaceUtils.sendEmailVerifyMail(e, new NetworkInterfaceUtils.NetRequestCallback() {

            @Override
            public void onCallback(String result) {
                // Only "success" equal to 1 counts; otherwise the whole reply goes to the handler,
                // which reads its "msg".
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

    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // The screen stays open after success, so the user can resend again or press
                // complete.
                ExtAlertDialog.showDialog(BindEmailAct2.this, R.string.empty, R.string.oprator_success);
            } else if (msg.what == 0) {
                String str = JsonHelper.getJsonStrByName((String) msg.obj, "msg");
                Toast.makeText(BindEmailAct2.this, str, Toast.LENGTH_SHORT).show();
            }
        }

    };

    @Override
    int getLayout() {
        return R.layout.bind_email_layout;
    }

    @Override
    int[] getTitles() {
        // The second entry adds the complete label, which is handled by titleRightBtnClick below.
        return new int[]{R.string.bind_email, R.string.complete};
    }

    @Override
    void titleLeftBtnClick() {
        finish();
    }

    @Override
    protected void titleRightBtnClick() {
        // Sets the result whether or not a resend from this screen succeeded.
        setResult(RESULT_OK);
        finish();
    }

}
