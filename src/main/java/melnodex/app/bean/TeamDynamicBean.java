package melnodex.app.bean;

import java.util.List;

/**
 * 团队动态, with its likes and comments. The two lists are added to in place when the user
 * likes or comments.
 */
public class TeamDynamicBean {

	private int id;
	private int user_id;
	private String realname;
	private String head_url;
	private String leadername;
	private String textual;
	private String picture_url;//图片key,逗号分隔
	private String create_time;
	private int islike;//1:我已点赞
	private List<PraiseBean> likes;
	private List<CommentBean> comments;

	public int getId() {
		return id;
	}
	public int getUser_id() {
		return user_id;
	}
	public String getRealname() {
		return realname;
	}
	public String getHead_url() {
		return head_url;
	}
	public String getLeadername() {
		return leadername;
	}
	public String getTextual() {
		return textual;
	}
	public String getPicture_url() {
		return picture_url;
	}
	public String getCreate_time() {
		return create_time;
	}
	public int getIslike() {
		return islike;
	}
	public void setIslike(int islike) {
		this.islike = islike;
	}
	public List<PraiseBean> getLikes() {
		return likes;
	}
	public List<CommentBean> getComments() {
		return comments;
	}
}
