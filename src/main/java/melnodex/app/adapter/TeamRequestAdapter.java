/*
 * Lists RequestInfoBean team requests and lets the user accept the pending ones. Tapping agree
 * chooses one of two NetworkInterfaceUtils calls by whether the current user's leader_id is above
 * zero and shows a progress dialog held in the dlg field. The Handler reply dismisses that dialog
 * and toasts the server's msg or a generic failure text. The row is not changed after a reply, so
 * the button stays until the list gets new data.
 */
package melnodex.app.adapter;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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
import melnodex.app.bean.RequestInfoBean;
import melnodex.app.bean.UserInfoBean;
import melnodex.app.utils.JsonHelper;
import melnodex.app.utils.NetworkInterfaceUtils;
import melnodex.app.widgets.ExtAlertDialog;

import java.util.List;

public class TeamRequestAdapter extends BaseAdapter{
       
	   private List<RequestInfoBean> users;
	   private Context context;	
	   private final String TAG="TeamRequestAdapter";
	   /**
	    * Shared by every accept: each tap replaces it, and a reply dismisses whichever dialog is
	    * current.
	    */
	   private Dialog dlg;
	   
	   
       public TeamRequestAdapter(Context context,List<RequestInfoBean> datas) {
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
		Item item ;
		if(convertView==null){
		  item = new Item();
		  convertView = LayoutInflater.from(context).inflate(R.layout.new_request_list_item, null);
		  item.userIcon = (ImageView) convertView.findViewById(R.id.user_icon);
		  item.userName = (TextView) convertView.findViewById(R.id.user_name);
		  item.desc = (TextView) convertView.findViewById(R.id.desc);
		  item.agreeBtn = (Button) convertView.findViewById(R.id.agree_button);
		  item.alreadyTxt = (TextView)convertView.findViewById(R.id.customer_base_txt);
		  convertView.setTag(item);
		}else{
		  item= (Item) convertView.getTag();
		}
		// The request and user are final so the click listener below can capture them; a new
		// listener replaces the old one on each bind, so a recycled row accepts its current
		// request.
		final RequestInfoBean requestInfo = (RequestInfoBean) getItem(position);
		final UserInfoBean userinfo = AppContext.userInfo;
		item.userName.setText(requestInfo.getSender_name());
		item.desc.setText(requestInfo.getWords());
		// a pending request (data_type 1) offers the agree button, a handled one the "already" text
		item.agreeBtn.setVisibility(requestInfo.getData_type() == 1 ? View.VISIBLE : View.GONE);
		item.alreadyTxt.setVisibility(requestInfo.getData_type() == 1 ? View.GONE : View.VISIBLE);
		item.agreeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// leader_id decides the call: "3" calls quitaccept and "0" calls acceptInvite; a
				// non-numeric value makes parseInt throw.
				acceppt(requestInfo, Integer.parseInt(userinfo.getLeader_id()) > 0);
			}
		});
		return convertView;
	}
	private void acceppt(final RequestInfoBean request,final boolean inTeam){
		dlg = ExtAlertDialog.creatRequestDialog(context, "请求处理中");
		dlg.show();
		if(inTeam){
			// new Handler() binds to the looper of the calling thread, which is the UI thread for
			// a click, so handleMessage can dismiss the dialog and show toasts.
			NetworkInterfaceUtils.quitaccept(request.getId()+"",new Handler(){
				@Override
				public void handleMessage(Message msg) {
					if(dlg != null && dlg.isShowing()){
						dlg.dismiss();
					}
					String resultStr = (String) msg.obj;
					// Only what 200 is treated as a reply; obj is cast to String and the JSON is
					// parsed for success and msg.
					if(msg.what == 200){
						Log.d(TAG, resultStr);
						int success = JsonHelper.getIntByName(resultStr, "success");
						String msgStr = JsonHelper.getJsonStrByName(resultStr, "msg");
						// Both outcomes toast the server's msg, so success changes nothing the
						// user sees.
						if(success == 1){
							Toast.makeText(context, msgStr, Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(context, msgStr, Toast.LENGTH_SHORT).show();	
						}
					}else{
						Toast.makeText(context, "操作失败", Toast.LENGTH_SHORT).show();
					}
				}
			});
		}else{
			// Runs when leader_id is zero or below and handles the reply the same way as the
			// branch above.
			NetworkInterfaceUtils.acceptInvite(request.getId()+"",new Handler(){

				@Override
				public void handleMessage(Message msg) {
					if(dlg != null && dlg.isShowing()){
						dlg.dismiss();
					}
					String resultStr = (String) msg.obj;
					if(msg.what == 200){
						Log.d(TAG, resultStr);
						int success = JsonHelper.getIntByName(resultStr, "success");
						String msgStr = JsonHelper.getJsonStrByName(resultStr, "msg");
						if(success == 1){
							Toast.makeText(context, msgStr, Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(context, msgStr, Toast.LENGTH_SHORT).show();	
						}
					}else{
						Toast.makeText(context, "操作失败", Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
		
	}
	/**
	 * Holds one row's child views; userIcon is looked up but never given an image here.
	 */
	class Item{
		public ImageView userIcon;
		public TextView userName;
		public TextView desc;
		public Button agreeBtn;
		public TextView alreadyTxt;
	}
	
}
