/*
 * Orders city beans by their sort letters and puts every "#" entry after all the others. Two "#"
 * entries are equal, so a stable sort keeps their order. For example, "A" against "#" gives -1,
 * and "A" against "B" uses String.compareTo.
 */
package melnodex.app.utils;

import melnodex.app.bean.CityDetailBean;

import java.util.Comparator;

public class CityPinyinComparator implements Comparator<CityDetailBean>{

	@Override
	public int compare(CityDetailBean o1, CityDetailBean o2) {
		if (o1.getSortLetters().equals("#") && o2.getSortLetters().equals("#")) {
            return 0;
        } else if (o2.getSortLetters().equals("#")) {
            return -1;
        } else if (o1.getSortLetters().equals("#")) {
            return 1;
        } else {
            return o1.getSortLetters().compareTo(o2.getSortLetters());
        }
	}

}
