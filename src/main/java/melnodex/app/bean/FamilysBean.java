/*
 * Holds one family member of a customer. CustomerBean turns data_type into relation names and
 * request types, so a code missing from its RELATIONS table shows with an empty relation.
 * customer_id has a setter only.
 */
package melnodex.app.bean;

/**
 * 客户的家庭成员. data_type: 1 配偶, 2 儿子, 3 父亲, 4 母亲, 5 岳父, 6 岳母, 7 其他, 8 女儿.
 */
public class FamilysBean {

	private int customer_id;
	private int data_type;
	private String name;
	private String birthday;
	private String id_number;

	public void setCustomer_id(int customer_id) {
		this.customer_id = customer_id;
	}
	public int getData_type() {
		return data_type;
	}
	public void setData_type(int data_type) {
		this.data_type = data_type;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getBirthday() {
		return birthday;
	}
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
	public String getId_number() {
		return id_number;
	}
	public void setId_number(String id_number) {
		this.id_number = id_number;
	}
}
