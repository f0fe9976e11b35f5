/*
 * A read-only row of the business-development list: customer summary fields with an int status,
 * plus the latest note as a CustomerNotesV3 and the full CustomerBean. Every field has only a
 * getter, so its value comes from parsing and no method of this class changes it.
 */
package melnodex.app.bean;

/**
 * 展业列表的一行: a customer (id is the customer id) with its latest record.
 */
public class ExtendBusinessBean {

	private int id;
	private String name;
	private String firstletter;
	private String company;
	private String position;
	private String labels;
	private int status;//客户状态 1..8
	private String update_time;
	private CustomerNotesV3 customer_notes;//最近一条记录
	private CustomerBean customer;

	public int getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public String getFirstletter() {
		return firstletter;
	}
	public String getCompany() {
		return company;
	}
	public String getPosition() {
		return position;
	}
	public String getLabels() {
		return labels;
	}
	public int getStatus() {
		return status;
	}
	public String getUpdate_time() {
		return update_time;
	}
	public CustomerNotesV3 getCustomer_notes() {
		return customer_notes;
	}
	public CustomerBean getCustomer() {
		return customer;
	}
}
