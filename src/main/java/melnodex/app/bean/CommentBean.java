package melnodex.app.bean;

/**
 * 团队动态的评论. receive_id is 0 for a comment on the dynamic itself, otherwise the id of the
 * user being answered.
 */
public class CommentBean {

	private int id;
	private int dynamic_id;
	private int sender_id;
	private String sender_name;
	private String sender_head_url;
	private int receive_id;
	private String receive_name;
	private String words;
	private String send_time;

	public int getDynamic_id() {
		return dynamic_id;
	}
	public int getSender_id() {
		return sender_id;
	}
	public String getSender_name() {
		return sender_name;
	}
	public String getSender_head_url() {
		return sender_head_url;
	}
	public int getReceive_id() {
		return receive_id;
	}
	public String getReceive_name() {
		return receive_name;
	}
	public String getWords() {
		return words;
	}
	public String getSend_time() {
		return send_time;
	}
}
