/*
 * Wraps a list of CustomerStatusBeam entries together with the is_tag_dynamic switch string.
 */
package melnodex.app.bean;

import java.util.List;

public class CustomerStatusListBean {

private List<CustomerStatusBeam> list;
private String is_tag_dynamic;//标签动态开关

	public String getIs_tag_dynamic() {
	return is_tag_dynamic;
}

public void setIs_tag_dynamic(String is_tag_dynamic) {
	this.is_tag_dynamic = is_tag_dynamic;
}

	/**
	 * Returns the held list itself, which may be null.
	 */
	public List<CustomerStatusBeam> getList() {
		return list;
	}

	public void setList(List<CustomerStatusBeam> list) {
		this.list = list;
	}
}
