/*
 * Holds three group-related notification strings, each read and written only through its getter
 * and setter; all stay null until they are set.
 */
package melnodex.app.bean;

public class NotificationBean {
	private String group_iniv;

	private String group_accept;

	private String group_dynamic;

	public String getGroup_iniv() {
		return group_iniv;
	}

	public void setGroup_iniv(String group_iniv) {
		this.group_iniv = group_iniv;
	}

	public String getGroup_accept() {
		return group_accept;
	}

	public void setGroup_accept(String group_accept) {
		this.group_accept = group_accept;
	}

	public String getGroup_dynamic() {
		return group_dynamic;
	}

	public void setGroup_dynamic(String group_dynamic) {
		this.group_dynamic = group_dynamic;
	}
}
