/*
 * Holds one communication record as string fields read through getters, with setters only for the
 * creation time, the reminder status, the type and the next reminder time. Status and photos keep
 * their server encodings, "1" or "0" and a comma-separated key list, and nothing in this class
 * parses them.
 */
package melnodex.app.bean;

/**
 * 客户的沟通记录 (older form of CustomerNotesV3, every field a String).
 */
public class CustomerNoteBean {

	private String id;
	private String create_time;
	private String notes;//记录内容
	private String status;//是否提醒,1为提醒,0为否
	private String type;//沟通方式
	private String next_time;//提醒时间
	private String bought_id;
	private String photos;//图片key,逗号分隔
	private String update_time;

	public String getId() {
		return id;
	}
	public String getCreate_time() {
		return create_time;
	}
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
	public String getNotes() {
		return notes;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getNext_time() {
		return next_time;
	}
	public void setNext_time(String next_time) {
		this.next_time = next_time;
	}
	public String getBought_id() {
		return bought_id;
	}
	public String getPhotos() {
		return photos;
	}
	public String getUpdate_time() {
		return update_time;
	}
}
