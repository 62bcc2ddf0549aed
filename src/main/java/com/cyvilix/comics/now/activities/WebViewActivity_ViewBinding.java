/*
 * Connects WebViewActivity's annotated fields and click methods to the views of its layout and
 * undoes that on unbind. The constructor looks up each view by id, throwing with a message naming
 * the field or method when one is absent, and attaches click listeners that call refresh, feedback
 * and back. The three clickable views are stored only so unbind can detach their listeners
 * afterward.
 */
package com.cyvilix.comics.now.activities;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyvilix.comics.now.R;

public class WebViewActivity_ViewBinding implements Unbinder {
  private WebViewActivity target;

  private View viewEmptyRefresh;

  private View viewFeedback;

  private View viewBack;

  public WebViewActivity_ViewBinding(final WebViewActivity target, View source) {
    this.target = target;

    View view;
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    // findRequiredViewAsType also checks the view is a WebView and throws, naming the field, if it
    // is not.
    target.mWebView = Utils.findRequiredViewAsType(source, R.id.wv_web, "field 'mWebView'", WebView.class);
    target.mEmptyView = Utils.findRequiredView(source, R.id.ll_empty, "field 'mEmptyView'");
    target.vFeedBack = Utils.findRequiredView(source, R.id.ll_feedback, "field 'vFeedBack'");
    // tv_empty_refresh, tv_feedback and iv_back get click handlers only; the activity has no
    // fields for them.
    view = Utils.findRequiredView(source, R.id.tv_empty_refresh, "method 'refresh'");
    viewEmptyRefresh = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.refresh();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_feedback, "method 'feedback'");
    viewFeedback = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.feedback();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'back'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.back();
      }
    });
  }

  @Override
  public void unbind() {
    WebViewActivity target = this.target;
    // A second unbind throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    // mWebView is nulled here after releaseResources has already destroyed it.
    target.mWebView = null;
    target.mEmptyView = null;
    target.vFeedBack = null;

    viewEmptyRefresh.setOnClickListener(null);
    viewEmptyRefresh = null;
    viewFeedback.setOnClickListener(null);
    viewFeedback = null;
    viewBack.setOnClickListener(null);
    viewBack = null;
  }
}
