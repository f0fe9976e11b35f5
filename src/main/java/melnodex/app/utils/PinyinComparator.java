/*
 * Orders CustomerBean objects by case-sensitive String comparison of their getPinyin values; a
 * null pinyin throws.
 */
package melnodex.app.utils;

import melnodex.app.bean.CustomerBean;

import java.util.Comparator;

public class PinyinComparator implements Comparator<CustomerBean>
{

	public int compare(CustomerBean o1, CustomerBean o2)
	{

		String name1 = o1.getPinyin();
		String name2 = o2.getPinyin();
		
		return name1.compareTo(name2);

	}

}
