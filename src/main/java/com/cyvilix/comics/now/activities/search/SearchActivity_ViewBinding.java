/*
 * Attaches SearchActivity's view fields and click handlers to a root view. The constructor looks
 * up each id in source, casts it to the field's type and stores it in the activity. For the five
 * clickable ids it installs debouncing listeners that call the matching activity method, and keeps
 * those views so they can be detached later. unbind reverses all of this and may run only once.
 */
package com.cyvilix.comics.now.activities.search;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cyvilix.comics.now.R;

public class SearchActivity_ViewBinding implements Unbinder {
    /**
     * Non-null while bound; unbind clears it, and a second unbind detects the null.
     */
    private SearchActivity target;

    /**
     * Kept only so unbind can remove their click listeners; the activity holds no field for back,
     * search or feedback.
     */
    private View viewBack;
    private View viewNextBatch;
    private View viewFeedback;
    private View viewClear;
    private View viewSearch;

    public SearchActivity_ViewBinding(final SearchActivity target, View source) {
        this.target = target;

        View view;
        // Required lookups fail at bind time, with a message naming the field, if the id is
        // missing from the layout.
        target.vHeader = Utils.findRequiredView(source, R.id.ll_title, "field 'vHeader'");
        target.etSearch = Utils.findRequiredViewAsType(source, R.id.et_input, "field 'etSearch'", EditText.class);
        // The clear icon is both a field and a click target, so it is looked up once, cast for the
        // field, and the same view receives the listener.
        view = Utils.findRequiredView(source, R.id.iv_clear, "field 'ivClear' and method 'clearInput'");
        target.ivClear = Utils.castView(view, R.id.iv_clear, "field 'ivClear'", ImageView.class);
        viewClear = view;
        // Each listener is a DebouncingOnClickListener, which collapses rapid repeat clicks into
        // one call on the activity.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clearInput();
            }
        });
        target.lvHistory = Utils.findRequiredViewAsType(source, R.id.lv_history, "field 'lvHistory'", ListView.class);
        target.rvResult = Utils.findRequiredViewAsType(source, R.id.rv_result, "field 'rvResult'", RecyclerView.class);
        target.vEmpty = Utils.findRequiredView(source, R.id.ll_empty, "field 'vEmpty'");
        target.llHot = Utils.findRequiredView(source, R.id.ll_hot, "field 'llHot'");
        view = Utils.findRequiredView(source, R.id.tv_next_batch, "field 'tvNextBatch' and method 'nextBatch'");
        target.tvNextBatch = Utils.castView(view, R.id.tv_next_batch, "field 'tvNextBatch'", TextView.class);
        viewNextBatch = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.nextBatch();
            }
        });
        target.pgProgress = Utils.findRequiredViewAsType(source, R.id.pg_progress, "field 'pgProgress'", ProgressBar.class);
        target.vHot1 = Utils.findRequiredView(source, R.id.v_hot1, "field 'vHot1'");
        target.ivHotCover1 = Utils.findRequiredViewAsType(source, R.id.iv_hot_cover1, "field 'ivHotCover1'", SimpleDraweeView.class);
        target.tvHotName1 = Utils.findRequiredViewAsType(source, R.id.tv_hot_name1, "field 'tvHotName1'", TextView.class);
        target.tvHotCategory1 = Utils.findRequiredViewAsType(source, R.id.tv_hot_tag1, "field 'tvHotCategory1'", TextView.class);
        target.vHot2 = Utils.findRequiredView(source, R.id.v_hot2, "field 'vHot2'");
        target.ivHotCover2 = Utils.findRequiredViewAsType(source, R.id.iv_hot_cover2, "field 'ivHotCover2'", SimpleDraweeView.class);
        target.tvHotName2 = Utils.findRequiredViewAsType(source, R.id.tv_hot_name2, "field 'tvHotName2'", TextView.class);
        target.tvHotCategory2 = Utils.findRequiredViewAsType(source, R.id.tv_hot_tag2, "field 'tvHotCategory2'", TextView.class);
        target.vHot3 = Utils.findRequiredView(source, R.id.v_hot3, "field 'vHot3'");
        target.ivHotCover3 = Utils.findRequiredViewAsType(source, R.id.iv_hot_cover3, "field 'ivHotCover3'", SimpleDraweeView.class);
        target.tvHotName3 = Utils.findRequiredViewAsType(source, R.id.tv_hot_name3, "field 'tvHotName3'", TextView.class);
        target.tvHotCategory3 = Utils.findRequiredViewAsType(source, R.id.tv_hot_tag3, "field 'tvHotCategory3'", TextView.class);
        // Back, search and feedback are click targets only, so the view is found but never stored
        // on the activity.
        view = Utils.findRequiredView(source, R.id.iv_back, "method 'back'");
        viewBack = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.back();
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_search, "method 'search'");
        viewSearch = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.search();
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
    }

    @Override
    public void unbind() {
        SearchActivity target = this.target;
        // Guards against a second unbind; the activity fields would already be null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields are nulled, so the binding counts as released even if a later
        // step throws.
        this.target = null;

        target.vHeader = null;
        target.etSearch = null;
        target.ivClear = null;
        target.lvHistory = null;
        target.rvResult = null;
        target.vEmpty = null;
        target.llHot = null;
        target.tvNextBatch = null;
        target.pgProgress = null;
        target.vHot1 = null;
        target.ivHotCover1 = null;
        target.tvHotName1 = null;
        target.tvHotCategory1 = null;
        target.vHot2 = null;
        target.ivHotCover2 = null;
        target.tvHotName2 = null;
        target.tvHotCategory2 = null;
        target.vHot3 = null;
        target.ivHotCover3 = null;
        target.tvHotName3 = null;
        target.tvHotCategory3 = null;

        // Listeners are removed so the views no longer call back into the released activity.
        viewClear.setOnClickListener(null);
        viewClear = null;
        viewNextBatch.setOnClickListener(null);
        viewNextBatch = null;
        viewBack.setOnClickListener(null);
        viewBack = null;
        viewSearch.setOnClickListener(null);
        viewSearch = null;
        viewFeedback.setOnClickListener(null);
        viewFeedback = null;
    }
}
