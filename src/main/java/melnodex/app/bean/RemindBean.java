package melnodex.app.bean;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import melnodex.app.utils.JsonHelper;
import melnodex.app.utils.NetworkInterfaceUtils;

import java.util.List;

/**
 * 客户提醒 (birthday or contact reminders), and the two requests that load them.
 */
public class RemindBean {

	private String customer_id;
	private String name;
	private String status;//客户状态
	private String type;
	private String date;//提醒日期
	private String lasttime;//上次联系时间
	private CustomerBean customer;

	public interface IGetDataComplete {
		/** The whole birthdaylist reply, with the lists under weeks, months and months3. */
		public void OnResult(String json);

		/** The notifylist reminders (null when the request failed) and whether a birthday remind is due. */
		public void OnResult(List<RemindBean> reminds, boolean hadBirthdayRemind);
	}

	/**
	 * 获取生日提醒. The callback runs on the main thread, only on a 200 reply.
	 */
	public static void getRemindBirthday(final IGetDataComplete callBack) {
		NetworkInterfaceUtils.getRemindBirthday(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 200) {
					callBack.OnResult((String) msg.obj);
				}
			}
		});
	}

	/**
	 * 获取其它提醒: list holds the reminders, hasbirthday is 1 when a birthday remind is due.
	 * The callback always runs, with a null list when the reply is not 200 or has no list.
	 */
	public static void getRemindOthers(final IGetDataComplete callBack) {
		NetworkInterfaceUtils.getRemindOther(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				List<RemindBean> reminds = null;
				boolean hadBirthdayRemind = false;
				if (msg.what == 200) {
					String result = (String) msg.obj;
					String listStr = JsonHelper.getJsonStrByName(result, "list");
					if (!TextUtils.isEmpty(listStr)) {
						reminds = JsonHelper.jsonToList(listStr, RemindBean.class);
					}
					hadBirthdayRemind = JsonHelper.getIntByName(result, "hasbirthday") == 1;
				}
				callBack.OnResult(reminds, hadBirthdayRemind);
			}
		});
	}

	public String getCustomer_id() {
		return customer_id;
	}
	public String getName() {
		return name;
	}
	public String getStatus() {
		return status;
	}
	public String getType() {
		return type;
	}
	public String getDate() {
		return date;
	}
	public String getLasttime() {
		return lasttime;
	}
	public CustomerBean getCustomer() {
		return customer;
	}
}
