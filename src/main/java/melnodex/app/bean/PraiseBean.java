/*
 * Holds the id, name and head picture URL of the sender of one like, with getters only.
 */
package melnodex.app.bean;

//团队动态的点赞
public class PraiseBean {

	private int sender_id;
	private String sender_name;
	private String sender_head_url;

	public int getSender_id() {
		return sender_id;
	}
	public String getSender_name() {
		return sender_name;
	}
	public String getSender_head_url() {
		return sender_head_url;
	}
}
