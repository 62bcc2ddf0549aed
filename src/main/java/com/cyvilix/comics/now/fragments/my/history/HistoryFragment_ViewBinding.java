/*
 * Butter Knife binding for HistoryFragment. The constructor fills the fragment's view fields from
 * the inflated layout and routes taps on the search text to turnToSearch. unbind reverses all of
 * it.
 */
package com.cyvilix.comics.now.fragments.my.history;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyvilix.comics.now.R;

public class HistoryFragment_ViewBinding implements Unbinder {
  private HistoryFragment target;

  /**
   * Kept so that unbind can detach the click listener.
   */
  private View searchView;

  public HistoryFragment_ViewBinding(final HistoryFragment target, View source) {
    this.target = target;

    target.vEmpty = Utils.findRequiredView(source, R.id.ll_empty, "field 'vEmpty'");
    target.rvHistory = Utils.findRequiredViewAsType(source, R.id.rv_history, "field 'rvHistory'", RecyclerView.class);
    searchView = Utils.findRequiredView(source, R.id.tv_search, "method 'turnToSearch'");
    // DebouncingOnClickListener drops clicks that arrive right after one it has handled, so a
    // quick double tap opens search once.
    searchView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.turnToSearch();
      }
    });
  }

  @Override
  public void unbind() {
    HistoryFragment target = this.target;
    // A second unbind throws instead of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.vEmpty = null;
    target.rvHistory = null;

    searchView.setOnClickListener(null);
    searchView = null;
  }
}
