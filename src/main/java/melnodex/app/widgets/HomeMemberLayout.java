/*
 * Edits a customer's family-member rows and keeps src, the list of member types still offered for
 * new rows. init builds one row per family bean of the current customer and trims src. onClick
 * opens CustomerSrcSelLstAct with src, and activityResult adds a row for the picked type and trims
 * src again, while deleteMember gives a removed row's type back. The child labels "儿子" and "女儿"
 * stay offered until three children exist, and each other type is removed once used.
 * updateCustomerFamilys writes the rows back into the customer.
 */
package melnodex.app.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import melnodex.app.AppContext;
import melnodex.app.Consts;
import melnodex.app.R;
import melnodex.app.activities.CustomerSrcSelLstAct;
import melnodex.app.bean.CustomerBean;
import melnodex.app.bean.FamilysBean;
import melnodex.app.utils.DateTimePicker;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class HomeMemberLayout extends AddBaseLayout {

    private TextView birthdayTxt;
    private TextView homeTypeTxt;
    /**
     * Member types still selectable: a copy of Consts.HOME_MEMBER that shrinks as types are used
     * and grows again in deleteMember. It is null after onClick while full.
     */
    private String[] src;
    /**
     * Number of rows labelled "儿子" or "女儿". Reaching three removes both labels from src.
     */
    private int childCount = 0;
    private int selectIndex = -1;
    /**
     * Set when src has nothing left, which makes onClick show a notice instead of opening the
     * picker.
     */
    private boolean isFull = false;
    /**
     * Captured at construction, so init and updateCustomerFamilys work on the customer that was
     * current then.
     */
    private CustomerBean customer;

    public HomeMemberLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        childCount = 0;
        customer = AppContext.curCustomer;
    }

    @Override
    protected int getItemLayout() {
        return R.layout.customer_home_menber_item;
    }

    @Override
    public void init() {
        super.init();
        // Cloned so that trimming src never alters the shared constant array.
        src = Consts.HOME_MEMBER.clone();
        List<FamilysBean> members = customer.getFamilys();
        for (int i = 0; i < members.size(); i++) {
            View view = LayoutInflater.from(context).inflate(getItemLayout(), null);
            EditText edt = (EditText) view.findViewById(R.id.customer_home_member_name);
            EditText num = (EditText) view.findViewById(R.id.customer_home_member_idcard);
            TextView txv = (TextView) view.findViewById(R.id.customer_home_member_bir_txt);
            TextView type = (TextView) view.findViewById(R.id.customer_home_type_txt);
            edt.setText(members.get(i).getName());
            num.setText(members.get(i).getId_number());
            txv.setText(members.get(i).getBirthday());
            // The data_type code maps through getHomeMember: for example, 8 gives "女儿", and 0 or
            // any unknown code gives "".
            String label = getHomeMember(members.get(i).getData_type());
            type.setText(label);
            addTelLayout(view);
            // Children are only counted, and their labels stay in src until three exist. Any other
            // label that really occurs in HOME_MEMBER is removed so it cannot be picked twice. The
            // equals check matters because getIndex falls back to index 0 for labels it does not
            // find.
            if (label.equals("儿子") || label.equals("女儿")) {
                childCount++;
            } else if (Consts.HOME_MEMBER[getIndex(label)].equals(label)) {
                deleteSrcItem(new String[] {
                        Consts.HOME_MEMBER[getIndex(label)]
                });
            }
        }
        if (childCount >= 3) {
            deleteSrcItem(new String[] {
                    "儿子", "女儿"
            });
        }
        if (src.length <= 0) {
            isFull = true;
        }
        // Once any row exists the divider is hidden; activityResult does the same when it adds a
        // row.
        if (members.size() > 0) {
            findViewById(R.id.customer_devider).setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds src without the given items, keeping the order of what remains. Matching uses ==,
     * so items must be the same String instances as those held in src.
     */
    private void deleteSrcItem(String[] items) {
        if (src != null) {
            List<String> temp = new ArrayList<String>();
            for (int i = 0; i < src.length; i++) {
                boolean isContain = false;
                for (int j = 0; j < items.length; j++) {
                    if (src[i] == items[j]) {
                        isContain = true;
                        break;
                    }
                }
                if (!isContain) {
                    temp.add(src[i]);
                }
            }
            src = temp.toArray(new String[temp.size()]);
        }
    }

    @Override
    protected void addTelLayout(View view) {
        super.addTelLayout(view);
        View birthdaySelect = view.findViewById(R.id.customer_select_birthday);
        // Every row gets its own listener. birthdayTxt is reassigned on each click, so the
        // callback writes into the row whose selector was tapped.
        birthdaySelect.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                birthdayTxt = (TextView) v.findViewById(R.id.customer_home_member_bir_txt);
                DateTimePicker.setDate(getContext(), "", false, new DateTimePicker.CusDateCallback() {

                    @Override
                    public void getTime(String time) {
                    }

                    @Override
                    public void getDate(String date) {
                        if (birthdayTxt != null) {
                            // Only the first ten characters of the picked date are kept; substring
                            // throws if the string is shorter.
                            birthdayTxt.setText(date.substring(0, 10));
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (isFull) {
            ExtAlertDialog.showDialog(getContext(), R.string.tip, R.string.home_member_isfull);
            // With src cleared, a later deleteMember rebuilds the list starting from empty.
            src = null;
        } else {
            Intent intent = new Intent(context, CustomerSrcSelLstAct.class);
            intent.putExtra("SELECT_TITLE", R.string.select_homemeber_type);
            // The answer comes back under request code 1 and is handled by activityResult, which
            // the hosting activity has to call with the returned Intent.
            intent.putExtra("LIST_SRC", src);
            ((Activity) context).startActivityForResult(intent, 1);
        }
    }

    @Override
    protected void deleteMember(View v) {
        // Gives the removed row's type back to src, treating a null src as empty.
        TextView txt = (TextView) v.findViewById(R.id.customer_home_type_txt);
        String text = txt.getText().toString();
        List<String> list = new ArrayList<String>();
        for (int i = 0; src != null && i < src.length; i++) {
            list.add(src[i]);
        }
        // For a child, both child labels are restored and duplicates dropped. For example, src
        // ["配偶"] with "儿子" removed becomes ["配偶", "儿子", "女儿"].
        if (text.equals("儿子") || text.equals("女儿")) {
            list.remove(text);
            list.add("儿子");
            list.add("女儿");
            List<String> temp = new ArrayList<String>();
            for (String string : list) {
                if (!temp.contains(string)) {
                    temp.add(string);
                }
            }
            list = temp;
        } else {
            list.add(text);
        }
        src = list.toArray(new String[list.size()]);
        // childCount drops when the type equals either of the first two entries of
        // Consts.HOME_MEMBER.
        if (text.equals(Consts.HOME_MEMBER[0]) || text.equals(Consts.HOME_MEMBER[1])) {
            childCount--;
        }
        // Any deletion frees a slot, so the picker can open again.
        isFull = false;
    }


    /**
     * Replaces the customer's family list with one bean per row whose name, birthday or id number
     * is non-empty. Rows with all three blank are dropped even if a type was chosen. The customer
     * id goes through Integer.parseInt, so a non-numeric id throws NumberFormatException.
     */
    public void updateCustomerFamilys() {
        customer.clearMember();
        List<FamilysBean> familys = new LinkedList<FamilysBean>();
        for (int i = 0; i < layouts.size(); i++) {
            View v = layouts.get(i);
            EditText edt = (EditText) v.findViewById(R.id.customer_home_member_name);
            EditText id_num = (EditText) v.findViewById(R.id.customer_home_member_idcard);
            TextView txv = (TextView) v.findViewById(R.id.customer_home_member_bir_txt);
            TextView type = (TextView) v.findViewById(R.id.customer_home_type_txt);
            String name = edt.getText().toString();
            String num = id_num.getText().toString();
            String bir = txv.getText().toString();
            if (!TextUtils.isEmpty(name) || !TextUtils.isEmpty(bir) || !TextUtils.isEmpty(num)) {
                FamilysBean bean = new FamilysBean();
                bean.setBirthday(bir);
                bean.setData_type(getDataType(type.getText().toString()));
                bean.setId_number(num);
                bean.setName(name);
                bean.setCustomer_id(Integer.parseInt(customer.getId()));
                familys.add(bean);
            }
        }
        customer.setFamilys(familys);
    }

    /**
     * Inverse of getHomeMember: "配偶" gives 1, "女儿" gives 8, and any unknown label, including "",
     * gives 0.
     */
    private int getDataType(String string) {
        return string.equals("配偶") ? 1 : string.equals("儿子") ? 2 : string.equals("女儿") ? 8
                : string.equals("父亲") ? 3 : string.equals("母亲") ? 4 : string.equals("岳父") ? 5
                : string.equals("岳母") ? 6 : string.equals("其他") ? 7 : 0;
    }

    /**
     * Returns the position of str in Consts.HOME_MEMBER, or 0 when it is absent; callers cannot
     * tell that from a real match at 0.
     */
    private int getIndex(String str) {
        for (int i = 0; i < Consts.HOME_MEMBER.length; i++) {
            if (Consts.HOME_MEMBER[i].equals(str)) {
                return i;
            }
        }
        return 0;
    }

    private String getHomeMember(int index) {
        return index == 1 ? "配偶" : index == 2 ? "儿子" : index == 3 ? "父亲" : index == 4 ? "母亲" : index == 5 ? "岳父" : index == 6 ? "岳母"
                : index == 7 ? "其他" : index == 8 ? "女儿" : "";
    }

    public void activityResult(int requestCode, int resultCode, Intent data) {
        // A null Intent means nothing was picked, so no row is added. SELECT_RESULT is an index
        // into the current src and defaults to 0.
        if (data != null) {
            int layoutId = getItemLayout();
            View view = LayoutInflater.from(context).inflate(layoutId, null);
            addTelLayout(view);
            findViewById(R.id.customer_devider).setVisibility(View.GONE);
            homeTypeTxt = (TextView) view.findViewById(R.id.customer_home_type_txt);
            selectIndex = data.getIntExtra("SELECT_RESULT", 0);
            String type = src[selectIndex];
            // While fewer than three children exist, a child label stays in src so more children
            // can be added, and the third child removes both labels. The early return skips the
            // per-index removal below.
            if ((type.equals("儿子") || type.equals("女儿")) && childCount != 3) {
                homeTypeTxt.setText(type);
                childCount++;
                if (childCount == 3) {
                    deleteSrcItem(new String[] {
                            "儿子", "女儿"
                    });
                }
                if (src.length <= 0) {
                    isFull = true;

                }
                return;
            }
            homeTypeTxt.setText(type);
            // Other types, and a child pick once childCount is already 3, rebuild src without the
            // picked index.
            List<String> memberLst = new ArrayList<String>();
            for (int i = 0; i < src.length; i++) {
                if (selectIndex != i) {
                    memberLst.add(src[i]);
                }
            }
            if (memberLst.size() <= 0) {
                isFull = true;
                src = new String[0];
            }
            // Other types are removed once picked. If that empties src, isFull blocks reopening
            // the list.
            if (!isFull && memberLst.size() > 0) {
                src = memberLst.toArray(new String[memberLst.size()]);
            }
        }
    }
}
