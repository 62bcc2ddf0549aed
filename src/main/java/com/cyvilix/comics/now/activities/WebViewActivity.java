/*
 * Shows a web page inside the app, taking the title and address from the launching Intent, and
 * exposes a JavaScript bridge named Manga to pages on the same host. initData reads the extras,
 * creates the loading dialog and calls initWebView, which installs the clients and starts the
 * first load. The clients then show and hide the dialog, swap in an empty view when the main page
 * fails, and keep navigation on the starting host while handing other hosts to an external app.
 * The refresh, feedback and back buttons come from the layout, and the WebView is destroyed in
 * releaseResources.
 */
package com.cyvilix.comics.now.activities;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.cyvilix.comics.now.R;
import com.cyvilix.comics.now.utils.CommUtils;
import com.cyvilix.comics.now.utils.DeviceInfoUtils;
import com.cyvilix.comics.now.utils.Logger;
import com.cyvilix.comics.now.utils.ToastUtil;
import com.cyvilix.comics.now.view.LoadingDialog;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class WebViewActivity extends BaseActivity {

    private static final String TAG = WebViewActivity.class.getSimpleName();
    /**
     * Starting address; its host decides which links stay in this WebView.
     */
    private String url = "";
    private boolean isQuestionnaire = false;
    /**
     * When empty, the page's own title is shown instead.
     */
    private String title = "";

    @BindView(R.id.tv_title) TextView tvTitle;
    @BindView(R.id.wv_web) WebView mWebView;//webView
    @BindView(R.id.ll_empty) View mEmptyView;//空网络视图
    @BindView(R.id.ll_feedback) View vFeedBack;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_webview;
    }

    @Override
    protected void initData() {
        // Kept for the bridge's getDeviceInfo.
        context = this;
        // A missing extra leaves title or url null rather than empty, since getStringExtra returns
        // null for an absent key.
        if(getIntent() != null){
            title = getIntent().getStringExtra("title");
            url = getIntent().getStringExtra("url");
            isQuestionnaire = getIntent().getBooleanExtra("questionnaire", false);
        }

        tvTitle.setText(title);
        // The dialog must exist before initWebView, whose page callbacks and last line show it.
        loadingDialog = LoadingDialog.create(this);

        initWebView();
    }

    @Override
    protected void releaseResources() {
        // Runs before unbind in BaseActivity.onDestroy, while mWebView is still set.
        mWebView.destroy();
    }

    private void initWebView(){
        // JavaScript must be enabled for the page to call the bridge methods.
        mWebView.getSettings().setJavaScriptEnabled(true);
        // JsBridge's @JavascriptInterface methods become callable from page scripts through the
        // Manga object.
        mWebView.addJavascriptInterface(new JsBridge(), "Manga");
        mWebView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Shown on every page start, including same-host navigations loaded below;
                // onPageFinished dismisses it.
                loadingDialog.show();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if(loadingDialog != null && loadingDialog.isShowing()){
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                if (!request.isForMainFrame()) return;//图片、脚本等子资源出错时页面照常显示
                // Only a main-frame failure hides the WebView and shows the empty view with its
                // refresh button.
                mEmptyView.setVisibility(View.VISIBLE);
                mWebView.setVisibility(View.GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //站外链接交给浏览器打开，Manga 桥只留给本站页面
                if (!TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(WebViewActivity.this.url).getHost())) {
                    // Hosts are compared exactly, so a subdomain of the same site counts as a
                    // different host, while two null hosts count as equal.
                    openInBrowser(Uri.parse(url));
                    return true;
                }
                // Same-host links are loaded here and true is returned, so the WebView never
                // follows them on its own.
                view.loadUrl(url);
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // The request-based callback applies the same rule; here url is the field, since
                // this method has no url parameter to hide it.
                if (!TextUtils.equals(request.getUrl().getHost(), Uri.parse(url).getHost())) {
                    openInBrowser(request.getUrl());
                    return true;
                }
                view.loadUrl(request.getUrl().toString());
                return true;
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onReceivedTitle(WebView view, String webTitle) {
                super.onReceivedTitle(view, webTitle);
                // The page title fills the header only when the Intent gave none.
                if(TextUtils.isEmpty(title)){
                    tvTitle.setText(webTitle);
                }
            }
        });

        mWebView.loadUrl(url);
        // Shown at once so the dialog covers the wait before onPageStarted.
        loadingDialog.show();
    }

    @Override
    protected void setupViews() {

    }

    private Context context;
    private Dialog loadingDialog;

    /**
     * Hands the link to any app that handles ACTION_VIEW.
     */
    private void openInBrowser(Uri link){
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, link));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();//没有能打开它的应用时留在本页
        }
    }

    @OnClick(R.id.tv_empty_refresh) void refresh(){
        // Reloads and swaps the empty view back for the WebView, also showing the feedback row; if
        // the reload fails again, onReceivedError hides the WebView once more.
        mWebView.reload();
        mEmptyView.setVisibility(View.GONE);
        vFeedBack.setVisibility(View.VISIBLE);
        mWebView.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.tv_feedback) void feedback(){
        CommUtils.sendFeedbackMail(false, this);
    }

    @OnClick(R.id.iv_back) void back(){
        finish();
    }

    /**
     * The WebView invokes these methods on its own background thread rather than the main thread.
     */
    public class JsBridge{
        /**
         * 复制文本
         */
        @JavascriptInterface
        public void copy(String label, String content){
            ClipboardManager clipboardManager =
                    (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            // Places content on the clipboard as plain text under the given label.
            clipboardManager.setPrimaryClip(ClipData.newPlainText(label, content));
        }

        /**
         * 显示toast
         */
        @JavascriptInterface
        public void toast(String tips){
            ToastUtil.show(WebViewActivity.this, tips);
        }

        /**
         * 关闭当前activity
         */
        @JavascriptInterface
        public void finishActivity(){
            Logger.d(TAG, "finishActivity");
            finish();
        }

        /**
         * 获取设备信息
         */
        @JavascriptInterface
        public String getDeviceInfo(){
            // Returns the device-info JSON string, or an empty string when building it throws one
            // of the five caught exceptions.
            try {
                String jsonStr = DeviceInfoUtils.buildDeviceInfo(context);
                Logger.d(TAG, "jsonStr= " + jsonStr);
                return jsonStr;
            } catch (IllegalBlockSizeException e) {
                e.printStackTrace();
            } catch (InvalidKeyException e) {
                e.printStackTrace();
            } catch (BadPaddingException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (NoSuchPaddingException e) {
                e.printStackTrace();
            }

            Logger.d(TAG, "getDeviceInfo");
            return "";
        }
    }
}
