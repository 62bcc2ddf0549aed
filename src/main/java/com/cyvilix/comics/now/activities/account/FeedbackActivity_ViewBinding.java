/*
 * Connects FeedbackActivity to its layout. The constructor fills vHeader, tvTitle, etInput and
 * etEmail from source by id, and routes clicks on the back and submit views to the activity's back
 * and submit methods. unbind reverses this once, nulling the fields and detaching both listeners.
 * A second unbind throws.
 */
package com.cyvilix.comics.now.activities.account;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyvilix.comics.now.R;

public class FeedbackActivity_ViewBinding implements Unbinder {
  private FeedbackActivity target;

  private View viewBack;

  private View viewSubmit;

  public FeedbackActivity_ViewBinding(final FeedbackActivity target, View source) {
    this.target = target;

    View view;
    // Looked up without a cast, since the activity uses the header only as a plain View.
    target.vHeader = Utils.findRequiredView(source, R.id.ll_title, "field 'vHeader'");
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.etInput = Utils.findRequiredViewAsType(source, R.id.et_input, "field 'etInput'", EditText.class);
    target.etEmail = Utils.findRequiredViewAsType(source, R.id.et_email, "field 'etEmail'", EditText.class);
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'back'");
    // Held so unbind can detach the listener, because the activity has no field for this view.
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.back();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_submit, "method 'submit'");
    viewSubmit = view;
    // The debounced listener drops a quick repeat tap, so one burst of taps submits the feedback
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.submit();
      }
    });
  }

  @Override
  public void unbind() {
    FeedbackActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields below, so any later unbind hits the guard above.
    this.target = null;

    target.vHeader = null;
    target.tvTitle = null;
    target.etInput = null;
    target.etEmail = null;

    // Removing the listener also releases its captured target reference.
    viewBack.setOnClickListener(null);
    viewBack = null;
    viewSubmit.setOnClickListener(null);
    viewSubmit = null;
  }
}
