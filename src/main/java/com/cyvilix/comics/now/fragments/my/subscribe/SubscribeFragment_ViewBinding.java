/*
 * Butter Knife binding that fills SubscribeFragment's refresh layout and list fields from the
 * inflated view. On unbind it clears them, and unbind may run only once.
 */
package com.cyvilix.comics.now.fragments.my.subscribe;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyvilix.comics.now.R;

public class SubscribeFragment_ViewBinding implements Unbinder {
  private SubscribeFragment target;

  public SubscribeFragment_ViewBinding(SubscribeFragment target, View source) {
    this.target = target;

    target.srlSubscribe = Utils.findRequiredViewAsType(source, R.id.srl_subscribe, "field 'srlSubscribe'", SwipeRefreshLayout.class);
    target.rvSubscribe = Utils.findRequiredViewAsType(source, R.id.rv_subscribe, "field 'rvSubscribe'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    SubscribeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields lets the null check in scrollToTop skip its work after unbinding.
    target.srlSubscribe = null;
    target.rvSubscribe = null;
  }
}
