/*
 * Lets the user sign in with Facebook or Google. Both buttons forward to an ActivityCallbacks
 * presenter created in initData, and onActivityResult and releaseResources also pass through to
 * it, so the presenter must exist before any of those run. A "login_from_account" intent extra
 * chooses between showing the summary text and showing the subscribe content.
 */
package com.cyvilix.comics.now.activities.account;

import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.cyvilix.comics.now.R;
import com.cyvilix.comics.now.activities.BaseActivity;
import com.cyvilix.comics.now.utils.ScreenUtils;

public class AccountSelectActivity extends BaseActivity {

    @BindView(R.id.tv_account_select_summary)
    View tvAccountSelectSummary;
    @BindView(R.id.ll_subscribe_content)
    View llSubscribeContent;
    /**
     * Stays null until initData creates it and calls init(). The click handlers, onActivityResult
     * and releaseResources all dereference it without a check.
     */
    private ActivityCallbacks presenter;

    @BindView(R.id.iv_back)
    ImageView ivBack;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_account_select;
    }

    @OnClick(R.id.iv_back)
    void back() {
        finish();
    }

    @OnClick(R.id.llFacebookAccount)
    void loginByFacebook() {
        presenter.loginWithFacebook();
    }

    @OnClick(R.id.llGoogleAccount)
    void loginByGoogle() {
        presenter.loginWithGoogle();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The presenter receives every request code unfiltered, so the Facebook and Google results
        // are matched there, not here.
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void releaseResources() {
        presenter.release();
    }

    @Override
    protected void initData() {
        // On KitKat and newer, the back button gets a top margin equal to the status-bar height.
        // The cast assumes ivBack's parent is a RelativeLayout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ivBack.getLayoutParams();
            layoutParams.topMargin = ScreenUtils.getStatusBarHeight(this);
            ivBack.setLayoutParams(layoutParams);
        }
        presenter = new AccountSelectPresentImpl(this);
        presenter.init();
        // A missing extra counts as false. INVISIBLE keeps the subscribe content's space in the
        // layout, while GONE removes the summary's space entirely.
        if (getIntent().getBooleanExtra("login_from_account",false)){
            tvAccountSelectSummary.setVisibility(View.VISIBLE);
            llSubscribeContent.setVisibility(View.INVISIBLE);
        }else {
            tvAccountSelectSummary.setVisibility(View.GONE);
            llSubscribeContent.setVisibility(View.VISIBLE);
        }
    }
}
