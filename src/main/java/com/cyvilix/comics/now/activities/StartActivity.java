/*
 * Launch screen that either shows a splash image with a four-second countdown, asks for a gender
 * choice, or goes straight to MainActivity. onPostCreate makes the choice from the stored splash
 * content and the stored gender value. Every exit, whether the timer finishing, skip, a tap on the
 * image or a gender choice, starts MainActivity and finishes this activity. A tap on the image
 * turns a stored action type and value into skip_type and related extras for MainActivity. The
 * countdown timer is one field shared by these paths, which cancel it before leaving so it cannot
 * open MainActivity a second time.
 */
package com.cyvilix.comics.now.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cyvilix.comics.now.R;
import com.cyvilix.comics.now.activities.main.MainActivity;
import com.cyvilix.comics.now.utils.AppPrefs;
import com.cyvilix.comics.now.utils.FlurryHelper;

public class StartActivity extends BaseActivity {
    @BindView(R.id.rl_root) View rootView;
    @BindView(R.id.iv_cover) SimpleDraweeView ivCover;
    @BindView(R.id.tv_timer) TextView tvTimer;
    @BindView(R.id.v_gender) View vGender;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_start;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // Runs after onCreate has bound the views, so rootView, ivCover and vGender are usable
        // here.
        super.onPostCreate(savedInstanceState);

        String ver = AppPrefs.getSplashLinkContent(this);
        String title = AppPrefs.getSplashLinkContent(this);

        // Both strings must be non-empty to show the splash; otherwise the gender views appear
        // only when the stored gender is 3, and any other value goes directly to MainActivity.
        if(!TextUtils.isEmpty(ver) && !TextUtils.isEmpty(title)){
            rootView.setVisibility(View.VISIBLE);
            ivCover.setImageURI(title);

            countDownTimer.start();
            FlurryHelper.logEvent("page_app_startup");
        }else{
            if(AppPrefs.getGender(this) == 3){
                vGender.setVisibility(View.VISIBLE);
            }else{
                startActivity(new Intent(this, MainActivity.class));
                finish();
            }
        }
    }

    @OnClick(R.id.v_male) void selectMale(){
        // Stores 1 for male; selectFemale stores 2, so neither choice brings the gender views
        // back, since they only appear for 3.
        AppPrefs.setGender(this, 0x01);
        FlurryHelper.logEvent("choose_male");

        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @OnClick(R.id.v_female) void selectFemale(){
        AppPrefs.setGender(this, 0x02);
        FlurryHelper.logEvent("choose_female");

        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @OnClick(R.id.iv_cover) void turnAction(){
        FlurryHelper.logEvent("click_page_app_startup_pic");

        if(countDownTimer != null){
            countDownTimer.cancel();
        }

        Intent intent = new Intent(this, MainActivity.class);
        String content = AppPrefs.getSplashActionVal(this);
        // Action types map to skip types: 1 gives 18 with manga_id and chapter_index, 2 gives 19
        // with url, 3 gives 20 with manga_id, and 4, 5, 6 and 8 give 21 to 24 with no value; any
        // other type, including 7, adds no extras.
        switch (AppPrefs.getSplashActionType(this)){
            case 1:
                // Type 1 expects "mangaId,chapterIndex", e.g. "abc,3" gives manga_id "abc" and
                // chapter_index 3; a value with no comma or a non-numeric second part throws here.
                String[] arrays = content.split(",");
                String mangaId = arrays[0];
                int chapterIndex = Integer.parseInt(arrays[1]);
                intent.putExtra("skip_type", 18);
                intent.putExtra("manga_id", mangaId);
                intent.putExtra("chapter_index", chapterIndex);
                break;
            case 2:
                intent.putExtra("skip_type", 19);
                intent.putExtra("url", content);
                break;
            case 3:
                intent.putExtra("skip_type", 20);
                intent.putExtra("manga_id", content);
                break;
            case 4:
                intent.putExtra("skip_type", 21);
                break;
            case 5:
                intent.putExtra("skip_type", 22);
                break;
            case 6:
                intent.putExtra("skip_type", 23);
                break;
            case 8:
                intent.putExtra("skip_type", 24);
                break;
        }

        startActivity(intent);
        finish();
    }


    @OnClick(R.id.ll_skip) void skip(){
        FlurryHelper.logEvent("click_page_app_startup_skip");
        if(countDownTimer != null){
            countDownTimer.cancel();
        }

        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    protected void releaseResources() {
        // Cancelling here keeps onFinish from starting MainActivity after this activity is
        // destroyed.
        if(countDownTimer != null){
            countDownTimer.cancel();
        }
    }

    /**
     * Counts 4000 ms in 1000 ms ticks; onTick shows whole seconds left, e.g. 2999 ms shows "2S",
     * and onFinish opens MainActivity. It is created with the activity but started only when the
     * splash is shown.
     */
    CountDownTimer countDownTimer = new CountDownTimer(1000 * 4, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // tvTimer is null once the views are unbound, so a late tick does nothing.
            if(tvTimer != null){
                tvTimer.setText(millisUntilFinished / 1000 + "S");
            }
        }

        @Override
        public void onFinish() {
            startActivity(new Intent(StartActivity.this, MainActivity.class));
            finish();
        }
    };
}
