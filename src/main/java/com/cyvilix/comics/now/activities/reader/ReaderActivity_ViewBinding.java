/*
 * Connects ReaderActivity's view fields and click handlers to the views under a given layout root,
 * and undoes that later through ButterKnife's Unbinder interface. The constructor looks up each
 * view by id and stores it in the activity's field. For clickable views it also installs a
 * DebouncingOnClickListener that forwards to one method of the activity, and keeps that view in a
 * private field here. unbind() may run only once, after construction: it clears the activity's
 * fields, then detaches and drops every listener kept here.
 */
package com.cyvilix.comics.now.activities.reader;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyvilix.comics.now.R;
import com.cyvilix.comics.now.view.ClickLayerView;

public class ReaderActivity_ViewBinding implements Unbinder {
  /**
   * Activity being bound; unbind() sets it to null, which is how a second unbind() call is
   * detected.
   */
  private ReaderActivity target;

  /**
   * The view* fields hold each view that received a click listener, so unbind() can remove it.
   * Some of them, such as the back, share and brightness views, have no matching field on the
   * activity, so these are the only references kept to them.
   */
  private View viewGuide;

  private View viewCommentCount;

  private View viewPrevious;

  private View viewNext;

  private View viewEmail;

  private View viewSubscribe;

  private View viewBack;

  private View viewEmptyRefresh;

  private View viewEmptyFeedback;

  private View viewDetail;

  private View viewComment;

  private View viewCommentIcon;

  private View viewShare;

  private View viewBrightness;

  /**
   * Every lookup runs against source, which must contain all the listed ids. findRequiredView
   * throws an exception whose message includes the description string when an id is missing, so a
   * layout lacking any of these ids stops binding partway through.
   */
  public ReaderActivity_ViewBinding(final ReaderActivity target, View source) {
    this.target = target;

    View view;
    // The same view serves as the activity's vGuide field and as the trigger for guide(), so it is
    // stored both there and in viewGuide.
    view = Utils.findRequiredView(source, R.id.v_guide, "field 'vGuide' and method 'guide'");
    target.vGuide = view;
    viewGuide = view;
    // The debouncing listener drops a click that arrives before the re-enable message posted by
    // the previous click has run on the main thread, so a fast double tap reaches the activity
    // method once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.guide();
      }
    });
    // Views bound only as fields are found and cast to the expected class in one step; a view of
    // another class makes the call throw instead of assigning a wrong type.
    target.vController = Utils.findRequiredViewAsType(source, R.id.v_controller, "field 'vController'", ClickLayerView.class);
    target.rvContent = Utils.findRequiredViewAsType(source, R.id.rv_content, "field 'rvContent'", RecyclerView.class);
    target.llHeader = Utils.findRequiredViewAsType(source, R.id.ll_title, "field 'llHeader'", LinearLayout.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.llBottom = Utils.findRequiredViewAsType(source, R.id.ll_bottom, "field 'llBottom'", LinearLayout.class);
    target.llComment = Utils.findRequiredViewAsType(source, R.id.ll_comment, "field 'llComment'", LinearLayout.class);
    target.etComment = Utils.findRequiredViewAsType(source, R.id.et_comment, "field 'etComment'", EditText.class);
    // When a view carries both a field and a method, the raw View is found first so it can take
    // the listener, then castView checks it against TextView before the typed field is assigned.
    view = Utils.findRequiredView(source, R.id.tv_comment_count, "field 'tvCommentCount' and method 'clickCommentCount'");
    target.tvCommentCount = Utils.castView(view, R.id.tv_comment_count, "field 'tvCommentCount'", TextView.class);
    viewCommentCount = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickCommentCount();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_previous, "field 'ivPrevious' and method 'turnToPrevious'");
    target.ivPrevious = Utils.castView(view, R.id.iv_previous, "field 'ivPrevious'", ImageView.class);
    viewPrevious = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.turnToPrevious();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_next, "field 'ivNext' and method 'turnToNext'");
    target.ivNext = Utils.castView(view, R.id.iv_next, "field 'ivNext'", ImageView.class);
    viewNext = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.turnToNext();
      }
    });
    // vEmpty and vFeedBack get no listener, so unbind() only nulls them on the activity.
    target.vEmpty = Utils.findRequiredView(source, R.id.ll_empty, "field 'vEmpty'");
    view = Utils.findRequiredView(source, R.id.ll_email, "field 'vEmail' and method 'feedback'");
    target.vEmail = view;
    viewEmail = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.feedback();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_subscribe, "field 'ivSubscribe' and method 'subscribe'");
    target.ivSubscribe = Utils.castView(view, R.id.iv_subscribe, "field 'ivSubscribe'", ImageView.class);
    viewSubscribe = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.subscribe();
      }
    });
    target.vFeedBack = Utils.findRequiredView(source, R.id.ll_feedback, "field 'vFeedBack'");
    // From here on, views are bound only for their click methods; the activity has no field for
    // them.
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'back'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.back();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_empty_refresh, "method 'refresh'");
    viewEmptyRefresh = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.refresh();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_feedback, "method 'emptyFeedback'");
    viewEmptyFeedback = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.emptyFeedback();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_detail, "method 'turnToDetail'");
    viewDetail = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.turnToDetail();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_comment, "method 'comment'");
    viewComment = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.comment();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_comment, "method 'turnToComment'");
    viewCommentIcon = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.turnToComment();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_share, "method 'share'");
    viewShare = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.share();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_brightness, "method 'showBrightnessDialog'");
    viewBrightness = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showBrightnessDialog();
      }
    });
  }

  /**
   * target is read and nulled before any other step, so a second call throws IllegalStateException
   * with a clear message instead of calling setOnClickListener on view fields that are already
   * null.
   */
  @Override
  public void unbind() {
    ReaderActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.vGuide = null;
    target.vController = null;
    target.rvContent = null;
    target.llHeader = null;
    target.tvTitle = null;
    target.llBottom = null;
    target.llComment = null;
    target.etComment = null;
    target.tvCommentCount = null;
    target.ivPrevious = null;
    target.ivNext = null;
    target.vEmpty = null;
    target.vEmail = null;
    target.ivSubscribe = null;
    target.vFeedBack = null;

    // Removing the listeners matters because each anonymous listener captures target, so a view
    // that outlives the activity would otherwise keep the activity reachable.
    viewGuide.setOnClickListener(null);
    viewGuide = null;
    viewCommentCount.setOnClickListener(null);
    viewCommentCount = null;
    viewPrevious.setOnClickListener(null);
    viewPrevious = null;
    viewNext.setOnClickListener(null);
    viewNext = null;
    viewEmail.setOnClickListener(null);
    viewEmail = null;
    viewSubscribe.setOnClickListener(null);
    viewSubscribe = null;
    viewBack.setOnClickListener(null);
    viewBack = null;
    viewEmptyRefresh.setOnClickListener(null);
    viewEmptyRefresh = null;
    viewEmptyFeedback.setOnClickListener(null);
    viewEmptyFeedback = null;
    viewDetail.setOnClickListener(null);
    viewDetail = null;
    viewComment.setOnClickListener(null);
    viewComment = null;
    viewCommentIcon.setOnClickListener(null);
    viewCommentIcon = null;
    viewShare.setOnClickListener(null);
    viewShare = null;
    viewBrightness.setOnClickListener(null);
    viewBrightness = null;
  }
}
