/*
 * Shows a help web page in a WebView with JavaScript enabled, under a fixed title, with "more" as
 * the back button's text. The WebViewClient shows a progress dialog when a link is followed inside
 * the page. It dismisses that dialog when a page finishes or a load or SSL error occurs, and shows
 * a toast on errors. The back button and onDestroy end the screen, and the WebView is destroyed
 * before the activity.
 */
package com.brabedor.znaer.activity.more;

import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.brabedor.znaer.activity.MySwipeBackActivity;
import com.brabedor.znaerpub.R;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 *	功能说明
 */
public class HelpActivity extends MySwipeBackActivity {
	@ViewInject(R.id.activity_title_name)
	private TextView titleView;//页面标题	
	@ViewInject(R.id.backBtn)
	private TextView backBtn;  // 返回上级
	@ViewInject(R.id.help_webView)
	private WebView webView;   //网页

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_html_layout);
		// Must follow setContentView; every line below uses the injected views.
		x.view().inject(this);
		titleView.setText(getString(R.string.funcation_desc));
		backBtn.setText(getString(R.string.more));
		//加载网页
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setAppCacheEnabled(true);
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY); //效果
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(false);
		webView.loadUrl("http://www.help-site.example/wap/help.html");
		//webView 客户端
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {
				// Closes the dialog opened in shouldOverrideUrlLoading; the first page load opens
				// none.
				dismissProgressDialog();
				super.onPageFinished(view, url);
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view,
					String url) {
				// Only navigations started from inside the page reach this, so only they show the
				// dialog.
				showProgressDialog();
				webView.loadUrl(url);
				return super.shouldOverrideUrlLoading(view, url);
			}
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// The same message is used for SSL errors below.
				showShortToast("数据好像有点问题(∩_∩)请稍后再试");
				dismissProgressDialog();
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				showShortToast("数据好像有点问题(∩_∩)请稍后再试");
				dismissProgressDialog();
				super.onReceivedSslError(view, handler, error);
			}
		});
	}
	@Event({R.id.backBtn})
	private void click(View view){
		onBackPressed();
	}
	@Override
	public void onDestroy() {
		// Destroyed before super.onDestroy while the view is still attached to a live activity.
		webView.destroy();
		super.onDestroy();
	}
}
