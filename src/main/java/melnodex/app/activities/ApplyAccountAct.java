package melnodex.app.activities;

import android.annotation.SuppressLint;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import melnodex.app.R;
import melnodex.app.utils.NetworkInterfaceUtils;

/**
 * The account application form, a page served beside the app's server.
 */
public class ApplyAccountAct extends SecondBaseAct {

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	protected void initUi() {
		super.initUi();
		WebView wv = (WebView) findViewById(R.id.apply_account_wv);
		wv.getSettings().setJavaScriptEnabled(true);
		// Links of the form open inside this view instead of a browser.
		wv.setWebViewClient(new WebViewClient());
		wv.loadUrl(NetworkInterfaceUtils.domain + "applyaccount.html");
	}

	@Override
	int getLayout() {
		return R.layout.apply_account_layout;
	}

	@Override
	int[] getTitles() {
		return new int[] { R.string.regist_new_user };
	}

	@Override
	void titleLeftBtnClick() {
		finish();
	}
}
