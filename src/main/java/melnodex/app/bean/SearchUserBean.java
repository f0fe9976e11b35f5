/*
 * User record mapped from JSON, with static helpers that hand lists of these records to an
 * IGetDataComplete callback. searchleaderuser joins phone numbers into one comma-separated string
 * and sends it through NetworkInterfaceUtils.searchLinker. On a 200 reply, it parses the "list"
 * array for the callback it was given. searchUser only stores its callback in the shared static
 * field, which the static handler uses when it receives message code 3; a later call replaces an
 * earlier callback.
 */
package melnodex.app.bean;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import melnodex.app.adapter.ImportCusAdapter;
import melnodex.app.utils.JsonHelper;
import melnodex.app.utils.NetworkInterfaceUtils;

import java.util.List;

public class SearchUserBean extends BaseBean {

	private static final String TAG = "SearchUserBean";
	/**
	 * The only message code the static handler acts on; other codes are ignored.
	 */
	private static final int GET_DATA_COMPELETE = 3;

	private String username;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	private String qq;

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	private String update_time;

	public String getUpdate_time() {
		return update_time;
	}

	public void setUpdate_time(String update_time) {
		this.update_time = update_time;
	}

	private String leader_id;

	public String getLeader_id() {
		return leader_id;
	}

	public void setLeader_id(String leader_id) {
		this.leader_id = leader_id;
	}

	private String realname;

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	private String is_leader;

	public String getIs_leader() {
		return is_leader;
	}

	public void setIs_leader(String is_leader) {
		this.is_leader = is_leader;
	}

	private String mobile1;

	public String getMobile1() {
		return mobile1;
	}

	public void setMobile1(String mobile1) {
		this.mobile1 = mobile1;
	}

	private String company;

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	private String share;

	public String getShare() {
		return share;
	}

	public void setShare(String share) {
		this.share = share;
	}

	private String email;

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	private String weichat;

	public String getWeichat() {
		return weichat;
	}

	public void setWeichat(String weichat) {
		this.weichat = weichat;
	}

	private String head_url;

	public String getHead_url() {
		return head_url;
	}

	public void setHead_url(String head_url) {
		this.head_url = head_url;
	}

	private String local_id;

	public String getLocal_id() {
		return local_id;
	}

	public void setLocal_id(String local_id) {
		this.local_id = local_id;
	}

	private String position;

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	private String sex;

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	private String nickname;

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	private String id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	private String mobile2;

	public String getMobile2() {
		return mobile2;
	}

	public void setMobile2(String mobile2) {
		this.mobile2 = mobile2;
	}


	@Override
	public String toString() {
		return "SearchUserBean [username=" + username + ", qq=" + qq
				+ ", update_time=" + update_time + ", leader_id=" + leader_id
				+ ", realname=" + realname + ", is_leader=" + is_leader
				+ ", mobile1=" + mobile1 + ", company=" + company + ", share="
				+ share + ", email=" + email + ", weichat=" + weichat
				+ ", head_url=" + head_url + ", local_id=" + local_id
				+ ", position=" + position + ", sex=" + sex + ", nickname="
				+ nickname + ", id=" + id + ", mobile2=" + mobile2
				+ ", telName=" + telName + "]";
	}

	/**
	 * Public field with no accessor pair; toString prints it last.
	 */
	public String telName;

	public static void searchUser(String token, String searchTxt,
			IGetDataComplete<SearchUserBean> callBack) {
		SearchUserBean.callBack = callBack;
	}

	public static void searchTeamUser(List<ImportCusAdapter.Phones> tels,
			IGetDataComplete<SearchUserBean> callBack) {
		// Behaves the same as searchleaderuser, since it only forwards both arguments.
		searchleaderuser(tels, callBack);

	}

	/**
	 * The callback is final so the anonymous handler can use it. Inside, it shadows the static
	 * field, so results from this path never go through the shared callback.
	 */
	public static void searchleaderuser(List<ImportCusAdapter.Phones> tels,
			final IGetDataComplete<SearchUserBean> callBack) {
		StringBuilder builder = new StringBuilder();
		// Joins the tel values with commas and no trailing comma. For example, numbers a, b and c
		// give "a,b,c", one number gives just that number, and an empty list gives an empty
		// string. A null list throws on size().
		for (int i = 0; i < tels.size(); i++) {
			if (i == tels.size() - 1) {
				builder.append(tels.get(i).tel);
			} else
				builder.append(tels.get(i).tel + ",");
		}
		// The no-argument Handler binds to the calling thread's Looper, so this must be called on
		// a thread that has one, and replies arrive on that thread.
		NetworkInterfaceUtils.searchLinker(builder.toString(), new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Any other code is dropped without calling the callback.
				if (msg.what == 200) {

					String result = (String) msg.obj;
					Log.d(TAG, result);

					String listStr = JsonHelper
							.getJsonStrByName(result, "list");
					// When "list" is empty, the callback is not called at all, so callers get no
					// signal for an empty result.
					if (!TextUtils.isEmpty(listStr)) {
						List<SearchUserBean> temp = JsonHelper.jsonToList(
								listStr, SearchUserBean.class);
						if (callBack != null)
							callBack.OnResult(temp);
					}

				}
			}
		});

	}

	/**
	 * Shared by every caller of searchUser, so only one callback is held at a time.
	 */
	static private IGetDataComplete<SearchUserBean> callBack = null;

	/**
	 * Created when the class is first loaded, so it binds to that thread's Looper.
	 */
	static private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_DATA_COMPELETE: {
				// The user list sits inside "tables", and only a non-empty result reaches the
				// callback.
				String listStr = JsonHelper.getJsonStrByName(
						(String) msg.obj, "tables");
				String personlistStr = JsonHelper.getJsonStrByName(
						listStr, "user");
				if (!TextUtils.isEmpty(personlistStr)) {
					List<SearchUserBean> temp = JsonHelper.jsonToList(
							personlistStr, SearchUserBean.class);

					if (callBack != null)
						callBack.OnResult(temp);
				}
				break;
			}
			default:
				break;
			}
		}
	};

}
