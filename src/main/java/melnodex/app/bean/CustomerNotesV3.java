/*
 * Holds one customer note: its text, reminder settings, image, photo and audio references, ids
 * linking it to a customer and a user, and timestamps kept as strings. Every field is private and
 * reached only through a plain getter and setter, with no derived values or checks. Callers read
 * and write fields one by one, so no order of calls is needed.
 */
package melnodex.app.bean;

public class CustomerNotesV3 {

	/**
	 * The int ids and flags default to 0 when unset, which matches the stated defaults of status
	 * and type but cannot be told apart from an explicit 0.
	 */
	private int id;
	private String create_time;
	private String notes;//笔记内容
	private int status; //是否提醒,1为提醒,0为否,默认为0,提醒的话,有时间
	private int type;//3,已失效   1:未完成  0:默认
	/**
	 * Stored as a raw string; nothing here parses or checks its format, nor that of remind_time.
	 */
	private String next_time;//提醒时间
	private String image_url;//正常返回的URL形式
	private int customer_id;
	private int userid;
	private int local_id;
	private String bought_id;
	private String photos;
	private String update_time;
	private String done_nexttime;
	private String   audio_url;//语音url
	private int 	 data_type;
	private String  audio_length;//录音时长
	/**
	 * Its accessors follow the boolean JavaBean pattern, isShowTime() and setShowTime(), so bean
	 * tools see a property named showTime.
	 */
	private boolean isShowTime;//用于显示时间
	private String picture_size;
	private String remind_time;//"提醒时间，格式：yyyy-MM-dd HH:mm:ss"
	private String customer_notes_id;
	private int dstatus;
	
	
	

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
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
	public void setNotes(String notes) {
		this.notes = notes;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getNext_time() {
		return next_time;
	}
	public void setNext_time(String next_time) {
		this.next_time = next_time;
	}
	public String getImage_url() {
		return image_url;
	}
	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}
	public int getCustomer_id() {
		return customer_id;
	}
	public void setCustomer_id(int customer_id) {
		this.customer_id = customer_id;
	}
	public int getUserid() {
		return userid;
	}
	public void setUserid(int userid) {
		this.userid = userid;
	}
	public int getLocal_id() {
		return local_id;
	}
	public void setLocal_id(int local_id) {
		this.local_id = local_id;
	}
	public String getBought_id() {
		return bought_id;
	}
	public void setBought_id(String bought_id) {
		this.bought_id = bought_id;
	}
	public String getUpdate_time() {
		return update_time;
	}
	public void setUpdate_time(String update_time) {
		this.update_time = update_time;
	}
	public String getDone_nexttime() {
		return done_nexttime;
	}
	public void setDone_nexttime(String done_nexttime) {
		this.done_nexttime = done_nexttime;
	}
	public int getDstatus() {
		return dstatus;
	}
	public void setDstatus(int dstatus) {
		this.dstatus = dstatus;
	}
	/**
	 * photos and image_url are separate strings; neither getter falls back to the other.
	 */
	public String getPhotos() {
		return photos;
	}
	public void setPhotos(String photos) {
		this.photos = photos;
	}
	public int getData_type() {
		return data_type;
	}
	public void setData_type(int data_type) {
		this.data_type = data_type;
	}
	public String getAudio_url() {
		return audio_url;
	}
	public void setAudio_url(String audio_url) {
		this.audio_url = audio_url;
	}
	public String getAudio_length() {
		return audio_length;
	}
	public void setAudio_length(String audio_length) {
		this.audio_length = audio_length;
	}
	public String getRemind_time() {
		return remind_time;
	}
	public void setRemind_time(String remind_time) {
		this.remind_time = remind_time;
	}
	public String getCustomer_notes_id() {
		return customer_notes_id;
	}
	public void setCustomer_notes_id(String customer_notes_id) {
		this.customer_notes_id = customer_notes_id;
	}
	public String getPicture_size() {
		return picture_size;
	}
	public void setPicture_size(String picture_size) {
		this.picture_size = picture_size;
	}
	public boolean isShowTime() {
		return isShowTime;
	}
	public void setShowTime(boolean isShowTime) {
		this.isShowTime = isShowTime;
	}
}
