/*
 * Connects RankActivity's bound fields and click methods to views found under source, and reverses
 * this in unbind. The constructor fills the seven fields and attaches click listeners that call
 * back, refresh and feedback. unbind nulls those fields, detaches the listeners, and can succeed
 * only once.
 */
package com.cyvilix.comics.now.activities.rank;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyvilix.comics.now.R;

public class RankActivity_ViewBinding implements Unbinder {
  /**
   * Nulled by unbind; a second unbind sees null and throws.
   */
  private RankActivity target;

  /**
   * The clicked views are kept so unbind can detach their listeners.
   */
  private View backView;

  private View emptyRefreshView;

  private View feedbackView;

  public RankActivity_ViewBinding(final RankActivity target, View source) {
    this.target = target;

    View view;
    // A missing or wrongly typed view throws, with the quoted field or method name in the message.
    target.srlRank = Utils.findRequiredViewAsType(source, R.id.srl_rank, "field 'srlRank'", SwipeRefreshLayout.class);
    target.rvRank = Utils.findRequiredViewAsType(source, R.id.rv_rank, "field 'rvRank'", RecyclerView.class);
    target.rvFilter = Utils.findRequiredViewAsType(source, R.id.rv_filter, "field 'rvFilter'", RecyclerView.class);
    target.vHeader = Utils.findRequiredView(source, R.id.ll_title, "field 'vHeader'");
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.llEmpty = Utils.findRequiredView(source, R.id.ll_empty, "field 'llEmpty'");
    target.vFeedBack = Utils.findRequiredView(source, R.id.ll_feedback, "field 'vFeedBack'");
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'back'");
    backView = view;
    // DebouncingOnClickListener lets only the first of several rapid clicks through, so a double
    // tap calls back once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.back();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_empty_refresh, "method 'refresh'");
    emptyRefreshView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.refresh();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_feedback, "method 'feedback'");
    feedbackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.feedback();
      }
    });
  }

  @Override
  public void unbind() {
    RankActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.srlRank = null;
    target.rvRank = null;
    target.rvFilter = null;
    target.vHeader = null;
    target.tvTitle = null;
    target.llEmpty = null;
    target.vFeedBack = null;

    // Detaching the listeners stops the views from holding the activity through the anonymous
    // listener classes.
    backView.setOnClickListener(null);
    backView = null;
    emptyRefreshView.setOnClickListener(null);
    emptyRefreshView = null;
    feedbackView.setOnClickListener(null);
    feedbackView = null;
  }
}
