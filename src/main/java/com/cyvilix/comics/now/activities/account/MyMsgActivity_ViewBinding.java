/*
 * Connects MyMsgActivity to its layout. It fills the header, title, refresh layout and list fields
 * by id, and sends clicks on the back view to back. unbind clears those fields and the back
 * listener, and throws if it is called twice.
 */
package com.cyvilix.comics.now.activities.account;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyvilix.comics.now.R;

public class MyMsgActivity_ViewBinding implements Unbinder {
  private MyMsgActivity target;

  private View viewBack;

  /**
   * If any of the five ids is missing from source, the required lookup throws here during binding.
   */
  public MyMsgActivity_ViewBinding(MyMsgActivity target, View source) {
    this.target = target;

    View view;
    target.vHeader = Utils.findRequiredView(source, R.id.ll_title, "field 'vHeader'");
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.srlContainer = Utils.findRequiredViewAsType(source, R.id.srl_container, "field 'srlContainer'", SwipeRefreshLayout.class);
    target.rvContainer = Utils.findRequiredViewAsType(source, R.id.rv_container, "field 'rvContainer'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'back'");
    viewBack = view;
    // Debounced, so a quick double tap on the back view calls back once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.back();
      }
    });
  }

  @Override
  public void unbind() {
    MyMsgActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, so a second unbind hits the guard above instead of touching released views.
    this.target = null;

    target.vHeader = null;
    target.tvTitle = null;
    target.srlContainer = null;
    target.rvContainer = null;

    // Detaching the listener drops its captured reference to the activity.
    viewBack.setOnClickListener(null);
    viewBack = null;
  }
}
