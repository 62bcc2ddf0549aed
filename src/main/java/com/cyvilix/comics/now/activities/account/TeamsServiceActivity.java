/*
 * Displays a web page inside the activity's WebView, under a titled header with a back button.
 * initData creates a loading dialog and turns on JavaScript in the WebView. It then attaches
 * logging clients, shows the dialog and starts the load. The WebViewClient shows the dialog again
 * at each page start and dismisses it at each finish, and onPause dismisses it too. Links keep
 * loading in the same WebView.
 */
package com.cyvilix.comics.now.activities.account;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.cyvilix.comics.now.R;
import com.cyvilix.comics.now.activities.BaseActivity;
import com.cyvilix.comics.now.utils.Logger;
import com.cyvilix.comics.now.utils.http.ApiConfig;
import com.cyvilix.comics.now.view.LoadingDialog;

/**
 * Shows the page at ApiConfig.BASE_URL plus "api/disclaimer/index" with JavaScript on. A loading
 * dialog covers each page load.
 */
public class TeamsServiceActivity extends BaseActivity {

    @BindView(R.id.wvService)
    WebView wvService;
    private Dialog loadingDialog;
    @BindView(R.id.ll_title)
    View llTitle;
    @BindView(R.id.tv_title)
    TextView tvTitle;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_teamservice;
    }

    @OnClick(R.id.iv_back)
    void back() {
        finish();
    }

    /**
     * The dialog is dismissed whenever the activity pauses. onPageStarted shows it again for the
     * next load.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void releaseResources() {
    }

    @Override
    protected void initData() {
        // The dialog is created before the clients are attached, because onPageStarted and
        // onPageFinished use it without a null check.
        loadingDialog = LoadingDialog.create(this);

        tvTitle.setText(R.string.service_title);
        llTitle.setBackgroundResource(R.color.black_2121);
        wvService.getSettings().setJavaScriptEnabled(true);
        wvService.setWebChromeClient(new WebChromeClient() {
            @Override
            public final void onReceivedTitle(WebView view, String title) {
                Logger.debug("TeamsServiceActivity", "onReceivedTitle title  = " + title);
            }
        });
        wvService.setWebViewClient(new WebViewClient() {

            @Override
            public void onLoadResource(WebView view, String url) {
                Logger.debug("TeamsServiceActivity", "onLoadResource url = " + url);
                super.onLoadResource(view, url);
            }

            // Both overloads load the URL into the same view and return false, so links open here
            // rather than in an external browser. The request-based overload is used on newer
            // platform versions and the string one on older ones.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return false;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                view.loadUrl(request.getUrl().toString());
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Logger.debug("TeamsServiceActivity", "onPageStarted");
                super.onPageStarted(view, url, favicon);
                loadingDialog.show();
            }

            // The error callbacks below only log, so this dismissal is what ends the loading
            // state.
            @Override
            public void onPageFinished(WebView view, String url) {
                Logger.debug("TeamsServiceActivity", "onPageFinished  url = " + url);
                loadingDialog.dismiss();
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                Logger.debug("TeamsServiceActivity", "onreceivehttpError");
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                Logger.debug("TeamsServiceActivity", "onreceivehttpError");
            }


        });
        // The dialog is shown right away, so it covers the gap before onPageStarted fires for the
        // first load.
        loadingDialog.show();
        wvService.loadUrl(ApiConfig.BASE_URL + "api/disclaimer/index");
    }
}
