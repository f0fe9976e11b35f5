/*
 * Loads the help page from the server domain into a WebView with JavaScript and zoom enabled.
 */
package melnodex.app.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import melnodex.app.R;
import melnodex.app.utils.NetworkInterfaceUtils;

/**
 * help页面
 */
public class HelpAct extends SecondBaseAct {

	private WebView wb_help;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_personal_activity);
		// The content view is set before initUi runs, so the WebView lookup finds the inflated
		// layout.
		initUi();
	}

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	protected void initUi() {
		super.initUi();
		wb_help = (WebView) findViewById(R.id.wb_help_act);
		wb_help.setWebChromeClient(new WebChromeClient());
		WebSettings settings = wb_help.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setSupportZoom(true);// 支持放大缩小
		settings.setBuiltInZoomControls(true);// 内置缩放
		// The help page URL is the shared server domain plus "help/help.html".
		wb_help.loadUrl(NetworkInterfaceUtils.domain + "help/help.html");
	}

	@Override
	int getLayout() {
		return R.layout.help_personal_activity;
	}

	@Override
	int[] getTitles() {
		return new int[] { R.string.help_title };
	}

	@Override
	void titleLeftBtnClick() {
		this.finish();
	}
}
