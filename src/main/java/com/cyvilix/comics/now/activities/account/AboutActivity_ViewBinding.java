/*
 * Connects an AboutActivity to its inflated layout. The constructor looks up three views into the
 * activity's fields and attaches debounced click listeners that call back() and turnToService().
 * It keeps the two clicked views so that unbind can detach their listeners later. unbind clears
 * the activity fields and listeners, and it may succeed only once per instance.
 */
package com.cyvilix.comics.now.activities.account;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyvilix.comics.now.R;

public class AboutActivity_ViewBinding implements Unbinder {
  /**
   * unbind sets this to null, and a null value marks the binding as already cleared.
   */
  private AboutActivity target;

  private View backView;

  private View teamServiceView;

  /**
   * Each required lookup raises an error if the id is absent from source. The quoted description
   * names the field or method in that error message.
   */
  public AboutActivity_ViewBinding(final AboutActivity target, View source) {
    this.target = target;

    View view;
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.llTitle = Utils.findRequiredView(source, R.id.ll_title, "field 'llTitle'");
    target.tvVersion = Utils.findRequiredViewAsType(source, R.id.tv_version, "field 'tvVersion'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'back'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.back();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_team_service, "method 'turnToService'");
    teamServiceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.turnToService();
      }
    });
  }

  @Override
  public void unbind() {
    AboutActivity target = this.target;
    // A second unbind fails here instead of calling setOnClickListener on views that were already
    // set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.llTitle = null;
    target.tvVersion = null;

    // Detaching the listeners drops the anonymous classes' references to the activity, so the
    // views no longer keep it reachable.
    backView.setOnClickListener(null);
    backView = null;
    teamServiceView.setOnClickListener(null);
    teamServiceView = null;
  }
}
