/*
 * Binds a CropImageActivity to its layout. The constructor assigns the header and crop view fields
 * and wires debounced clicks on the back and submit views to back() and cropImage(). It keeps both
 * clicked views for unbind, which nulls the fields, detaches the listeners, and throws if called a
 * second time.
 */
package com.cyvilix.comics.now.activities.account;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyvilix.comics.now.R;
import com.cyvilix.comics.now.view.cropimage.CropImageView;

public class CropImageActivity_ViewBinding implements Unbinder {
  /**
   * A null value marks the binding as cleared, and unbind checks this before doing anything else.
   */
  private CropImageActivity target;

  private View backView;

  private View submitView;

  public CropImageActivity_ViewBinding(final CropImageActivity target, View source) {
    this.target = target;

    View view;
    target.llHeader = Utils.findRequiredViewAsType(source, R.id.ll_title, "field 'llHeader'", LinearLayout.class);
    // The type check ensures civCrop is the app's CropImageView, which the activity needs for its
    // async load and save calls.
    target.civCrop = Utils.findRequiredViewAsType(source, R.id.civ_crop, "field 'civCrop'", CropImageView.class);
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'back'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.back();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_submit, "method 'cropImage'");
    submitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.cropImage();
      }
    });
  }

  @Override
  public void unbind() {
    CropImageActivity target = this.target;
    // A repeated unbind fails here rather than dereferencing backView, which is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llHeader = null;
    target.civCrop = null;

    // Removing these listeners drops the references that the anonymous click classes hold to the
    // activity.
    backView.setOnClickListener(null);
    backView = null;
    submitView.setOnClickListener(null);
    submitView = null;
  }
}
