/*
 * Binds an EditProfileActivity to its layout. The constructor looks up each view by id in source,
 * casts it into the activity's fields, and wires five click listeners that call changeAvatar,
 * selectGender, selectBirth, back and submit on the activity. The views that carry listeners are
 * also held here, so unbind can detach them later. Binding needs a source that already contains
 * every id. unbind may run once only, since a second call throws.
 */
package com.cyvilix.comics.now.activities.account;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cyvilix.comics.now.R;

public class EditProfileActivity_ViewBinding implements Unbinder {
  /**
   * Nulled by unbind; a null value is how unbind detects that the bindings were already cleared.
   */
  private EditProfileActivity target;

  /**
   * Held only so unbind can remove the click listener; the same view also sits in
   * target.ivUserAvatar.
   */
  private View viewUserAvatar;

  private View viewUserGender;

  private View viewUserBirth;

  /**
   * The back and submit views have no field on the activity, so this binding holds the only
   * references used to clear their listeners.
   */
  private View viewBack;

  private View viewSubmit;

  public EditProfileActivity_ViewBinding(final EditProfileActivity target, View source) {
    this.target = target;

    View view;
    target.llHeader = Utils.findRequiredViewAsType(source, R.id.ll_title, "field 'llHeader'", LinearLayout.class);
    // A required lookup throws instead of returning null, so a layout lacking this id fails during
    // binding rather than on the first click. The description names both the field and the method
    // for that error message.
    view = Utils.findRequiredView(source, R.id.iv_user_avatar, "field 'ivUserAvatar' and method 'changeAvatar'");
    target.ivUserAvatar = Utils.castView(view, R.id.iv_user_avatar, "field 'ivUserAvatar'", SimpleDraweeView.class);
    viewUserAvatar = view;
    // The debouncing listener ignores a repeat click that arrives before the previous one has
    // settled, so a quick double tap calls changeAvatar once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.changeAvatar();
      }
    });
    target.tvNickNameUnique = Utils.findRequiredViewAsType(source, R.id.tv_nick_name_unique, "field 'tvNickNameUnique'", TextView.class);
    target.etUserName = Utils.findRequiredViewAsType(source, R.id.et_user_name, "field 'etUserName'", EditText.class);
    view = Utils.findRequiredView(source, R.id.tv_user_gender, "field 'tvUserGender' and method 'selectGender'");
    target.tvUserGender = Utils.castView(view, R.id.tv_user_gender, "field 'tvUserGender'", TextView.class);
    viewUserGender = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.selectGender();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_user_birth, "field 'tvUserBirth' and method 'selectBirth'");
    target.tvUserBirth = Utils.castView(view, R.id.tv_user_birth, "field 'tvUserBirth'", TextView.class);
    viewUserBirth = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.selectBirth();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'back'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.back();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_submit, "method 'submit'");
    viewSubmit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.submit();
      }
    });
  }

  @Override
  public void unbind() {
    EditProfileActivity target = this.target;
    // Guard against a second unbind, which would otherwise dereference the nulled view fields
    // below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llHeader = null;
    target.ivUserAvatar = null;
    target.tvNickNameUnique = null;
    target.etUserName = null;
    target.tvUserGender = null;
    target.tvUserBirth = null;

    // Each listener captures target, so it is removed before the view reference is dropped; left
    // attached, it would keep the activity reachable from its views.
    viewUserAvatar.setOnClickListener(null);
    viewUserAvatar = null;
    viewUserGender.setOnClickListener(null);
    viewUserGender = null;
    viewUserBirth.setOnClickListener(null);
    viewUserBirth = null;
    viewBack.setOnClickListener(null);
    viewBack = null;
    viewSubmit.setOnClickListener(null);
    viewSubmit = null;
  }
}
