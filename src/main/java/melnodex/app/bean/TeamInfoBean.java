/*
 * Team totals mapped from the "teaminfo" part of a JSON reply. getTeamFirst stores its callback in
 * a static field, and a later call replaces an earlier one. On message code 3, the static handler
 * parses the reply and passes that callback a list holding the parsed record, or an empty list
 * when parsing gives null.
 */
package melnodex.app.bean;

import android.os.Handler;
import android.os.Message;

import melnodex.app.utils.JsonHelper;

import java.util.ArrayList;
import java.util.List;

//团队信息
public class TeamInfoBean extends BaseBean {
	public String total_members; // 总团队人数
	public String month_place_order; // 本月投保单总数
	public String total_place_order; // 总投保单
	public String total_customer; // 总客户

	static protected IGetDataComplete<TeamInfoBean> callBack = null;

	public static void getTeamFirst(String token,
			IGetDataComplete<TeamInfoBean> callBack) {
		TeamInfoBean.callBack = callBack;
	}

	/**
	 * Created when the class is first loaded, so it binds to that thread's Looper.
	 */
	static private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 3: {
				String str = (String) msg.obj;
				String teaminfo = JsonHelper.getJsonStrByName(str, "teaminfo");

				TeamInfoBean temp = JsonHelper.jsonToObj(
						teaminfo, TeamInfoBean.class);

				List<TeamInfoBean> list = new ArrayList<TeamInfoBean>();
				if (temp != null)
					list.add(temp);
				if (callBack != null)
					callBack.OnResult(list);
				break;
			}
			default:
				break;
			}
		}
	};

}
