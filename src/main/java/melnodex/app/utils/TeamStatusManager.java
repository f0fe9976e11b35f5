/*
 * Maps a user's leader fields to one of the Consts.GroupStatus codes, or to 0 when is_leader is
 * empty.
 */
package melnodex.app.utils;

import android.text.TextUtils;

import melnodex.app.Consts;
import melnodex.app.bean.UserInfoBean;

/** 
 * @description 提供我的组织 那个类需要传递的参数
 */
public class TeamStatusManager {

	/**
	 * @description 获取当前页面的状态
	 * @param data
	 */
	public static int getMyState(UserInfoBean data) {
		int currentStatus = 0;
		int leaderId = 0;

		String leader = data.getLeader_id();
		if(!TextUtils.isEmpty(leader)) {
			leaderId = Integer.parseInt(data.getLeader_id());
		}

		if(!TextUtils.isEmpty(data.getIs_leader())){
			int isLeader = Integer.parseInt(data.getIs_leader());
			// is_leader not 1 gives [0] with no leader_id and [1] with a positive one; is_leader 1
			// with leader_id 0 gives [2]; anything else gives [3].
			currentStatus =
					(isLeader!=1 && leaderId==0) ? Consts.GroupStatus[0] :
						(isLeader!=1 && leaderId > 0) ? Consts.GroupStatus[1] :
							(isLeader == 1 && leaderId==0) ? Consts.GroupStatus[2] :
								Consts.GroupStatus[3] ;
		}
		return currentStatus;
	}
}
