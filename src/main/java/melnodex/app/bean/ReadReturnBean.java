/*
 * Plain holder with no methods; every field, ids included, is a String that starts null.
 */
package melnodex.app.bean;

public class ReadReturnBean {
	public String id;
	public String total_year;
	public String age;
	public String policy;
	public String ex_name;// 产品名称
	public String update_time;// 更新时间
	public String name;
	public String sex;
	public String isreply;// 是否回复
	public String payment_id;
	public String server_id;
	public String customer_id;
	public String userid;
	public String pro_id;

}
