/*
 * Butter Knife binding for MainActivity. The constructor looks up each annotated view in source,
 * casts it and stores it in the activity's fields, and wires the guide's click to closeGuide;
 * unbind nulls all of them. The required lookups throw, naming the quoted field description, when
 * an id is absent from the layout. The four bottom icons are bound in the order iv_updated,
 * iv_explore, iv_my, iv_account, which is the tab order MainActivity relies on.
 */
package com.cyvilix.comics.now.activities.main;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyvilix.comics.now.R;

public class MainActivity_ViewBinding implements Unbinder {

	private MainActivity target;

	/**
	 * Kept so unbind can detach the click listener from the same view.
	 */
	private View guideView;

	public MainActivity_ViewBinding (
  final MainActivity target,
  View source
) {
 this.target = target;
    /**
     * <code>&#64;BindView(R.id.v_guide)<br></code>
     * <code>&#64;OnClick<br></code>
     * <code>void closeGuide()<br></code>
     */
 View view;
 // The description string names both the field and the method that need this view, for the error
 // raised when it is missing.
 view = Utils.findRequiredView(source,
      R.id.v_guide,
      "field 'vGuide' and method 'closeGuide'");
 target.vGuide = view;
 this.guideView = view;
 // Butter Knife's debouncing listener drops repeat clicks that arrive close together before it
 // calls closeGuide.
 view.setOnClickListener(new DebouncingOnClickListener() {
  @Override
  public void doClick(View v){
   target.closeGuide();
  }
 });
    /**
     * <code>&#64;BindView(R.id.iv_gender_change)<br></code>
     * <code>ImageView ivGender</code>
     */
 target.ivGender = Utils.findRequiredViewAsType(source,
      R.id.iv_gender_change,
      "field 'ivGender'", ImageView.class);
    /**
     * <code>&#64;BindView(R.id.tv_guide)<br></code>
     * <code>View tvGuide</code>
     */
 target.tvGuide = Utils.findRequiredView(source,
      R.id.tv_guide,
      "field 'tvGuide'");
    /**
     * <code>&#64;BindView(R.id.rl_account)<br></code>
     * <code>RelativeLayout rlAccount</code>
     */
 target.rlAccount = Utils.findRequiredViewAsType(source,
      R.id.rl_account,
      "field 'rlAccount'", RelativeLayout.class);
    /**
     * <code>&#64;BindView(R.id.rl_my)<br></code>
     * <code>RelativeLayout rlMy</code>
     */
 target.rlMy = Utils.findRequiredViewAsType(source,
      R.id.rl_my,
      "field 'rlMy'", RelativeLayout.class);
    /**
     * <code>&#64;BindView(R.id.iv_msg_new)<br></code>
     * <code>ImageView ivMsgNew</code>
     */
 target.ivMsgNew = Utils.findRequiredViewAsType(source,
      R.id.iv_msg_new,
      "field 'ivMsgNew'", ImageView.class);
    /**
     * <code>&#64;BindView(R.id.iv_reply_new)<br></code>
     * <code>ImageView ivReplyNew</code>
     */
 target.ivReplyNew = Utils.findRequiredViewAsType(source,
      R.id.iv_reply_new,
      "field 'ivReplyNew'", ImageView.class);
    /**
     * <code>&#64;BindViews({R.id.iv_updated, R.id.iv_explore, R.id.iv_my, R.id.iv_account})<br></code>
     * <code>List&lt;ImageView&gt; ivBottoms</code>
     */
 target.ivBottoms = Utils.listOf(new ImageView[]{
      Utils.findRequiredViewAsType(source, R.id.iv_updated,
           "field 'ivBottoms'", ImageView.class),
      Utils.findRequiredViewAsType(source, R.id.iv_explore,
           "field 'ivBottoms'", ImageView.class),
      Utils.findRequiredViewAsType(source, R.id.iv_my,
           "field 'ivBottoms'", ImageView.class),
      Utils.findRequiredViewAsType(source, R.id.iv_account,
           "field 'ivBottoms'", ImageView.class)}
 );
 }

 @Override
 public void unbind() {
  final MainActivity target= this.target;
  // A second unbind throws, because the first one clears target.
  if (target== null) {
   throw new IllegalStateException("Bindings already cleared.");
  }
  this.target= null;
 target.vGuide = null;
 target.ivGender = null;
 target.tvGuide = null;
 target.rlAccount = null;
 target.rlMy = null;
 target.ivMsgNew = null;
 target.ivReplyNew = null;
 target.ivBottoms = null;
  // Removing the listener drops the view's reference to the activity held by the anonymous class.
  this.guideView.setOnClickListener(null);
  this.guideView= null;
 }
}
