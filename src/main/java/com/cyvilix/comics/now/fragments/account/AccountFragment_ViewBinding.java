/*
 * Connects AccountFragment to its inflated layout. The constructor finds each view by id in
 * source, stores it in the fragment's field, and gives each clickable view a debouncing click
 * listener that calls the matching fragment method. References to the clickable views are kept in
 * this object so that unbind can detach their listeners. unbind clears the fragment's fields and
 * those listeners, and it can succeed only once.
 */
package com.cyvilix.comics.now.fragments.account;

import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cyvilix.comics.now.R;
import com.cyvilix.comics.now.view.SwitchButton;

public class AccountFragment_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared by unbind; null means the bindings are already gone.
   */
  private AccountFragment target;

  /**
   * These clickable views are kept only so that unbind can remove their listeners; several, such
   * as upgradeView, have no matching field in the fragment.
   */
  private View flEditProfileView;
  private View avatarView;
  private View userNameView;
  private View logoutView;
  private View upgradeView;
  private View customerServiceView;
  private View myMsgView;
  private View rateView;
  private View shareView;
  private View aboutView;
  private View notificationSwitchView;
  private View replySwitchView;
  private View clearCacheView;

  public AccountFragment_ViewBinding(final AccountFragment target, View source) {
    this.target = target;

    // The findRequired lookups throw when an id is missing or a view has the wrong type, with the
    // quoted description in the message, so a layout lacking one of these ids fails at bind time
    // rather than later.
    target.mScrollView = Utils.findRequiredViewAsType(source, R.id.sv_account, "field 'mScrollView'", ScrollView.class);
    target.vHeader = Utils.findRequiredView(source, R.id.ll_header, "field 'vHeader'");
    target.tvNewMsg = Utils.findRequiredViewAsType(source, R.id.tv_new_msg, "field 'tvNewMsg'", TextView.class);
    View view;
    // One lookup serves both the field and the click handler: the view is stored in the fragment,
    // kept here for unbind, and then given a listener that calls editProfile.
    view = Utils.findRequiredView(source, R.id.fl_edit_profile, "field 'flEditProfile' and method 'editProfile'");
    target.flEditProfile = view;
    flEditProfileView = view;
    // DebouncingOnClickListener drops repeat clicks that arrive before it has re-enabled itself
    // after the previous one, so a double tap does not start two actions.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.editProfile();
      }
    });
    target.ivEditRemind = Utils.findRequiredView(source, R.id.iv_edit_remind, "field 'ivEditRemind'");
    view = Utils.findRequiredView(source, R.id.iv_account_avatar, "field 'ivAccountAvatar' and method 'turnToAccount'");
    // castView checks the type of a view that was already found, because the same view also takes
    // a click listener.
    target.ivAccountAvatar = Utils.castView(view, R.id.iv_account_avatar, "field 'ivAccountAvatar'", SimpleDraweeView.class);
    avatarView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.turnToAccount();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_account_user_name, "field 'tvAccountLoginUserName' and method 'turnToSelectAccount'");
    target.tvAccountLoginUserName = Utils.castView(view, R.id.tv_account_user_name, "field 'tvAccountLoginUserName'", TextView.class);
    userNameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.turnToSelectAccount();
      }
    });
    target.tvAccountLoginUserGender = Utils.findRequiredViewAsType(source, R.id.tv_account_user_gender, "field 'tvAccountLoginUserGender'", TextView.class);
    target.swbNotification = Utils.findRequiredViewAsType(source, R.id.swb_notification, "field 'swbNotification'", SwitchButton.class);
    target.swbReply = Utils.findRequiredViewAsType(source, R.id.swb_reply, "field 'swbReply'", SwitchButton.class);
    view = Utils.findRequiredView(source, R.id.tv_account_logout, "field 'tvAccountLogout' and method 'logout'");
    target.tvAccountLogout = Utils.castView(view, R.id.tv_account_logout, "field 'tvAccountLogout'", TextView.class);
    logoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.logout();
      }
    });
    target.tvImageCacheSize = Utils.findRequiredViewAsType(source, R.id.tv_image_cache_size, "field 'tvImageCacheSize'", TextView.class);
    // From here on, views are bound only for their click methods and are not stored in the
    // fragment.
    view = Utils.findRequiredView(source, R.id.tv_upgrade, "method 'checkUpgrade'");
    upgradeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.checkUpgrade();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_customer_service, "method 'turnToCustomerService'");
    customerServiceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.turnToCustomerService();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_my_msg, "method 'turnToMyMsg'");
    myMsgView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.turnToMyMsg();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_rate_us, "method 'turnToRate'");
    rateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.turnToRate();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_share, "method 'share'");
    shareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.share();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_account_about, "method 'turnToAbout'");
    aboutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.turnToAbout();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_notification_switch, "method 'switchNotification'");
    notificationSwitchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.switchNotification();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_reply_switch, "method 'switchReply'");
    replySwitchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.switchReply();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_clear_cache, "method 'clearCache'");
    clearCacheView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clearCache();
      }
    });
  }

  @Override
  public void unbind() {
    AccountFragment target = this.target;
    // Setting target to null first marks the bindings as cleared, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears every bound field so the fragment no longer holds views of a destroyed layout; code
    // that touches these fields afterwards must check for null, as scrollToTop and the message
    // observer do.
    target.mScrollView = null;
    target.vHeader = null;
    target.tvNewMsg = null;
    target.flEditProfile = null;
    target.ivEditRemind = null;
    target.ivAccountAvatar = null;
    target.tvAccountLoginUserName = null;
    target.tvAccountLoginUserGender = null;
    target.swbNotification = null;
    target.swbReply = null;
    target.tvAccountLogout = null;
    target.tvImageCacheSize = null;

    // Each listener is removed before its reference is dropped, so the views no longer call back
    // into the fragment.
    flEditProfileView.setOnClickListener(null);
    flEditProfileView = null;
    avatarView.setOnClickListener(null);
    avatarView = null;
    userNameView.setOnClickListener(null);
    userNameView = null;
    logoutView.setOnClickListener(null);
    logoutView = null;
    upgradeView.setOnClickListener(null);
    upgradeView = null;
    customerServiceView.setOnClickListener(null);
    customerServiceView = null;
    myMsgView.setOnClickListener(null);
    myMsgView = null;
    rateView.setOnClickListener(null);
    rateView = null;
    shareView.setOnClickListener(null);
    shareView = null;
    aboutView.setOnClickListener(null);
    aboutView = null;
    notificationSwitchView.setOnClickListener(null);
    notificationSwitchView = null;
    replySwitchView.setOnClickListener(null);
    replySwitchView = null;
    clearCacheView.setOnClickListener(null);
    clearCacheView = null;
  }
}
