/*
 * Lets the user view and edit the free-text comments of AppContext.curCustomer. The text box is
 * filled from the customer when the view is created and again on notifyChange. saveData copies the
 * box back onto the customer and sends it to the server.
 */
package melnodex.app.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import melnodex.app.AppContext;
import melnodex.app.R;
import melnodex.app.utils.NetworkInterfaceUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 客户备注信息界面
 */
public class CommentInfoFragment extends CusInfoBaseFragment {

    private EditText commentEdit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates its own layout rather than using the base class's view.
        return inflater.inflate(R.layout.customer_comment_info_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        commentEdit = (EditText) view.findViewById(R.id.customer_comment_edt);
        commentEdit.setText(AppContext.curCustomer.getComments());
        // Marks the view ready so notifyChange may write into commentEdit, which is null before
        // this point.
        isViewCreated = true;
    }

    @Override
    public void notifyChange() {
        if (isViewCreated) {
            commentEdit.setText(AppContext.curCustomer.getComments());
        }
    }

    /**
     * Reads commentEdit and AppContext.userInfo, so it needs the view to have been created and a
     * user to be loaded.
     */
    public void saveData() {
        // The edited text is stored on the current customer before the request; the previous value
        // is put back if the server does not accept it.
        final String oldComments = AppContext.curCustomer.getComments();
        // Captured now so the failure branch can confirm the same customer is still current before
        // restoring. If another customer was selected in the meantime, that customer's comments
        // are left untouched.
        final String customerId = AppContext.curCustomer.getId();
        AppContext.curCustomer.setComments(commentEdit.getText().toString());
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        pairs.add(new BasicNameValuePair("customerid", AppContext.curCustomer.getId()));
        pairs.add(new BasicNameValuePair("userid", AppContext.userInfo.getId()));
        pairs.add(new BasicNameValuePair("comments", AppContext.curCustomer.getComments()));
        // Sends customer id, user id and comments. A 200 response is only logged; other results
        // restore the previous comments and tell the user.
        NetworkInterfaceUtils.sendRequest("Customer/editcustomer", pairs, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 200: {
                        String str = (String) msg.obj;
                        Log.d("CommentInfoFragment", str);
                        break;
                    }

                    default:
                        if (AppContext.curCustomer != null && customerId != null
                                && customerId.equals(AppContext.curCustomer.getId())) {
                            AppContext.curCustomer.setComments(oldComments);
                        }
                        // Uses the application context, so the toast can still be shown after the
                        // fragment is gone.
                        Toast.makeText(AppContext.getInstance(), R.string.oprator_failed, Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });
    }
}
