/*
 * Displays the agreement page in a WebView with JavaScript and built-in zoom enabled; the back
 * button just finishes.
 */
package melnodex.app.activities;

import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import melnodex.app.R;
import melnodex.app.utils.NetworkInterfaceUtils;

public class ShowProtocolAct extends SecondBaseAct {

	private WebView wb_showprotocol;

	@Override
	protected void initUi() {
		super.initUi();
		wb_showprotocol = (WebView) findViewById(R.id.wb_showprotocol);
		wb_showprotocol.setWebChromeClient(new WebChromeClient());
		WebSettings webSettings = wb_showprotocol.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		// The relative path is appended straight onto domain, so domain must end with a slash for
		// the URL to form.
		wb_showprotocol.loadUrl(NetworkInterfaceUtils.domain + "m/visit/agreement.html");
	}

	@Override
	int getLayout() {
		return R.layout.show_protocol_layout;
	}

	@Override
	int[] getTitles() {
		return new int[] { R.string.software_protocol_content };
	}

	@Override
	void titleLeftBtnClick() {
		finish();
	}

}
