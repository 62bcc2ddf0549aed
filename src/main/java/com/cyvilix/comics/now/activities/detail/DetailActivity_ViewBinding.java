/*
 * Binds the detail screen's layout into DetailActivity. The constructor looks up each required
 * view by id under the source view and stores it in the activity's fields. It attaches debounced
 * click listeners that forward taps to activity methods such as share, subscribe, read and
 * download. Every view that gets a listener is also kept in a field of this object, so unbind can
 * detach the listener later. unbind nulls the activity's view fields and clears those listeners,
 * and calling it a second time throws.
 */
package com.cyvilix.comics.now.activities.detail;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyvilix.comics.now.R;
import com.cyvilix.comics.now.view.discrete.DiscreteScrollView;
import com.cyvilix.comics.now.view.scrollable.ScrollableLayout;

public class DetailActivity_ViewBinding implements Unbinder {
    /**
     * The activity being bound; unbind sets it to null, and that null is how a repeated unbind is
     * detected.
     */
    private DetailActivity target;

    /**
     * These keep each clickable view so unbind can remove its listener; for back, refresh,
     * feedback, read and download they are the only references, because the activity has no field
     * for those views.
     */
    private View viewShare;
    private View viewTitle;
    private View viewDescription;
    private View viewChapter;
    private View viewSubscribe;
    private View viewBack;
    private View viewEmptyRefresh;
    private View viewFeedback;
    private View viewRead;
    private View viewDownload;

    public DetailActivity_ViewBinding(DetailActivity target, View source) {
        this.target = target;

        // Scratch variable reused for every view that is both stored in a field and given a
        // listener, or only given a listener.
        View view;
        // findRequiredView fails when the id is missing under source; the text argument names the
        // field in that failure message.
        target.vData = Utils.findRequiredView(source, R.id.v_data, "field 'vData'");
        target.vEmpty = Utils.findRequiredView(source, R.id.ll_empty, "field 'vEmpty'");
        target.vFeedBack = Utils.findRequiredView(source, R.id.ll_feedback, "field 'vFeedBack'");
        // Share icon: it is found once, cast to ImageView for the activity's field, remembered for
        // unbind, then given a listener that calls share(); title, description and chapter repeat
        // this same four-step pattern.
        view = Utils.findRequiredView(source, R.id.iv_share, "field 'ivShare' and method 'share'");
        target.ivShare = Utils.castView(view, R.id.iv_share, "field 'ivShare'", ImageView.class);
        viewShare = view;
        // DebouncingOnClickListener filters rapid repeated clicks, so a double tap does not fire
        // share() twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.share();
            }
        });
        // Tapping the title calls scrollToTop() on the activity.
        view = Utils.findRequiredView(source, R.id.tv_title, "field 'tvTitle' and method 'scrollToTop'");
        target.tvTitle = Utils.castView(view, R.id.tv_title, "field 'tvTitle'", TextView.class);
        viewTitle = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.scrollToTop();
            }
        });
        target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
        target.llCategory = Utils.findRequiredViewAsType(source, R.id.ll_category, "field 'llCategory'", LinearLayout.class);
        target.tvIndicator = Utils.findRequiredViewAsType(source, R.id.tv_indicator, "field 'tvIndicator'", TextView.class);
        target.dsvCover = Utils.findRequiredViewAsType(source, R.id.dsv_cover, "field 'dsvCover'", DiscreteScrollView.class);
        view = Utils.findRequiredView(source, R.id.tv_description, "field 'tvDescription' and method 'clickDescription'");
        target.tvDescription = Utils.castView(view, R.id.tv_description, "field 'tvDescription'", TextView.class);
        viewDescription = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickDescription();
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_chapter, "field 'tvChapter' and method 'clickChapter'");
        target.tvChapter = Utils.castView(view, R.id.tv_chapter, "field 'tvChapter'", TextView.class);
        viewChapter = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickChapter();
            }
        });
        // These views are only looked up and typed; they get no listener, so unbind just nulls
        // their fields.
        target.slContainer = Utils.findRequiredViewAsType(source, R.id.sl_container, "field 'slContainer'", ScrollableLayout.class);
        target.ivShadow = Utils.findRequiredView(source, R.id.iv_shadow, "field 'ivShadow'");
        target.vpContainer = Utils.findRequiredViewAsType(source, R.id.vp_container, "field 'vpContainer'", ViewPager.class);
        view = Utils.findRequiredView(source, R.id.ll_subscribe, "field 'llSubscribe' and method 'subscribe'");
        // llSubscribe is stored as a plain View without a cast, because the field takes any view
        // type.
        target.llSubscribe = view;
        viewSubscribe = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.subscribe();
            }
        });
        target.tvSubscribe = Utils.findRequiredViewAsType(source, R.id.tv_subscribe, "field 'tvSubscribe'", TextView.class);
        target.ivSubscribe = Utils.findRequiredViewAsType(source, R.id.iv_subscribe, "field 'ivSubscribe'", ImageView.class);
        target.tvRead = Utils.findRequiredViewAsType(source, R.id.tv_read, "field 'tvRead'", TextView.class);
        // From here on, views are bound only for their click methods; the activity keeps no field
        // for them.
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
        view = Utils.findRequiredView(source, R.id.tv_feedback, "method 'feedback'");
        viewFeedback = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.feedback();
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_read, "method 'read'");
        viewRead = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.read();
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_download, "method 'download'");
        viewDownload = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.download();
            }
        });
    }

    @Override
    public void unbind() {
        // The target is copied to a local and the field is nulled before any other work, so a
        // second call reaches the exception.
        DetailActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // Dropping the activity's view references so it no longer holds the layout after unbind.
        target.vData = null;
        target.vEmpty = null;
        target.vFeedBack = null;
        target.ivShare = null;
        target.tvTitle = null;
        target.tvName = null;
        target.llCategory = null;
        target.tvIndicator = null;
        target.dsvCover = null;
        target.tvDescription = null;
        target.tvChapter = null;
        target.slContainer = null;
        target.ivShadow = null;
        target.vpContainer = null;
        target.llSubscribe = null;
        target.tvSubscribe = null;
        target.ivSubscribe = null;
        target.tvRead = null;

        // Each listener captures target, so clearing it is what stops the views from keeping the
        // activity reachable; it is cleared before the reference is dropped.
        viewShare.setOnClickListener(null);
        viewShare = null;
        viewTitle.setOnClickListener(null);
        viewTitle = null;
        viewDescription.setOnClickListener(null);
        viewDescription = null;
        viewChapter.setOnClickListener(null);
        viewChapter = null;
        viewSubscribe.setOnClickListener(null);
        viewSubscribe = null;
        viewBack.setOnClickListener(null);
        viewBack = null;
        viewEmptyRefresh.setOnClickListener(null);
        viewEmptyRefresh = null;
        viewFeedback.setOnClickListener(null);
        viewFeedback = null;
        viewRead.setOnClickListener(null);
        viewRead = null;
        viewDownload.setOnClickListener(null);
        viewDownload = null;
    }
}
