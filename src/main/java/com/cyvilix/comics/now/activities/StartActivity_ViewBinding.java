/*
 * Connects StartActivity's annotated fields and click methods to the views of its layout and
 * undoes that on unbind. The constructor looks up each view by id, throws with a message naming
 * the field or method when a required view is absent, and attaches click listeners that call
 * turnAction, selectMale, selectFemale and skip. The clickable views are kept in fields only so
 * unbind can detach their listeners.
 */
package com.cyvilix.comics.now.activities;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cyvilix.comics.now.R;

public class StartActivity_ViewBinding implements Unbinder {
  private StartActivity target;

  private View viewIvCover;

  private View viewMale;

  private View viewFemale;

  private View viewSkip;

  public StartActivity_ViewBinding(final StartActivity target, View source) {
    this.target = target;

    View view;
    target.rootView = Utils.findRequiredView(source, R.id.rl_root, "field 'rootView'");
    // iv_cover is both the ivCover field and the turnAction click target, so one lookup serves
    // both.
    view = Utils.findRequiredView(source, R.id.iv_cover, "field 'ivCover' and method 'turnAction'");
    // castView checks that the view is a SimpleDraweeView before assigning it.
    target.ivCover = Utils.castView(view, R.id.iv_cover, "field 'ivCover'", SimpleDraweeView.class);
    viewIvCover = view;
    // DebouncingOnClickListener ignores repeat clicks that arrive in quick succession.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.turnAction();
      }
    });
    target.tvTimer = Utils.findRequiredViewAsType(source, R.id.tv_timer, "field 'tvTimer'", TextView.class);
    target.vGender = Utils.findRequiredView(source, R.id.v_gender, "field 'vGender'");
    // The gender and skip views have no field in the activity; only their listeners are bound.
    view = Utils.findRequiredView(source, R.id.v_male, "method 'selectMale'");
    viewMale = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.selectMale();
      }
    });
    view = Utils.findRequiredView(source, R.id.v_female, "method 'selectFemale'");
    viewFemale = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.selectFemale();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_skip, "method 'skip'");
    viewSkip = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.skip();
      }
    });
  }

  @Override
  public void unbind() {
    StartActivity target = this.target;
    // A second unbind throws, because the first call clears target; BaseActivity.onDestroy calls
    // it once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields makes code in StartActivity that runs after unbind, such as the countdown
    // tick, see null instead of a detached view.
    target.rootView = null;
    target.ivCover = null;
    target.tvTimer = null;
    target.vGender = null;

    viewIvCover.setOnClickListener(null);
    viewIvCover = null;
    viewMale.setOnClickListener(null);
    viewMale = null;
    viewFemale.setOnClickListener(null);
    viewFemale = null;
    viewSkip.setOnClickListener(null);
    viewSkip = null;
  }
}
