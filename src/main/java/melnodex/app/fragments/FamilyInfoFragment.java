/*
 * Shows the current customer's home address and household members as key/value rows, which
 * initData rebuilds from AppContext.curCustomer. Rows are rebuilt on each onResume and on
 * notifyChange, but only after onViewCreated has set isViewCreated and created the shared datas
 * list and its adapter.
 */
package melnodex.app.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import melnodex.app.AppContext;
import melnodex.app.adapter.CustomerDetialAdapter;
import melnodex.app.adapter.CustomerDetialAdapter.DetialItemKeyValue;
import melnodex.app.bean.CustomerBean;

import java.util.ArrayList;
import java.util.List;

public class FamilyInfoFragment extends CusInfoBaseFragment {

    private CustomerDetialAdapter adapter;
    private List<DetialItemKeyValue> datas;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        datas = new ArrayList<CustomerDetialAdapter.DetialItemKeyValue>();
        adapter = new CustomerDetialAdapter(getActivity(), datas);
        listView.setAdapter(adapter);
        isViewCreated = true;
        initData();
    }

    private void initData() {
        datas.clear();

        CustomerBean customer = AppContext.curCustomer;

        DetialItemKeyValue homeAddress = new DetialItemKeyValue();
        homeAddress.key = "家庭地址";
        homeAddress.type = CustomerDetialAdapter.DEFAULT_TYEP;
        // There are three cases. If both parts are empty, the row shows the placeholder. If the
        // area is non-empty, it is used, followed directly by the address when that is also
        // present. Otherwise the address is shown alone.
        if (TextUtils.isEmpty(customer.getHome_area())
                && TextUtils.isEmpty(customer.getHome_address())) {
            homeAddress.value = "— —";
        } else if (!TextUtils.isEmpty(customer.getHome_area())) {
            if (!TextUtils.isEmpty(customer.getHome_address())) {
                homeAddress.value = new StringBuilder(String.valueOf(customer.getHome_area())).append(customer.getHome_address()).toString();
            } else {
                homeAddress.value = customer.getHome_area();
            }
        } else {
            homeAddress.value = customer.getHome_address();
        }
        datas.add(homeAddress);

        // Must be non-null. Each member adds one row keyed by its type, and a member with isMember
        // true also adds a birthday row right after it.
        List<CustomerBean.HomeMember> members = customer.getHomeMemberDetial();

        for (int i = 0; i < members.size(); i++) {
            if (members.get(i).isMember) {
                DetialItemKeyValue item = new DetialItemKeyValue();
                item.type = CustomerDetialAdapter.DEFAULT_TYEP;
                item.key = members.get(i).type;
                Log.i("type", "性别" + members.get(i).type);
                item.value = members.get(i).name;
                // A "--" name becomes the dash placeholder. The birthday row below has no such
                // mapping and shows the stored value as it is.
                if ("--".equals(item.value)) {
                    item.value = "— —";
                }
                datas.add(item);

                DetialItemKeyValue item1 = new DetialItemKeyValue();
                item1.type = CustomerDetialAdapter.DEFAULT_TYEP;
                item1.key = "生日";
                item1.value = members.get(i).birthday;
                datas.add(item1);
            } else {
                DetialItemKeyValue item = new DetialItemKeyValue();
                item.type = CustomerDetialAdapter.DEFAULT_TYEP;
                item.key = members.get(i).type;
                item.value = members.get(i).name;
                if ("--".equals(item.value)) {
                    item.value = "— —";
                }
                datas.add(item);
            }
        }

        // The adapter is refreshed once, after the address row and all member rows are in place.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        notifyChange();
    }

    @Override
    public void notifyChange() {
        if (isViewCreated)
            initData();
    }

}
