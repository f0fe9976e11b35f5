/*
 * Request message record extending BaseBean, with a getter and setter pair for each field and no
 * other logic.
 */
package melnodex.app.bean;

//请求信息
public class RequestInfoBean extends BaseBean {

	private String sender_head_url;

	private String sender_name;

	private String send_time;

	/**
	 * The int fields start at 0, so an unset id, type or sender cannot be told apart from a real
	 * 0.
	 */
	private int data_type;
	private String words;
	private int sender_id;
	private int leader_id;
	/**
	 * id is separate from sender_id and leader_id; all three are plain ints with no range checks
	 * in their setters.
	 */
	private int id;

	public String getSender_head_url() {
		return sender_head_url;
	}
	public void setSender_head_url(String sender_head_url) {
		this.sender_head_url = sender_head_url;
	}
	public String getSender_name() {
		return sender_name;
	}
	public void setSender_name(String sender_name) {
		this.sender_name = sender_name;
	}
	public int getData_type() {
		return data_type;
	}
	public void setData_type(int data_type) {
		this.data_type = data_type;
	}
	public String getSend_time() {
		return send_time;
	}
	public void setSend_time(String send_time) {
		this.send_time = send_time;
	}
	public String getWords() {
		return words;
	}
	public void setWords(String words) {
		this.words = words;
	}
	public int getSender_id() {
		return sender_id;
	}
	public void setSender_id(int sender_id) {
		this.sender_id = sender_id;
	}
	public int getLeader_id() {
		return leader_id;
	}

	public void setLeader_id(int leader_id) {
		this.leader_id = leader_id;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
}
