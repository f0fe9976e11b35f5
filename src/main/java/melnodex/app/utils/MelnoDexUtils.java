/*
 * Splits a customer's comma-separated phone string into phone beans, each tagged with type "1" and
 * the customer id, and drops repeated numbers.
 */
package melnodex.app.utils;

import android.text.TextUtils;

import melnodex.app.bean.CustomerBean;
import melnodex.app.bean.CustomerTelBean;

import java.util.ArrayList;
import java.util.List;

public class MelnoDexUtils {
	
	public static List<CustomerTelBean> getPhones(CustomerBean customer) {
		List<CustomerTelBean> phones = new ArrayList<CustomerTelBean>();
		String telsStr = customer.getTels();
		if(!TextUtils.isEmpty(telsStr)){
			boolean isExists = false;
			// For "123,456,123" this gives two beans, 123 then 456; an empty or null string gives
			// an empty list.
			String[] temp = telsStr.split(",");
			String[][] tels = new String[temp.length][2];
			for(int i = 0;i < temp.length;i++){
				tels[i][0] = "1";
				tels[i][1] = temp[i];
			}
			// skip numbers that were already added
			for (int i = 0; i < tels.length; i++) {
				for (int j = 0; j < phones.size(); j++) {
					if (tels[i][1].equals(phones.get(j).getNumber())) {
						isExists = true;
						break;
					}
				}
				if (!isExists) {
					CustomerTelBean tel = new CustomerTelBean();
					tel.setType(tels[i][0]);
					tel.setNumber(tels[i][1]);
					tel.setCustomer_id(customer.getId());
					phones.add(tel);
				}
				// Reset for each number, so one duplicate does not suppress the numbers after it.
				isExists = false;
			}
		}
		return phones;
	}
}
