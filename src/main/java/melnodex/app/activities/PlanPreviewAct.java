/*
 * Shows a generated plan page in a WebView and shares its address. initUi loads the "url" extra
 * with zoom, JavaScript and wide viewport enabled. The first resume shows a loading dialog, and
 * the dialog is closed when a page finishes loading. Links stay in this WebView, except tel:
 * links, which are handed to the system and pause WebView timers until a later resume restores
 * them.
 */
package melnodex.app.activities;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import melnodex.app.AppContext;
import melnodex.app.R;
import melnodex.app.bean.UserInfoBean;
import melnodex.app.utils.ShareUtils;
import melnodex.app.utils.SharedPreferenceUtils;
import melnodex.app.widgets.ExtAlertDialog;

public class PlanPreviewAct extends CustomerBaseAct {
	
	WebView wv_plan_preview;
	private String planUrl;
	
	private String plan_name;
	
	@Override
	int getLayout() {
		return R.layout.plan_preview_activity;
	}

	@Override
	String[] getTitles() {
		// The left title is empty, the middle is the preview title, and the right button's label
		// is the share text.
		return new String[]{"", getResources().getString(R.string.plan_preview), getResources().getString(R.string.plan_share)} ;
	}

	@Override
	void titleLeftBtnClick() {
		finish();
	}

	/**
	 * Shares the plan address together with the icon URL saved under "ImageUrl", the plan name and
	 * the current user's real name.
	 */
	@Override
	void titleRightBtnClick() {
		//替换url中的固定域名
		String domain = "http://plan.example:7001/plan/";
		String replaceUrl = "http://plan.example:7001/plan/";
		String mUrl = planUrl.replace(domain, replaceUrl);
		
		Log.d("123", mUrl);
		String iconImageUrl = SharedPreferenceUtils.getSharedPreferenceStringValue("ImageUrl");
		UserInfoBean info = AppContext.userInfo;	//userInfoBean
		ShareUtils.sharePlan(this, mUrl,iconImageUrl,plan_name,info.getRealname());
	}

	/**
	 * Ensures that only the first resume shows the loading dialog.
	 */
	private boolean isFirstOpen = true;
	
	@Override
	protected void initUi() {
		super.initUi();
		wv_plan_preview = (WebView) findViewById(R.id.wv_plan_preview);
		WebSettings webSettings = wv_plan_preview.getSettings();
		//支持缩放
        webSettings.setBuiltInZoomControls(true);
        // 设置支持JavaScript交互式操作
        webSettings.setJavaScriptEnabled(true);
        
        webSettings.setUseWideViewPort(true);
		
		planUrl = getIntent().getStringExtra("url");
		plan_name = getIntent().getStringExtra("plan_name");
		
		wv_plan_preview.loadUrl(planUrl);
		//设置支持跳转
		wv_plan_preview.setWebViewClient(new WebViewClient(){
			public void onPageStarted(WebView view, String url,
					Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				//关闭对话
				if (dlg != null) {
					dlg.dismiss();
				}
			}

			// Returning true stops default handling. Every URL except tel: is then loaded in
			// this WebView by hand.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// 页面中的链接继续在当前WebView中打开，电话链接交给系统处理
				if (url.startsWith("tel:")) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					PlanPreviewAct.this.startActivity(intent);
					view.pauseTimers();
					return true;
				}
				view.loadUrl(url);
				return true;
			}
		});

	}
	private Dialog dlg=null;

	protected void onResume() {
		super.onResume();

		if (isFirstOpen) {
			isFirstOpen = false;
			dlg = ExtAlertDialog.creatRequestDialog(PlanPreviewAct.this, "正在加载数据");
			dlg.show();
		}else{
			// Restores the timers that were paused when a tel: link sent the user away.
			// resumeTimers applies to all WebViews in the process.
			wv_plan_preview.resumeTimers();
			// Later resumes drop the dialog reference once it is no longer showing.
			if (dlg != null && !dlg.isShowing()) {
				dlg=null;
			}
		
		}
	}

}
