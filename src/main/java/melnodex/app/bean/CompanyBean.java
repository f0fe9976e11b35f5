/*
 * Public-field company entry whose selection flag starts false.
 */
package melnodex.app.bean;

//保险公司bean
public class CompanyBean {
	
		public String name;
		public int id;
		public boolean isSelected = false;
		
}
