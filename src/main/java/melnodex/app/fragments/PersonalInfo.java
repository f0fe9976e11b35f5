/*
 * Shows the signed-in user's avatar and real name from the stored UserInfoBean, and opens the
 * edit-profile, account, settings or about screen for the matching row. onViewCreated binds the
 * views, fills them and logs a view_myinfo event. onResume shows a loading dialog and refills the
 * views, and notifyChange refills them once the view exists.
 */
package melnodex.app.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import melnodex.app.R;
import melnodex.app.activities.AboutUsAct;
import melnodex.app.activities.AccountAct;
import melnodex.app.activities.EditUserInfoAct;
import melnodex.app.activities.SettingAct;
import melnodex.app.bean.UserInfoBean;
import melnodex.app.utils.ImageLoaderV3;
import melnodex.app.utils.ULogMsgCenter;
import melnodex.app.widgets.ExtAlertDialog;

public class PersonalInfo extends BaseFragment implements View.OnClickListener
{
	private ImageView userIcon;
	private TextView userName;
	
	/**
	 * Set before initUi, so notifyChange only refills after the views are bound.
	 */
	private boolean isCreated=false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.personalinfo_fragment, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		isCreated = true;
		initUi(view);
		ULogMsgCenter.sendUserLog("view_myinfo", "查看我的主页面");
	}
	
	
	private void initUi(View v)
	{
		v.findViewById(R.id.user_info_layout).setOnClickListener(this);
		v.findViewById(R.id.account).setOnClickListener(this);
		v.findViewById(R.id.settings).setOnClickListener(this);
		v.findViewById(R.id.about_us).setOnClickListener(this);
		userIcon = (ImageView) v.findViewById(R.id.user_icon);
		userName  = (TextView) v.findViewById(R.id.user_name);
		initData();
	}
	
	private void initData()
	{
		UserInfoBean info = UserInfoBean.getUserInfo();
		info.getHead_url();
		// The avatar is loaded into a 57 by 57 target.
		ImageLoaderV3.form(getActivity()).DisplayImage(info.getHead_url(), userIcon, 57, 57, false, false);
		userName.setText(info.getRealname());
		// Clears the dialog that onResume created; because initData runs synchronously, that
		// dialog is shown and dismissed in the same pass, and calls made with no dialog skip this.
		if(dlg!=null)
		{
			dlg.dismiss();
			dlg=null;
		}
	}
	/**
	 * Created in onResume and set to null by initData.
	 */
	private Dialog dlg;
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.user_info_layout:
			startActivity(EditUserInfoAct.class);
			break;
		
		case R.id.account:
			startActivity(AccountAct.class);
			break;
		case R.id.settings:
			startActivity(SettingAct.class);
			break;
		case R.id.about_us:
			startActivity(AboutUsAct.class);
			break;

		default:
			break;
		}
	}
	
	
	

	@Override
	public void onResume()
	{
		super.onResume();
		dlg = ExtAlertDialog.creatRequestDialog(getActivity(), "正在加载数据");
		dlg.show();
		initData();
	}


	@Override
	public void notifyChange()
	{
		if(isCreated)
			initData();
	}
	
}
