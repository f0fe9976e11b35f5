/*
 * Rank data for a user, with a static handler that turns a JSON reply into a list for a stored
 * callback. getMyRank saves the callback in a shared static field, so a later call replaces an
 * earlier one. On message code 3, the handler parses msg.obj as a whole MyRankBean and calls that
 * callback.
 */
package melnodex.app.bean;

import android.os.Handler;
import android.os.Message;

import melnodex.app.utils.JsonHelper;

import java.util.ArrayList;
import java.util.List;

public class MyRankBean extends BaseBean {
	public String percentage;
	/**
	 * Starts as one null slot until it is replaced.
	 */
	public Rank[] rank = new Rank[1];

	public class Rank {
		public String place_order;
		public String total_touch;
		public String server_id;
		public String total_customer;
		public String name;
		public String total_prices;
		public String rank;
	}

	protected static IGetDataComplete<MyRankBean> callBack = null;

	public static void getMyRank(String token,
			IGetDataComplete<MyRankBean> callBack) {
		MyRankBean.callBack = callBack;
	}

	/**
	 * Created when the class is first loaded, so it binds to that thread's Looper.
	 */
	static private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 3: {
				String json = (String) msg.obj;
				MyRankBean temp = JsonHelper.jsonToObj(
						json, MyRankBean.class);
				List<MyRankBean> list = new ArrayList<MyRankBean>();
				// A null parse still reaches the callback, but as an empty list.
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
