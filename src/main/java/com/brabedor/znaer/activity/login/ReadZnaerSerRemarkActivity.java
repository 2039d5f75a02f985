/*
 * Shows the service agreement page in a WebView under a fixed title, with a back button that
 * leaves the screen. onCreate configures the WebView and starts the load only when a network is
 * available, showing a progress dialog that the WebViewClient callbacks close when the page
 * finishes or fails. Links followed inside the page reopen the dialog and load in the same
 * WebView. onDestroy releases the WebView when the screen goes away.
 */
package com.brabedor.znaer.activity.login;

import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.brabedor.znaer.activity.MySwipeBackActivity;
import com.brabedor.znaer.utils.NetWorkUtil;
import com.brabedor.znaerpub.R;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ReadZnaerSerRemarkActivity extends MySwipeBackActivity {

    @ViewInject(R.id.activity_title_name)
    private TextView titleView;
    @ViewInject(R.id.read_znaer_ser)
    private WebView webView;

    @ViewInject(R.id.backBtn)
    private ImageView backBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.read_zaner_remark_layout);
        x.view().inject(this);
        titleView.setText(getString(R.string.znaer_server_command));

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(false);
        // Without a network nothing is loaded and no dialog is shown, so the view stays blank.
        if (NetWorkUtil.isAvailableNetWork(this)) {
            showProgressDialog();
            webView.loadUrl("http://www.app-portal.example/portal/xieyi.html");
        }
        //覆盖WebView默认使用的浏览器或第三方浏览器
        webView.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                dismissProgressDialog();
                super.onPageFinished(view, url);
            }

            // Shows the dialog again so the next onPageFinished has one to close, and loads the
            // link in this WebView instead of handing it to another app.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                showProgressDialog();
                webView.loadUrl(url);
                return super.shouldOverrideUrlLoading(view, url);
            }

            // WebView加载网页失败则会调用
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                showShortToast("数据好像有点问题(∩_∩)请稍后再试");
                dismissProgressDialog();
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                showShortToast("数据好像有点问题(∩_∩)请稍后再试");
                dismissProgressDialog();
                super.onReceivedSslError(view, handler, error);
            }
        });
    }

    @Event(value = {R.id.backBtn})
    private void btnClick(View v) {
        onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the WebView's native resources along with the screen.
        webView.destroy();
    }
}
