package melnodex.app.bean;

/**
 * 客户的个人资产. data_type is a comma list of 1 (自有物业) and 2 (贷款置业).
 */
public class PropertysBean {

	private int customer_id;
	private String data_type;
	private String remark;

	public void setCustomer_id(int customer_id) {
		this.customer_id = customer_id;
	}
	public String getData_type() {
		return data_type;
	}
	public void setData_type(String data_type) {
		this.data_type = data_type;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
}
