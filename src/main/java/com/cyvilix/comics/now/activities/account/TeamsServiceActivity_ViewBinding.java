/*
 * Wires the activity's views and its back-button click. The constructor looks up each required
 * view in the source view and assigns it to the target's fields. unbind clears those fields and
 * the click listener.
 */
package com.cyvilix.comics.now.activities.account;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyvilix.comics.now.R;

public class TeamsServiceActivity_ViewBinding implements Unbinder {
  private TeamsServiceActivity target;

  private View backView;

  public TeamsServiceActivity_ViewBinding(final TeamsServiceActivity target, View source) {
    this.target = target;

    View view;
    // These lookups throw if the id is missing or the view has another type, and the error message
    // names the field.
    target.wvService = Utils.findRequiredViewAsType(source, R.id.wvService, "field 'wvService'", WebView.class);
    target.llTitle = Utils.findRequiredView(source, R.id.ll_title, "field 'llTitle'");
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'back'");
    backView = view;
    // The debouncing listener suppresses rapid repeated clicks before it calls back().
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.back();
      }
    });
  }

  @Override
  public void unbind() {
    TeamsServiceActivity target = this.target;
    // A second unbind throws, because the first one sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.wvService = null;
    target.llTitle = null;
    target.tvTitle = null;

    backView.setOnClickListener(null);
    backView = null;
  }
}
