/*
 * Account screen that shows the signed-in user, two notification toggles, the image cache size and
 * a share sheet, and forwards user actions to an AccountPresenter, which answers through the
 * AccountView methods. The presenter is created in initViews, refreshed on every resume through
 * onPageStart, and released in releaseResources when the view is destroyed. The toggle states are
 * read from and written to AppPrefs. A content observer on the message URI keeps the new-message
 * badge in step while the view exists, and the share popup exists only after the presenter has
 * delivered the share targets.
 */
package com.cyvilix.comics.now.fragments.account;

import android.app.Dialog;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cyvilix.comics.now.R;
import com.cyvilix.comics.now.activities.account.AboutActivity;
import com.cyvilix.comics.now.activities.account.EditProfileActivity;
import com.cyvilix.comics.now.activities.account.MyMsgActivity;
import com.cyvilix.comics.now.fragments.BaseFragment;
import com.cyvilix.comics.now.model.NavItem;
import com.cyvilix.comics.now.share.ShareAdapter;
import com.cyvilix.comics.now.utils.CommUtils;
import com.cyvilix.comics.now.utils.AppPrefs;
import com.cyvilix.comics.now.utils.database.DatabaseManager;
import com.cyvilix.comics.now.utils.FlurryHelper;
import com.cyvilix.comics.now.utils.ScreenUtils;
import com.cyvilix.comics.now.utils.ShareUtils;
import com.cyvilix.comics.now.utils.ToastUtil;
import com.cyvilix.comics.now.view.LoadingDialog;
import com.cyvilix.comics.now.view.SwitchButton;

import java.util.List;

public class AccountFragment extends BaseFragment implements AccountView {

    @BindView(R.id.sv_account)
    ScrollView mScrollView;

    @BindView(R.id.ll_header)
    View vHeader;

    @BindView(R.id.tv_new_msg)
    TextView tvNewMsg;

    @BindView(R.id.fl_edit_profile)
    View flEditProfile;

    @BindView(R.id.iv_edit_remind)
    View ivEditRemind;


    @BindView(R.id.iv_account_avatar)
    SimpleDraweeView ivAccountAvatar;

    @BindView(R.id.tv_account_user_name)
    TextView tvAccountLoginUserName;

    @BindView(R.id.tv_account_user_gender)
    TextView tvAccountLoginUserGender;

    @BindView(R.id.swb_notification)
    SwitchButton swbNotification;

    @BindView(R.id.swb_reply)
    SwitchButton swbReply;

    @BindView(R.id.tv_account_logout)
    TextView tvAccountLogout;

    @BindView(R.id.tv_image_cache_size)
    TextView tvImageCacheSize;

    @OnClick(R.id.tv_account_user_name)
    void turnToSelectAccount() {
        presenter.selectAccount();
    }

    @OnClick(R.id.tv_upgrade)
    void checkUpgrade() {
        presenter.checkUpgrade();
    }

    /**
     * Only shows a dialog built by LoadingDialog.create with the argument 0; the presenter is not
     * called.
     */
    @OnClick(R.id.iv_customer_service)
    void turnToCustomerService() {
        LoadingDialog.create(0, getContext()).show();
    }

    /**
     * Created in initViews and used by the click handlers and onPageStart; it is null until then,
     * which is why onPageStart and releaseResources check it.
     */
    private AccountPresenter presenter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_account;
    }

    /**
     * Runs after initViews has restored both switches with setCheckedImmediatelyNoEvent, so
     * restoring the saved state neither writes prefs nor logs events. Later changes save the new
     * state and log an analytics event only when a switch is turned off.
     */
    @Override
    protected void setListeners() {
        swbNotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) {
                    FlurryHelper.logEvent("close_update_reminder_notification");
                }
                AppPrefs.setNotification(getContext(), isChecked);
            }
        });
        swbReply.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) {
                    FlurryHelper.logEvent("close_reply_push_notification");
                }
                AppPrefs.setReplyPush(getContext(), isChecked);
            }
        });
    }

    /**
     * Called from BaseFragment.onDestroyView before the views are unbound. It stops the message
     * observer so it no longer reports to this fragment, then lets the presenter release its own
     * resources.
     */
    @Override
    public void releaseResources() {
        getContext().getContentResolver().unregisterContentObserver(messageObserver);
        if (presenter != null) {
            presenter.release();
        }
    }

    @Override
    protected void initViews() {
        // From KitKat on, pushes the header down by the status bar height so its content starts
        // below the status bar; the cast assumes the header sits in a RelativeLayout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) vHeader.getLayoutParams();
            layoutParams.topMargin = ScreenUtils.getStatusBarHeight(getContext());
            vHeader.setLayoutParams(layoutParams);
        }
        // A new presenter is created and initialised each time the view is created, replacing the
        // one from any earlier view.
        presenter = new AccountPresenterImpl(this, this);
        presenter.init();
        // This dialog is reused by showLoading and hideLoading, and both do nothing while it is
        // still null before this line runs.
        upgradeDialog = LoadingDialog.create(getContext());
        swbNotification.setCheckedImmediatelyNoEvent(AppPrefs.isNotification(getContext()));
        swbReply.setCheckedImmediatelyNoEvent(AppPrefs.isReplyPush(getContext()));
        // Sets the initial badge state; after this, the observer registered next updates it on
        // each change under the message URI or any URI below it.
        tvNewMsg.setVisibility(AppPrefs.isNewMsg(getContext()) ? View.VISIBLE : View.GONE);
        getContext().getContentResolver().registerContentObserver(DatabaseManager.msgUri, true, messageObserver);
    }

    /**
     * Built by showShareTargets and replaced on each call; it is null until the first call, so
     * share does nothing before then.
     */
    private PopupWindow sharePopup;

    /**
     * The null check covers a call after unbind has cleared mScrollView.
     */
    public void scrollToTop() {
        if (mScrollView != null) {
            mScrollView.scrollTo(0, 0);
        }
    }

    @OnClick(R.id.iv_account_avatar)
    void turnToAccount() {
        turnToSelectAccount();
    }

    @OnClick(R.id.ll_my_msg)
    void turnToMyMsg() {
        startActivity(new Intent(getContext(), MyMsgActivity.class));
    }

    @OnClick(R.id.tv_rate_us)
    void turnToRate() {
        try {
            // A market URI needs an installed app that handles it. Without one, startActivity
            // throws ActivityNotFoundException, which is caught below, and the same details page
            // is opened as a web URL instead.
            Uri uri = Uri.parse("market://details?id=" + getContext().getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getContext().getPackageName())));
        }
    }

    @OnClick(R.id.tv_share)
    void share() {
        // Nothing happens until showShareTargets has built the popup.
        if (sharePopup != null) {
            // Lifts the popup by the strip of the decor view that lies below the visible frame.
            // For example, a decor height of 1920 and a visible bottom of 1800 give y = 120, so
            // the sheet sits 120 pixels above the decor bottom.
            Rect frame = new Rect();
            getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
            int screenHeight = getActivity().getWindow().getDecorView().getHeight();
            sharePopup.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.BOTTOM, 0, screenHeight - frame.bottom);
        }
    }

    @OnClick(R.id.tv_account_about)
    void turnToAbout() {
        startActivity(new Intent(getContext(), AboutActivity.class));
    }

    @Override
    public void onResume() {
        super.onResume();
        onPageStart();
    }

    /**
     * The whole row toggles its switch by flipping the current checked state.
     */
    @OnClick(R.id.ll_notification_switch)
    void switchNotification() {
        swbNotification.setChecked(!swbNotification.isChecked());
    }

    @OnClick(R.id.ll_reply_switch)
    void switchReply() {
        swbReply.setChecked(!swbReply.isChecked());
    }

    @OnClick(R.id.ll_clear_cache)
    void clearCache() {
        presenter.clearCache();
    }

    @OnClick(R.id.tv_account_logout)
    void logout() {
        presenter.logout();
    }

    @OnClick(R.id.fl_edit_profile)
    void editProfile() {
        startActivity(new Intent(getContext(), EditProfileActivity.class));
    }

    @Override
    public void showUserInfo(String userName, String avatarUrl) {
        // An empty or null name means no logged-in user: the name view becomes a bordered login
        // button with a fixed 48dp height, and the logout, gender and edit views are hidden.
        // Otherwise the name is shown as larger plain text, with the avatar, logout and edit views
        // visible.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tvAccountLoginUserName.getLayoutParams();
        if (TextUtils.isEmpty(userName)) {
            tvAccountLoginUserName.setText(R.string.account_login);
            tvAccountLoginUserName.setBackgroundResource(R.drawable.round_white_stroke);
            int horizontal = CommUtils.dpToPx(getContext(), 20.0F);
            tvAccountLoginUserName.setPadding(horizontal, 0, horizontal, 0);
            tvAccountLoginUserName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            layoutParams.height = CommUtils.dpToPx(getContext(), 48.0F);
            tvAccountLoginUserName.setLayoutParams(layoutParams);
            ivAccountAvatar.setImageURI("");
            tvAccountLogout.setVisibility(View.GONE);
            tvAccountLoginUserGender.setVisibility(View.GONE);
            flEditProfile.setVisibility(View.GONE);
        } else {
            tvAccountLoginUserName.setText(userName);
            tvAccountLoginUserName.setBackgroundResource(R.color.transparent);
            tvAccountLoginUserName.setPadding(0, 0, 0, 0);
            tvAccountLoginUserName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            ivAccountAvatar.setImageURI(avatarUrl);
            tvAccountLogout.setVisibility(View.VISIBLE);
            flEditProfile.setVisibility(View.VISIBLE);
            // A stored sex or birth of 0 counts as an unfinished profile, so the edit reminder is
            // shown and the name keeps the 48dp height. With both values set, the name wraps its
            // content and the reminder is hidden.
            if (AppPrefs.getUserSex(getContext()) == 0 || AppPrefs.getUserBirth(getContext()) == 0) {
                layoutParams.height = CommUtils.dpToPx(getContext(), 48.0F);
                tvAccountLoginUserName.setLayoutParams(layoutParams);
                ivEditRemind.setVisibility(View.VISIBLE);
            } else {
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                tvAccountLoginUserName.setLayoutParams(layoutParams);
                ivEditRemind.setVisibility(View.GONE);
            }
            // Values 1 and 2 each get their own label, icon and background; any other value, 0
            // included, hides the gender view.
            switch (AppPrefs.getUserSex(getContext())) {
                case 1:
                    tvAccountLoginUserGender.setVisibility(View.VISIBLE);
                    tvAccountLoginUserGender.setText(R.string.featured_rank_male);
                    tvAccountLoginUserGender.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_male_profile, 0, 0, 0);
                    tvAccountLoginUserGender.setBackgroundResource(R.drawable.bg_male_profile);
                    break;
                case 2:
                    tvAccountLoginUserGender.setVisibility(View.VISIBLE);
                    tvAccountLoginUserGender.setText(R.string.featured_rank_female);
                    tvAccountLoginUserGender.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_female_profile, 0, 0, 0);
                    tvAccountLoginUserGender.setBackgroundResource(R.drawable.bg_female_profile);
                    break;
                default:
                    tvAccountLoginUserGender.setVisibility(View.GONE);
                    break;
            }
        }
    }

    @Override
    public void showCacheSize(String formatSize, boolean needWarn) {
        tvImageCacheSize.setText(formatSize);
        if (needWarn) {
            tvImageCacheSize.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_cache_warn, 0, 0, 0);
        } else {
            tvImageCacheSize.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    private Dialog upgradeDialog;

    @Override
    public void showLoading() {
        if (upgradeDialog != null) {
            upgradeDialog.show();
        }
    }

    @Override
    public void hideLoading() {
        // The isShowing check makes hideLoading harmless when it is called without a matching
        // showLoading.
        if (upgradeDialog != null && upgradeDialog.isShowing()) {
            upgradeDialog.dismiss();
        }
    }

    @Override
    public void showShareTargets(List<NavItem> shareTargets) {
        final View view = View.inflate(getContext(), R.layout.layout_share_view, null);
        GridView gvShare = (GridView) view.findViewById(R.id.gv_share);
        TextView tvCancel = (TextView) view.findViewById(R.id.tv_cancel);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharePopup != null) {
                    sharePopup.dismiss();
                }
            }
        });
        // The outer area v_out and the cancel button both just dismiss the popup.
        view.findViewById(R.id.v_out).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharePopup != null) {
                    sharePopup.dismiss();
                }
            }
        });
        // The popup is focusable. With outside touches enabled and a background drawable set, a
        // touch outside it dismisses it; the drawable wraps a null bitmap, so it draws nothing.
        sharePopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        sharePopup.setTouchable(true);
        sharePopup.setOutsideTouchable(true);
        sharePopup.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        sharePopup.setAnimationStyle(R.style.popup_window_bottom_anim);
        final ShareAdapter adapter = new ShareAdapter(getContext(), shareTargets);
        gvShare.setAdapter(adapter);
        gvShare.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                String shareContent = getString(R.string.share_content);
                // There are three cases, and each ends with the popup dismissed. An item with an
                // intent gets the share text as EXTRA_TEXT and is launched, with failures only
                // printed. An item without one at the last position copies the share URL plus the
                // package name. Any other item goes through ShareUtils.shareText.
                NavItem item = adapter.getItemAt(position);
                Intent intent = item.getIntent();
                if (intent != null) {
                    try {
                        intent.putExtra(Intent.EXTRA_TEXT, shareContent);
                        startActivity(item.getIntent());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (position == adapter.getCount() - 1) {
                    // The last item copies the store link instead of launching an app
                    CommUtils.copyToClipboard(getContext(), getString(R.string.share_url) + getContext().getPackageName());
                    ToastUtil.show(getContext(), R.string.account_share_copy_success);
                } else {
                    ShareUtils.shareText(getContext(), shareContent);
                }
                if (sharePopup != null) {
                    sharePopup.dismiss();
                }
            }
        });
    }

    /**
     * The Handler is created when the fragment is constructed, so onChange is posted to that
     * thread's looper. The isViewGone check skips updates that arrive after the view is destroyed
     * or the fragment is detached, when tvNewMsg may already be null.
     */
    private ContentObserver messageObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            if (!isViewGone()) {
                tvNewMsg.setVisibility(AppPrefs.isNewMsg(getContext()) ? View.VISIBLE : View.GONE);
            }
        }
    };

    @Override
    public void onPause() {
        // Ends the page event begun in onPageStart before super pauses the fragment.
        onPageEnd();
        super.onPause();
    }

    @Override
    public void onPageStart() {
        FlurryHelper.logEventTimed("page_personal");
        if (presenter != null) {
            presenter.refresh();
        }
    }

    @Override
    public void onPageEnd() {
        FlurryHelper.endEvent("page_personal");
    }
}
