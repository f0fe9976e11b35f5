/*
 * Edits rows describing insurance a customer has already bought. init adds one row per BoughtBean
 * in boughts, filling type, price, company, purchase time, duration and period. addTelLayout wires
 * each row's purchase-time selector to a date picker, and its duration and period selectors to
 * BoughtTimePicker popups. Each picker writes the chosen value back into a view inside the layout
 * that was clicked.
 */
package melnodex.app.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import melnodex.app.AppContext;
import melnodex.app.R;
import melnodex.app.bean.BoughtBean;
import melnodex.app.utils.DateTimePicker;

import java.util.ArrayList;
import java.util.List;

public class InsuranceItemLayout extends AddBaseLayout {

    public InsuranceItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    List<BoughtBean> boughts = new ArrayList<BoughtBean>();

    @Override
    protected int getItemLayout() {
        return R.layout.customer_history_insurance_item;
    }

    /**
     * Adds one row per entry in boughts (none unless set before init runs).
     */
    @Override
    public void init() {
        super.init();
        Integer.valueOf(AppContext.curCustomer.getId());
        for (int i = 0; i < boughts.size(); i++) {
            int layoutId = getItemLayout();
            View view = LayoutInflater.from(context).inflate(layoutId, null);
            EditText typEdt = (EditText) view.findViewById(R.id.bought_type_edt);
            EditText pcEdt = (EditText) view.findViewById(R.id.bought_pc);
            EditText company = (EditText) view.findViewById(R.id.bought_company);
            TextView boughtTime = (TextView) view.findViewById(R.id.bought_time);
            TextView boughtLong = (TextView) view.findViewById(R.id.bought_long);
            TextView boughtPeriod = (TextView) view.findViewById(R.id.bought_period);
            typEdt.setText(boughts.get(i).getBought_type());
            pcEdt.setText(boughts.get(i).getPc_prices());
            company.setText(boughts.get(i).getCompany());
            boughtTime.setText(boughts.get(i).getBought_time());
            boughtLong.setText(boughts.get(i).getHow_long());
            boughtPeriod.setText(boughts.get(i).getPeriod());
            addTelLayout(view);
        }
    }

    @Override
    protected void addTelLayout(View view) {
        super.addTelLayout(view);
        View boughtTimeLayout = view.findViewById(R.id.bought_time_layout);
        // v is the clicked layout, so the date lands in the bought_time view inside it. Only the
        // first ten characters of the picked date are kept.
        boughtTimeLayout.setOnClickListener(new OnClickListener() {

            public void onClick(final View v) {
                DateTimePicker.setDate(getContext(), "", false, new DateTimePicker.CusDateCallback() {

                    @Override
                    public void getTime(String time) {

                    }

                    @Override
                    public void getDate(String date) {
                        ((TextView) v.findViewById(R.id.bought_time)).setText(date.substring(0, 10));
                    }
                });
            }
        });
        View boughtLong = view.findViewById(R.id.bought_long_layout);
        boughtLong.setOnClickListener(new OnClickListener() {

            public void onClick(final View v) {
                // The popup is anchored on the clicked layout. On dismiss, the chosen value goes
                // into the bought_long view found within that layout.
                BoughtTimePicker p = new BoughtTimePicker(getContext(), new BoughtTimePicker.DissmissListen() {

                    @Override
                    public void dissMiss(String value) {
                        ((TextView) v.findViewById(R.id.bought_long)).setText(value);
                    }
                });
                p.showPop(boughtLong);
            }
        });
        View boughtPeriod = view.findViewById(R.id.bought_period_layout);
        boughtPeriod.setOnClickListener(new OnClickListener() {

            public void onClick(final View v) {
                // Same pattern for the period: the value chosen in the popup is written into the
                // bought_period view inside the clicked layout.
                BoughtTimePicker p = new BoughtTimePicker(getContext(), new BoughtTimePicker.DissmissListen() {

                    @Override
                    public void dissMiss(String value) {
                        ((TextView) v.findViewById(R.id.bought_period)).setText(value);
                    }
                });
                p.showPop(boughtPeriod);
            }
        });
    }

    public void saveBought() {

    }

}
