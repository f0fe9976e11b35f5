/*
 * Opens the ShareSDK one-key share panel with one of three preset contents: an invitation to join
 * the user's team, an insurance plan, or a policy history. Each method initialises ShareSDK with
 * the given context, fills title, text, link, image, comment and site fields on a new OnekeyShare,
 * then shows it, so the three differ only in the values they pass.
 */
package melnodex.app.utils;

import android.content.Context;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import melnodex.app.AppContext;
import melnodex.app.R;

public class ShareUtils
{

	public static void share(Context context)
	{

		ShareSDK.initSDK(context);
		OnekeyShare oks = new OnekeyShare();
		// Makes authorisation use the web flow rather than single sign-on through an installed
		// client app.
		oks.disableSSOWhenAuthorize();
		// title标题，微信、QQ和QQ空间等平台使用
		oks.setTitle(context.getResources().getString(R.string.app_name));
		// titleUrl QQ和QQ空间跳转链接。url 微信、微信朋友圈、微信收藏 的链接
		oks.setTitleUrl("http://www.app.example/wx/wxshare.html");
		// text是分享文本，所有平台都需要这个字段
		oks.setText("邀请同事加入记信，互相促进，共同进步。");

		// 加入团队的链接，带上当前用户作为领导的id
		String url = "http://pro.app.example:7001/melnodex-index/wx/addTeam.html?leaderid=" + AppContext.userInfo.getId();
		// The invitation link appends the current user's id as leaderid, so AppContext.userInfo
		// must be set before sharing.
		oks.setUrl(url);

		// comment是我对这条分享的评论，仅在人人网和QQ空间使用
		oks.setComment("来自记信");
		// 分享显示的标题
		oks.setSite(context.getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址，仅在QQ空间使用
		oks.setSiteUrl("http://www.app.example/wx/wxshare.html");
		//设置默认分享logo的地址
		oks.setImageUrl("http://www.app.example/wx/dodo_logo2_20150403.png");
		oks.show(context);

	}
	
	/**
	 * The plan link serves as both the share URL and the site URL, and userName is spliced into
	 * the fixed message text.
	 */
	public static void sharePlan(Context context,String url,String imageUrl,
			String title,String userName)
	{

		ShareSDK.initSDK(context);
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();
		// title标题，微信、QQ和QQ空间等平台使用
		oks.setTitle(title);
		// text是分享文本，所有平台都需要这个字段
		oks.setText("用戶"+userName+"为你设计的专属保险计划书，请查阅！保险--让生活更美好");
		// 计划书的路径
		oks.setUrl(url);
		// 默认分享地计划书logo的地址
		oks.setImageUrl(imageUrl);
		// comment是我对这条分享的评论，仅在人人网和QQ空间使用
		oks.setComment("来自记信保险");
		// 分享显示的标题
		oks.setSite(context.getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址，仅在QQ空间使用
		oks.setSiteUrl(url);
		oks.show(context);

	}
	
	/**
	 * Same as sharePlan, but the message text describes the shared user's policy history instead.
	 */
	public static void shareBought(Context context,String url,String imageUrl,
			String title,String userName)
	{

		ShareSDK.initSDK(context);
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();
		// title标题，微信、QQ和QQ空间等平台使用
		oks.setTitle(title);
		// text是分享文本，所有平台都需要这个字段
		oks.setText("用戶"+userName+"的保单历史记录");
		oks.setUrl(url);
		oks.setImageUrl(imageUrl);
		// comment是我对这条分享的评论，仅在人人网和QQ空间使用
		oks.setComment("来自记信保险");
		// 分享显示的标题
		oks.setSite(context.getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址，仅在QQ空间使用
		oks.setSiteUrl(url);
		oks.show(context);

	}
	

}
