/*
 * Shows the signed-in user's statistics, a page from the app's server, in a WebView, with the
 * user's id as a query parameter.
 */
package melnodex.app.activities;

import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import melnodex.app.AppContext;
import melnodex.app.R;
import melnodex.app.utils.NetworkInterfaceUtils;

/**
 * Shows the user's customer statistics, a page of the app server, in a WebView.
 */
public class StatisticsAct extends SecondBaseAct {

	@Override
	protected void initUi() {
		super.initUi();
		WebView wv = (WebView) findViewById(R.id.statistics_webview);
		wv.setWebChromeClient(new WebChromeClient());
		WebSettings webSettings = wv.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDefaultTextEncodingName("utf-8");
		// A plain WebViewClient keeps links inside this view instead of opening a browser.
		wv.setWebViewClient(new WebViewClient());
		// AppContext.userInfo must already hold the signed-in user; an id of 7 loads
		// statistics.html?userid=7.
		wv.loadUrl(getUrl() + "?userid=" + AppContext.userInfo.getId());
	}

	/**
	 * The page address without its query; initUi appends the user id.
	 */
	String getUrl() {
		return NetworkInterfaceUtils.domain + "statistics.html";
	}

	@Override
	int getLayout() {
		return R.layout.statistics_act_layout;
	}

	@Override
	int[] getTitles() {
		return new int[] { R.string.statistic };
	}

	@Override
	void titleLeftBtnClick() {
		finish();
	}
}
