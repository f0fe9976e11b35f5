/*
 * Lists team members with an avatar, a name and a leader marker, and opens a member list for
 * leaders of the user's own team. Each row's Item holder is kept in the view's tag. Avatars start
 * as a default image and are replaced when an AdapterHandler receives downloaded bytes from
 * OSSHelper, writes them to disk and decodes them; each handler is tied to one row and one URL.
 * Which leader marker shows depends on the two flags fixed at construction and, for a boss team,
 * on the leader_id of the user info read from AppContext when the adapter was built.
 */
package melnodex.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import melnodex.app.AppContext;
import melnodex.app.R;
import melnodex.app.activities.TeamMemberAct;
import melnodex.app.bean.UserInfoBean;
import melnodex.app.utils.JsonHelper;
import melnodex.app.utils.NetworkInterfaceUtils;
import melnodex.app.utils.OSSHelper;
import melnodex.app.utils.UserIconHelper;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class TeamsAdapter extends BaseAdapter{

    /**
     * Must not be null, because getCount and getItem use it directly.
     */
    private List<UserInfoBean> users;
    private Context context;
    private UserInfoBean myInfo;
    private boolean isMyTeam; 
    private boolean isMyBossTeam;
    
    public TeamsAdapter(Context context, List<UserInfoBean> usersList, boolean isMy, boolean isBossTeam){
        this.context = context;
        users = usersList;
        // Captured once, so a later reassignment of AppContext.userInfo is not picked up; the
        // boss-team branch calls getLeader_id() on it.
        myInfo = AppContext.userInfo; //各自自己的信息
        isMyTeam = isMy;
        isMyBossTeam = isBossTeam;
    }
    
	@Override
	public int getCount() {
		return users.size();
	}

	@Override
	public Object getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if(convertView == null){
			item = new Item();
			convertView = LayoutInflater.from(context).inflate(R.layout.team_list_item, null);
			item.userIcon = (ImageView)convertView.findViewById(R.id.user_icon);
			item.userName = (TextView)convertView.findViewById(R.id.user_name);
			item.user_leader = (Button)convertView.findViewById(R.id.user_leader);
			item.iv_leader = (ImageView)convertView.findViewById(R.id.user_desc_img);
			convertView.setTag(item);
		}else{
			item = (Item) convertView.getTag();
		}
		
		final UserInfoBean user = (UserInfoBean) getItem(position);
		item.headUrl = user.getHead_url();
		// Reset first so a recycled row never shows the previous user's avatar while the new one
		// loads, and stays on the default when the URL is empty.
		item.userIcon.setImageResource(R.drawable.user_default_head2x);
		if(!TextUtils.isEmpty(user.getHead_url())){
			OSSHelper.getUserIcon(user.getHead_url(), item.userIcon, new AdapterHandler(item, user.getHead_url()));
		}
		item.userName.setText(user.getRealname());
		
		Log.i("team", "teamInfo"+user);
		
		// Own team: a leader gets the clickable user_leader button. Boss team: only the leader
		// whose id equals my leader_id gets the static icon. Any other team: every leader gets the
		// icon. Non-leaders show neither, and "1".equals treats a null is_leader as not a leader.
		if(isMyTeam){
			if("1".equals(user.getIs_leader())){
				item.user_leader.setVisibility(View.VISIBLE);
				item.iv_leader.setVisibility(View.GONE);
			}else{
				item.user_leader.setVisibility(View.GONE);
				item.iv_leader.setVisibility(View.GONE);
			}
		}else{
			if(isMyBossTeam){
				if("1".equals(user.getIs_leader()) && myInfo.getLeader_id().equals(user.getId())){
					item.user_leader.setVisibility(View.GONE);
					item.iv_leader.setVisibility(View.VISIBLE);
				}else{
					item.user_leader.setVisibility(View.GONE);
					item.iv_leader.setVisibility(View.GONE);
				}
			}else{
				if("1".equals(user.getIs_leader())){
					item.user_leader.setVisibility(View.GONE);
					item.iv_leader.setVisibility(View.VISIBLE);
				}else{
					item.user_leader.setVisibility(View.GONE);
					item.iv_leader.setVisibility(View.GONE);
				}
			}
		}
		
		item.user_leader.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//调用接口获取数据,成功跳转至TeamMemberAct
				NetworkInterfaceUtils.getMemberlist(user.getId(),1, new Handler(){
					@Override
					public void handleMessage(Message msg) {
						
						// The Handler is created inside onClick on the main thread, so this runs
						// there; only code 200 starts TeamMemberAct, with the list JSON as the
						// "obj" extra, and other codes are ignored.
						if(msg.what == 200){
							//获取成员列表数据,list 标签里的数据
							String listStr = JsonHelper.getJsonStrByName((String) msg.obj, "list");
							//启动TeamMemberAct
							Intent intent = new Intent(context,TeamMemberAct.class);
							intent.putExtra("obj", listStr);
							context.startActivity(intent);
						}
					}
				});
				
			}
		});
		return convertView;
	}
	
	/**
	 * Overwritten by every getView; each AdapterHandler keeps its own Item reference, so later
	 * rows do not redirect it.
	 */
	private Item item;
	class Item{
		ImageView userIcon;
		TextView userName;
		Button user_leader;
		ImageView iv_leader;
		String headUrl;
	}
	
	class AdapterHandler extends Handler{
		private final Item rowItem;
		private final String url;

		AdapterHandler(Item rowItem, String url){
			this.rowItem = rowItem;
			this.url = url;
		}

		@Override
		public void handleMessage(Message msg) {
			// Acts only on what 1 with arg1 0; any other message leaves the default image in
			// place.
			if(msg.what == 1){
				if(msg.arg1 == 0){
					Bundle b = msg.getData();
					String imgPath = b.getString("path");
					byte[] data = b.getByteArray("data");
					
					try {
						// The bytes go to the file first because the bitmap is decoded from that
						// path, not from the array.
						BufferedOutputStream bos = new BufferedOutputStream(
								new FileOutputStream(new File(imgPath)));
						bos.write(data);
						bos.flush();
						bos.close();
						
						Bitmap bitmap = UserIconHelper.getBitmap(imgPath);
						// Skips the update when the row has since been rebound, e.g. a row
						// recycled from user A to user B ignores A's late download.
						if(TextUtils.equals(url, rowItem.headUrl)){
							rowItem.userIcon.setImageBitmap(bitmap);
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
						Log.i("出错了:", "错误信息:"+imgPath);
					}
				}
			}
		}
	}
}
