/*
 * Hosts a WebView that loads the add-company page from the server domain, with a progress bar and
 * a loading dialog. WebChromeClient progress values reach the bar through mHandler. Each finished
 * page hides the bar and dismisses the dialog while one is set.
 */
package melnodex.app.activities;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import melnodex.app.R;
import melnodex.app.utils.NetworkInterfaceUtils;
import melnodex.app.widgets.ExtAlertDialog;

import java.net.URI;

public class CompanyAddAct extends SecondBaseAct {

	private WebView wv_add_coompany;
	private ProgressBar pb_progress;

	private Dialog dlg = null;
	private boolean isFirstOpen = true;

	@Override
	int getLayout() {
		return R.layout.company_add_activity;
	}

	@Override
	int[] getTitles() {
		return new int[] { R.string.company_add };
	}

	@Override
	void titleLeftBtnClick() {
		CompanyAddAct.this.finish();
	}

	@Override
	protected void initUi() {
		super.initUi();
		wv_add_coompany = (WebView) findViewById(R.id.wv_add_company);
		pb_progress = (ProgressBar) findViewById(R.id.pb_progress);

		WebSettings settings = wv_add_coompany.getSettings();
		settings.setBuiltInZoomControls(true);
		settings.setJavaScriptEnabled(true);
		settings.setUseWideViewPort(true);
		wv_add_coompany
				.loadUrl(URI.create(NetworkInterfaceUtils.domain).resolve("/plan/addcompany.html").toString());
		wv_add_coompany.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				pb_progress.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				pb_progress.setVisibility(View.GONE);
				if (dlg != null)
					dlg.dismiss();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true after loading the URL here keeps followed links inside this
				// WebView.
				view.loadUrl(url);
				return true;
			}
		});
		wv_add_coompany.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// Progress goes to the UI through a Message whose what field holds the percentage.
				Message msg = new Message();
				msg.what = newProgress;
				mHandler.sendMessage(msg);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
			}

			@Override
			public void onReceivedIcon(WebView view, Bitmap icon) {
				super.onReceivedIcon(view, icon);
			}
		});
	}

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only values up to 100 are applied to the bar.
			if (msg.what <= 100) {
				pb_progress.setProgress(msg.what);
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// The dialog is created only on the first resume. Later resumes set dlg to null once it is
		// no longer showing, so page loads after that just hide the progress bar.
		if (isFirstOpen) {
			isFirstOpen = false;
			dlg = ExtAlertDialog.creatRequestDialog(this, "正在加载数据");
			dlg.show();
		} else if (dlg != null && !dlg.isShowing()) {
			dlg = null;
		}
	}

}
