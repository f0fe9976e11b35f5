/*
 * Holds one purchased insurance record as strings. The getters for type, yearly premium, period,
 * how_long, company and bought_time return "--" when the value is null or empty. The id, save flag
 * and timestamp getters return the raw value, which may be null.
 */
package melnodex.app.bean;

import android.text.TextUtils;

public class BoughtBean {
	
		private String bought_type;//购买类型,意外 重疾 寿险等
		private String create_time;
		private String customer_id;//客户id
		private String id;
		private String pc_prices;//年缴保费
		private String period;//缴费年限
		private String save;//1或者0 是否保存在服务器
		private String server_id;
		private String update_time;
		private String how_long;//缴费年龄
		private String company;//保险公司
		private String bought_time;//购买时间
		
		
		public String getBought_type() {
			// TextUtils.isEmpty covers both null and "", so an unset or blank bought_type reads as
			// "--"; any non-empty value is returned unchanged.
			return TextUtils.isEmpty(bought_type)?"--":bought_type;
		}
		public void setBought_type(String bought_type) {
			this.bought_type = bought_type;
		}
		public String getCreate_time() {
			return create_time;
		}
		public void setCreate_time(String create_time) {
			this.create_time = create_time;
		}
		public String getCustomer_id() {
			return customer_id;
		}
		public void setCustomer_id(String customer_id) {
			this.customer_id = customer_id;
		}
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		public String getPc_prices() {
			return TextUtils.isEmpty(pc_prices)?"--":pc_prices;
		}
		public void setPc_prices(String pc_prices) {
			this.pc_prices = pc_prices;
		}
		public String getPeriod() {
			return TextUtils.isEmpty(period)?"--":period;
		}
		public void setPeriod(String period) {
			this.period = period;
		}
		public String getSave() {
			// Returned raw with no "--" fallback, unlike the display getters, so callers must
			// handle null.
			return save;
		}
		public void setSave(String save) {
			this.save = save;
		}
		/**
		 * Like the other id and time getters, this returns exactly what was set, null included.
		 */
		public String getServer_id() {
			return server_id;
		}
		public void setServer_id(String server_id) {
			this.server_id = server_id;
		}
		public String getUpdate_time() {
			return update_time;
		}
		public void setUpdate_time(String update_time) {
			this.update_time = update_time;
		}
		public String getHow_long() {
			return TextUtils.isEmpty(how_long)?"--":how_long;
		}
		public void setHow_long(String how_long) {
			this.how_long = how_long;
		}
		public String getCompany() {
			return TextUtils.isEmpty(company)?"--":company;
		}
		public void setCompany(String company) {
			this.company = company;
		}
		public String getBought_time() {
			return TextUtils.isEmpty(bought_time)?"--":bought_time;
		}
		public void setBought_time(String bought_time) {
			this.bought_time = bought_time;
		}
		
}
