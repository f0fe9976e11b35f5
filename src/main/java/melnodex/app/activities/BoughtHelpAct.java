/*
 * Shows a help page in a WebView with JavaScript on and UTF-8 as the default text encoding, under
 * the title "使用帮助"; the left title button closes the screen and the right one does nothing.
 */
package melnodex.app.activities;

import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import melnodex.app.R;
import melnodex.app.utils.NetworkInterfaceUtils;

import java.net.URI;

public class BoughtHelpAct extends CustomerBaseAct {

	private WebView wv;
	
	@Override
	protected void initUi() {
		super.initUi();

		wv = (WebView)findViewById(R.id.bought_help_wv);
		wv.setWebChromeClient(new WebChromeClient());
		WebSettings webSettings = wv.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDefaultTextEncodingName("utf-8");
		// With a WebViewClient set, links open inside this WebView rather than being handed to
		// another app.
		wv.setWebViewClient(new WebViewClient());
		// Resolving the absolute path "/policy/help.html" keeps the scheme and host of domain but
		// replaces whatever path domain has.
		wv.loadUrl(URI.create(NetworkInterfaceUtils.domain).resolve("/policy/help.html").toString());
	}
	
	@Override
	int getLayout() {
		return R.layout.bought_help_layout;
	}

	@Override
	String[] getTitles() {
		return new String[] { "", "使用帮助","" };
	}

	@Override
	void titleLeftBtnClick() {
		this.finish();
	}

	@Override
	void titleRightBtnClick() {
		
	}

}
