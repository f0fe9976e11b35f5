/*
 * Shows the current customer's personal and work details as a key/value list. onViewCreated builds
 * the adapter over a single datas list, and initData refills that list from AppContext.curCustomer
 * and then refreshes the adapter. Rows are added in a fixed order: personal rows use DEFAULT_TYEP
 * and the work rows at the end use WORK_TYPE. The list is rebuilt on every onResume and on
 * notifyChange, but only once isViewCreated is true, because datas and adapter exist only after
 * onViewCreated has run.
 */
package melnodex.app.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import melnodex.app.AppContext;
import melnodex.app.Consts;
import melnodex.app.adapter.CustomerDetialAdapter;
import melnodex.app.adapter.CustomerDetialAdapter.DetialItemKeyValue;
import melnodex.app.bean.CustomerBean;
import melnodex.app.bean.CustomerTelBean;
import melnodex.app.utils.MelnoDexUtils;

import java.util.ArrayList;
import java.util.List;

public class DetilaInfoFragment extends CusInfoBaseFragment {

    private CustomerDetialAdapter adapter;
    /**
     * Shared with the adapter, so initData changes it in place and then calls notifyDataSetChanged
     * instead of assigning a new list.
     */
    private List<DetialItemKeyValue> datas;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        datas = new ArrayList<CustomerDetialAdapter.DetialItemKeyValue>();
        adapter = new CustomerDetialAdapter(getActivity(), datas);
        listView.setAdapter(adapter);
        // Set before initData so that later notifyChange calls, which check this flag, know that
        // datas and adapter are ready.
        isViewCreated = true;
        initData();
    }

    /**
     * Clears and rebuilds every row from AppContext.curCustomer, which must be non-null here. A
     * customer field with no value either shows the dash placeholder or leaves the row's value
     * unset, depending on the row.
     */
    private void initData() {
        datas.clear();
        CustomerBean customer = AppContext.curCustomer;
        DetialItemKeyValue name = new DetialItemKeyValue();
        name.type = CustomerDetialAdapter.DEFAULT_TYEP;
        name.key = "姓名";
        name.value = customer.getName();
        datas.add(name);
        List<CustomerTelBean> phones = MelnoDexUtils.getPhones(customer);

        // Phone entries stop at the first empty number
        for (int i = 0; i < phones.size(); i++) {
            if (phones.get(i).getNumber().length() > 0) {
                DetialItemKeyValue phoneRow = new DetialItemKeyValue();
                phoneRow.type = CustomerDetialAdapter.DEFAULT_TYEP;
                phoneRow.key = Consts.getPhoneType(phones.get(i).getType());
                phoneRow.value = phones.get(i).getNumber();
                datas.add(phoneRow);
            } else {
                break;
            }
        }

        DetialItemKeyValue src = new DetialItemKeyValue();
        src.type = CustomerDetialAdapter.DEFAULT_TYEP;
        src.key = "客户来源";
        src.value = Consts.getSource(customer.getSource());
        datas.add(src);

        // The introducer row is added only when the customer's source label equals
        // Consts.SOURCE[2]. For any other source the row is absent, so the list is one row
        // shorter.
        if (Consts.getSource(customer.getSource()).compareTo(Consts.SOURCE[2]) == 0) {
            DetialItemKeyValue introduce = new DetialItemKeyValue();
            introduce.type = CustomerDetialAdapter.DEFAULT_TYEP;
            introduce.key = "介绍人";
            introduce.value = customer.getIntroducer();
            datas.add(introduce);
        }

        DetialItemKeyValue sex = new DetialItemKeyValue();
        sex.type = CustomerDetialAdapter.DEFAULT_TYEP;
        sex.key = "性别";

        // Only 1 (男) and 2 (女) map to a label. Any other number shows the dash placeholder.
        if (Integer.valueOf(customer.getSex()) == 1) {
            sex.value = Consts.SEX[0];
        } else if (Integer.valueOf(customer.getSex()) == 2) {
            sex.value = Consts.SEX[1];
        } else {
            sex.value = "— —";
        }
        datas.add(sex);

        DetialItemKeyValue birthDay = new DetialItemKeyValue();
        birthDay.type = CustomerDetialAdapter.DEFAULT_TYEP;
        birthDay.key = "生日";
        // A birthday stored as "--" is shown with the wider dash placeholder. Any other value,
        // including an empty one, is shown as it is.
        if ("--".equals(customer.getBirthday())) {
            birthDay.value = "— —";
        } else {
            birthDay.value = customer.getBirthday();
        }
        datas.add(birthDay);

        DetialItemKeyValue email = new DetialItemKeyValue();
        email.type = CustomerDetialAdapter.DEFAULT_TYEP;
        email.key = "邮箱";
        // An empty or null email leaves value unset rather than using the placeholder. The WeChat,
        // QQ, hometown, company and position rows below follow the same rule.
        if (!TextUtils.isEmpty(customer.getEmail())) {
            email.value = customer.getEmail();
        }
        datas.add(email);
        
        DetialItemKeyValue weichat = new DetialItemKeyValue();
        weichat.type = CustomerDetialAdapter.DEFAULT_TYEP;
        weichat.key = "微信";
        if (!TextUtils.isEmpty(customer.getWeichat())) {
            weichat.value = customer.getWeichat();
        }
        datas.add(weichat);
        
        DetialItemKeyValue qq = new DetialItemKeyValue();
        qq.type = CustomerDetialAdapter.DEFAULT_TYEP;
        qq.key = "QQ";
        if (!TextUtils.isEmpty(customer.getQq())) {
            qq.value = customer.getQq();
        }
        datas.add(qq);

        DetialItemKeyValue homeTown = new DetialItemKeyValue();
        homeTown.type = CustomerDetialAdapter.DEFAULT_TYEP;
        homeTown.key = "籍贯";
        if (!TextUtils.isEmpty(customer.getOwn_town())) {
            homeTown.value = customer.getOwn_town();
        }
        datas.add(homeTown);

        DetialItemKeyValue salary = new DetialItemKeyValue();
        salary.type = CustomerDetialAdapter.WORK_TYPE;
        salary.key = "年收入";
        // Only this row sets isFirst, which marks it as the first of the WORK_TYPE rows that close
        // the list.
        salary.isFirst = 1;
        salary.value = Consts.getSalary(customer.getSalary());
        // If Consts.getSalary returns an empty string, the row falls back to the placeholder.
        if ("".equals(salary.value)) {
            salary.value = "— —";
        }
        datas.add(salary);

        DetialItemKeyValue company = new DetialItemKeyValue();
        company.type = CustomerDetialAdapter.WORK_TYPE;
        company.key = "单位";
        if (!TextUtils.isEmpty(customer.getCompany())) {
            company.value = customer.getCompany();
        }
        datas.add(company);

        DetialItemKeyValue position = new DetialItemKeyValue();
        position.type = CustomerDetialAdapter.WORK_TYPE;
        position.key = "职位";
        if (!TextUtils.isEmpty(customer.getPosition())) {
            position.value = customer.getPosition();
        }
        datas.add(position);

        DetialItemKeyValue homeArea = new DetialItemKeyValue();
        homeArea.key = "单位地址";
        homeArea.type = CustomerDetialAdapter.WORK_TYPE;
        // The placeholder is used only when both parts are empty. Otherwise area and address are
        // joined with no separator, so area "X" and address "12 Y" give "X12 Y".
        if (TextUtils.isEmpty(customer.getOffice_area())
                && TextUtils.isEmpty(customer.getOffice_address())) {
            homeArea.value = "— —";
        } else {
            homeArea.value = customer.getOffice_area() + customer.getOffice_address();
        }
        datas.add(homeArea);

        // The adapter is refreshed once, after every row has been added.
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
