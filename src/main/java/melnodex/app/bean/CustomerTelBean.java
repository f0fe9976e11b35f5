/*
 * Holds one customer phone number and its type as strings; customer_id has a setter but no getter,
 * so it can be written here but not read.
 */
package melnodex.app.bean;

//客户的电话号码
public class CustomerTelBean {

	private String customer_id;
	private String type;//电话类型
	private String number;

	public void setCustomer_id(String customer_id) {
		this.customer_id = customer_id;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getNumber() {
		return number;
	}
	public void setNumber(String number) {
		this.number = number;
	}
}
