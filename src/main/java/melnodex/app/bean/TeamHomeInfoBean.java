package melnodex.app.bean;

/**
 * 团队首页的互动消息: a comment (type 1) or a like (type 2) on one of my dynamics.
 */
public class TeamHomeInfoBean {

	private int id;
	private int dynamic_id;
	private int type;
	private int isread;//0:未读 1:已读
	private String sender_name;
	private String sender_head_url;
	private String send_time;
	private String words;

	public int getId() {
		return id;
	}
	public int getDynamic_id() {
		return dynamic_id;
	}
	public int getType() {
		return type;
	}
	public int getIsread() {
		return isread;
	}
	public String getSender_name() {
		return sender_name;
	}
	public String getSender_head_url() {
		return sender_head_url;
	}
	public String getSend_time() {
		return send_time;
	}
	public String getWords() {
		return words;
	}
}
