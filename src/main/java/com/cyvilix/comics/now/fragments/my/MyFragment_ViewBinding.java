/*
 * Connects MyFragment to its layout. The constructor finds the pager, the three tab labels and the
 * title by id, stores them in the fragment's fields, and gives each label a click listener that
 * calls the matching click method. unbind reverses this by clearing those fields and listeners,
 * and it can run only once per binding.
 */
package com.cyvilix.comics.now.fragments.my;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyvilix.comics.now.R;

public class MyFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, so a second call to unbind can be detected.
   */
  private MyFragment target;

  /**
   * The label views are kept so that unbind can detach their click listeners.
   */
  private View subscribeView;
  private View historyView;
  private View commentView;

  public MyFragment_ViewBinding(final MyFragment target, View source) {
    this.target = target;

    // If the id is missing from the layout, the lookup throws, and the message names the field it
    // was meant for.
    target.vpMy = Utils.findRequiredViewAsType(source, R.id.vp_my, "field 'vpMy'", ViewPager.class);
    View subscribeClick = Utils.findRequiredView(source, R.id.tv_subscribe, "field 'tvSubscribe' and method 'clickSubscribe'");
    target.tvSubscribe = Utils.castView(subscribeClick, R.id.tv_subscribe, "field 'tvSubscribe'", TextView.class);
    subscribeView = subscribeClick;
    // The debouncing listener drops rapid repeat clicks before they reach clickSubscribe.
    subscribeClick.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.clickSubscribe();
      }
    });
    View historyClick = Utils.findRequiredView(source, R.id.tv_history, "field 'tvHistory' and method 'clickHistory'");
    target.tvHistory = Utils.castView(historyClick, R.id.tv_history, "field 'tvHistory'", TextView.class);
    historyView = historyClick;
    historyClick.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.clickHistory();
      }
    });
    View commentClick = Utils.findRequiredView(source, R.id.tv_comment, "field 'tvComment' and method 'clickComment'");
    target.tvComment = Utils.castView(commentClick, R.id.tv_comment, "field 'tvComment'", TextView.class);
    commentView = commentClick;
    commentClick.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.clickComment();
      }
    });
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    MyFragment target = this.target;
    // A second unbind throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.vpMy = null;
    target.tvSubscribe = null;
    target.tvHistory = null;
    target.tvComment = null;
    target.tvTitle = null;

    subscribeView.setOnClickListener(null);
    subscribeView = null;
    historyView.setOnClickListener(null);
    historyView = null;
    commentView.setOnClickListener(null);
    commentView = null;
  }
}
