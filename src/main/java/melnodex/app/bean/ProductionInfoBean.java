/*
 * Holds two string lists, both null until assigned; toString prints both.
 */
package melnodex.app.bean;

import java.util.ArrayList;

public class ProductionInfoBean {
	public ArrayList<String> total_years;
	public ArrayList<String> age;

	@Override
	public String toString() {
		return "ProductionInfoBean [total_years=" + total_years + ", age="
				+ age + "]";
	}
}
