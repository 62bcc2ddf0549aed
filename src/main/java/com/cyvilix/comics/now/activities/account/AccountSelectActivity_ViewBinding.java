/*
 * Binds an AccountSelectActivity to its layout. The constructor fills three view fields and
 * attaches debounced click listeners for back, Facebook login and Google login. It keeps each
 * clicked view so that unbind can remove the listeners. unbind nulls the activity fields and
 * listeners, and a second call throws.
 */
package com.cyvilix.comics.now.activities.account;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyvilix.comics.now.R;

public class AccountSelectActivity_ViewBinding implements Unbinder {
  /**
   * A null value means unbind has already run.
   */
  private AccountSelectActivity target;

  private View backView;

  private View facebookView;

  private View googleView;

  public AccountSelectActivity_ViewBinding(final AccountSelectActivity target, View source) {
    this.target = target;

    View view;
    // One lookup serves both the ivBack field and the back() click. castView checks that the view
    // really is an ImageView before assigning it.
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'back'");
    target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.back();
      }
    });
    target.tvAccountSelectSummary = Utils.findRequiredView(source, R.id.tv_account_select_summary, "field 'tvAccountSelectSummary'");
    target.llSubscribeContent = Utils.findRequiredView(source, R.id.ll_subscribe_content, "field 'llSubscribeContent'");
    // The Facebook and Google rows are bound only for clicks, so the activity has no fields for
    // them and only this class holds them.
    view = Utils.findRequiredView(source, R.id.llFacebookAccount, "method 'loginByFacebook'");
    facebookView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.loginByFacebook();
      }
    });
    view = Utils.findRequiredView(source, R.id.llGoogleAccount, "method 'loginByGoogle'");
    googleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.loginByGoogle();
      }
    });
  }

  @Override
  public void unbind() {
    AccountSelectActivity target = this.target;
    // This guard makes unbind usable once. Calling it again fails here instead of at a null
    // listener view below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivBack = null;
    target.tvAccountSelectSummary = null;
    target.llSubscribeContent = null;

    // Clearing all three listeners releases the anonymous classes that capture the activity as
    // target.
    backView.setOnClickListener(null);
    backView = null;
    facebookView.setOnClickListener(null);
    facebookView = null;
    googleView.setOnClickListener(null);
    googleView = null;
  }
}
