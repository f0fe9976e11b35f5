/*
 * Shows user search results for building a team. Each row has a button that confirms and then
 * sends a team invitation for that user. A new row view is inflated on every bind, so holder and
 * listener are never reused. The invite call reports its outcome through a Handler, which shows
 * the server's message or a sent notice as a toast.
 */
package melnodex.app.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import melnodex.app.AppContext;
import melnodex.app.R;
import melnodex.app.bean.SearchUserBean;
import melnodex.app.bean.ServerResBean;
import melnodex.app.bean.UserInfoBean;
import melnodex.app.utils.JsonHelper;
import melnodex.app.utils.NetworkInterfaceUtils;
import melnodex.app.widgets.ExtAlertDialog;

import java.util.List;

public class TeamCreateSearchAdapter extends BaseAdapter{
	private Context context;
	private List<SearchUserBean> users;
	/**
	 * Shows a toast for a parsed server response: codes 1 and 107 are reported as sent, 999 as
	 * failed, and any other code shows nothing.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			ServerResBean res = ServerResBean.getObj((String)msg.obj);
			switch(res.retcode){
			case 1:
			case 107:
				Toast.makeText(context, "消息已经发送", Toast.LENGTH_SHORT).show();
				break;
			case 999:
				Toast.makeText(context, "邀请失败", Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};
	
	public TeamCreateSearchAdapter(Context context,List<SearchUserBean> datas){
		this.context = context;
		this.users = datas;
	}

	@Override
	public int getCount() {
		// Needs a non-null list, since there is no null guard here.
		return users.size();
	}

	@Override
	public Object getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored and a row is always inflated fresh, so each bind gets its own
		// holder and click listener.
		Item item = new Item();
		convertView = LayoutInflater.from(context).inflate(R.layout.team_create_list_item, null);
		item.userIcon = (ImageView)convertView.findViewById(R.id.user_icon);
		item.userName = (TextView)convertView.findViewById(R.id.user_name);
		item.telName = (TextView)convertView.findViewById(R.id.tel_name);
		item.opratorBtn = (Button)convertView.findViewById(R.id.oprator);
		item.opratorBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The user comes from the button's tag, which is set further down in this method,
				// so the dialog names the row the button belongs to.
				final SearchUserBean inviteUser = (SearchUserBean)v.getTag();
				ExtAlertDialog.showSureDlg(context, "", "邀请"+inviteUser.getRealname()+"加入你的团队？", "确定", new ExtAlertDialog.IExtDlgClick(){
					public void Oclick(int result) {
						if(result==1){
							invite(inviteUser);
						}
					}
				});
			}
		});
		
		SearchUserBean user = (SearchUserBean)getItem(position);
		item.opratorBtn.setTag(user);
		// The username is set only when non-empty; otherwise the freshly inflated layout's default
		// text stays.
		if(!TextUtils.isEmpty(user.getUsername()))
			item.userName.setText(user.getUsername());
		// The phone-contact name is preferred, with the real name as fallback. If both are empty,
		// the field keeps its layout default.
		if(!TextUtils.isEmpty(user.telName))
			item.telName.setText(user.telName);
		else if(!TextUtils.isEmpty(user.getRealname()))
			item.telName.setText(user.getRealname());
		return convertView;
	}
	
	private void invite(SearchUserBean inviteUser){
		UserInfoBean self = AppContext.userInfo;
		// Sender id and real name come from the logged-in user in AppContext. The invite text is
		// built with the sender's real name.
		NetworkInterfaceUtils.inviteMember(self.getId(), inviteUser.getId(), "2", self.getRealname()+"邀请您加入他的团队", new Handler(){
			public void handleMessage(Message msg) {
				String result = (String)msg.obj;
				// A success field of 1 shows the request-sent toast. Anything else shows the
				// server's msg field instead.
				if(JsonHelper.getIntByName(result, "success")==1){
					Toast.makeText(context, "请求已发送，等待对方回应", Toast.LENGTH_SHORT).show();
				}else{
					String str = JsonHelper.getJsonStrByName(result, "msg");
					Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	class Item{
		public ImageView userIcon;
		public Button opratorBtn;
		public TextView userName;
		public TextView telName;
	}
}
