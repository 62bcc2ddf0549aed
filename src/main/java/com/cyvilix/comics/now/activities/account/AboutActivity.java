/*
 * Shows the About screen. initData fills the version label from the app's version name, sets the
 * title text and gives the title bar a dark background. Two click handlers close the screen or
 * open TeamsServiceActivity. The bound fields are assigned by AboutActivity_ViewBinding.
 */
package com.cyvilix.comics.now.activities.account;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.cyvilix.comics.now.R;
import com.cyvilix.comics.now.activities.BaseActivity;
import com.cyvilix.comics.now.utils.DeviceInfoUtils;

public class AboutActivity extends BaseActivity {

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.ll_title)
    View llTitle;
    @BindView(R.id.tv_version)
    TextView tvVersion;


    @OnClick(R.id.iv_back)
    void back() {
        finish();
    }

    @OnClick(R.id.tv_team_service)
    void turnToService() {
        Intent intent = new Intent(this, TeamsServiceActivity.class);
        startActivity(intent);

    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    protected void initData() {
        // The about_version string is formatted with the version name as its single argument, so
        // the label shows that template around whatever DeviceInfoUtils returns.
        tvVersion.setText(getString(R.string.about_version, DeviceInfoUtils.getAppVersionName(this)));
        tvTitle.setText(R.string.about_title);
        llTitle.setBackgroundResource(R.color.black_2121);
    }

    @Override
    protected void releaseResources() {

    }
}
