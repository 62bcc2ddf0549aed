/*
 * Connects CategoryFragment to its inflated layout with Butter Knife. The constructor looks up
 * each bound view in the source view and fails with the given description if an id is missing or
 * has the wrong type. It also attaches debouncing click listeners that call the fragment's click
 * methods. The clicked views are kept in fields so unbind can remove their listeners. unbind
 * clears every fragment field and works only once.
 */
package com.cyvilix.comics.now.fragments.explore.category;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyvilix.comics.now.R;

public class CategoryFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind call is detected.
   */
  private CategoryFragment target;

  /**
   * These clicked views are kept only so unbind can detach their listeners.
   */
  private View hottestView;

  private View updatedView;

  private View chaptersView;

  private View refreshView;

  private View feedbackView;

  public CategoryFragment_ViewBinding(final CategoryFragment target, View source) {
    this.target = target;

    View view;
    target.vRoot = Utils.findRequiredView(source, R.id.rl_root, "field 'vRoot'");
    target.rvFilter = Utils.findRequiredViewAsType(source, R.id.rv_filter, "field 'rvFilter'", RecyclerView.class);
    target.llFilter = Utils.findRequiredView(source, R.id.ll_filter, "field 'llFilter'");
    // The description names both the field and the method, so a lookup failure says which binding
    // broke.
    view = Utils.findRequiredView(source, R.id.tv_hottest, "field 'tvHottest' and method 'filterHottest'");
    target.tvHottest = Utils.castView(view, R.id.tv_hottest, "field 'tvHottest'", TextView.class);
    hottestView = view;
    // Butter Knife's DebouncingOnClickListener ignores a click that arrives right after one it has
    // just handled, so a double tap runs filterHottest once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.filterHottest();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_updated, "field 'tvUpdated' and method 'filterUpdated'");
    target.tvUpdated = Utils.castView(view, R.id.tv_updated, "field 'tvUpdated'", TextView.class);
    updatedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.filterUpdated();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_chapters, "field 'tvChapters' and method 'filterChapters'");
    target.tvChapters = Utils.castView(view, R.id.tv_chapters, "field 'tvChapters'", TextView.class);
    chaptersView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.filterChapters();
      }
    });
    target.srlCategory = Utils.findRequiredViewAsType(source, R.id.srl_category, "field 'srlCategory'", SwipeRefreshLayout.class);
    target.rvCategory = Utils.findRequiredViewAsType(source, R.id.rv_category, "field 'rvCategory'", RecyclerView.class);
    target.vEmpty = Utils.findRequiredView(source, R.id.ll_empty, "field 'vEmpty'");
    target.vFeedback = Utils.findRequiredView(source, R.id.ll_feedback, "field 'vFeedback'");
    // The refresh and feedback views are bound only to methods, so no fragment field receives
    // them.
    view = Utils.findRequiredView(source, R.id.tv_empty_refresh, "method 'refresh'");
    refreshView = view;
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
    CategoryFragment target = this.target;
    // A second unbind throws instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, the fragment's null checks in scrollToTop and isLoading see the views as gone.
    target.vRoot = null;
    target.rvFilter = null;
    target.llFilter = null;
    target.tvHottest = null;
    target.tvUpdated = null;
    target.tvChapters = null;
    target.srlCategory = null;
    target.rvCategory = null;
    target.vEmpty = null;
    target.vFeedback = null;

    hottestView.setOnClickListener(null);
    hottestView = null;
    updatedView.setOnClickListener(null);
    updatedView = null;
    chaptersView.setOnClickListener(null);
    chaptersView = null;
    refreshView.setOnClickListener(null);
    refreshView = null;
    feedbackView.setOnClickListener(null);
    feedbackView = null;
  }
}
