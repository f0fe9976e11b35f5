/*
 * Shows the server's contact page in a WebView with JavaScript enabled and UTF-8 as the default
 * text encoding. Link clicks are intercepted: mailto links open the system email chooser, and
 * every other link is swallowed.
 */
package melnodex.app.activities;

import android.content.Intent;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import melnodex.app.R;
import melnodex.app.utils.NetworkInterfaceUtils;

public class FeedBackAct extends SecondBaseAct {
	private WebView webView;

	@Override
	protected void initUi() {
		super.initUi();
		webView = (WebView) findViewById(R.id.feedback_wb);
		WebChromeClient wvcc = new WebChromeClient();
		webView.setWebChromeClient(wvcc);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDefaultTextEncodingName("utf-8");
		webView.setWebViewClient(new mWebViewClient());
		webView.loadUrl(NetworkInterfaceUtils.domain + "m/visit/contact.html");
	}

	/**
	 * Only the recipient is filled in; the user picks the mail app from the chooser.
	 */
	public void sendEmail(String email) {
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("plain/text");
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { email });
		startActivity(Intent.createChooser(emailIntent, "Send mail..."));
	}

	private class mWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url.contains("mailto")) {
				String[] temp1 = url.split(":");
				if (temp1 != null && temp1.length > 1) {
					String[] temp2 = temp1[1].split("\\?");
					if (temp2 != null && temp2.length > 0) {
						String email = temp2[0];
						sendEmail(email);
					}
				}
			}
			return true;
		}
	}

	@Override
	int getLayout() {
		return R.layout.feedback_layout;
	}

	@Override
	int[] getTitles() {
		return new int[] { R.string.feed_back };
	}

	@Override
	void titleLeftBtnClick() {
		finish();
	}

}
