/*
 * Lists SearchUserBean search results, each row showing a name, a second name line and a button
 * that opens TeamJoinVerifyAct for that user. Each call to getView inflates a new row and ignores
 * convertView, so no text from an earlier row can carry over.
 */
package melnodex.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import melnodex.app.R;
import melnodex.app.activities.TeamJoinVerifyAct;
import melnodex.app.bean.SearchUserBean;

import java.util.List;

public class TeamJoinSearchAdapter extends BaseAdapter{

	private List<SearchUserBean> users;
	private Context context;

	public TeamJoinSearchAdapter(Context context,List<SearchUserBean> datas) {
		this.context = context;
		this.users = datas;
	}

	@Override
	public int getCount() {
		// The list must not be null, because size is called on it directly.
		return users.size();
	}

	@Override
	public Object getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Item item = new Item();
		convertView = LayoutInflater.from(context).inflate(R.layout.team_join_team_item, null);
		item.userIcon = (ImageView) convertView.findViewById(R.id.user_icon);
		item.userName = (TextView) convertView.findViewById(R.id.user_name);
		item.telName = (TextView) convertView.findViewById(R.id.tel_name);
		
		item.opratorBtn = (Button) convertView.findViewById(R.id.oprator);
		item.opratorBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The user comes from the button tag set further down, which is read only when the
				// button is clicked.
				SearchUserBean inviteUser = (SearchUserBean)v.getTag();
				Intent verifyintent = new Intent(context,TeamJoinVerifyAct.class);
				// The extra key DESTNATION_ID carries the chosen user's id to the verify screen.
				verifyintent.putExtra("DESTNATION_ID", inviteUser.getId());
				context.startActivity(verifyintent);
			}
		});
		SearchUserBean user = (SearchUserBean) getItem(position);
		item.opratorBtn.setTag(user);
		// An empty username leaves the layout's default text in place.
		if(!TextUtils.isEmpty(user.getUsername())){
			item.userName.setText(user.getUsername());
		}
		// A non-empty telName wins over realname; if both are empty, the layout's default text
		// stays.
		if(!TextUtils.isEmpty(user.telName)){
			item.telName.setText(user.telName);
		}else if(!TextUtils.isEmpty(user.getRealname())){
			item.telName.setText(user.getRealname());
		}
		return convertView;
	}
	
	class Item{
		public ImageView userIcon;
		public TextView userName;
		public TextView telName;
		public Button opratorBtn;
	}
	
}
