/*
 * Wires ExploreFragment's layout to its fields and click handlers. Seven views are looked up in
 * source and assigned to the fragment, and four of them get click listeners that call the
 * fragment's handler methods. A missing id or a view of the wrong type makes the required lookups
 * throw, with a message that names the field. unbind() may run only once, and after it the
 * fragment's view fields are null.
 */
package com.cyvilix.comics.now.fragments.explore;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyvilix.comics.now.R;

/**
 * Binds ExploreFragment's views and click handlers. unbind() clears every field and listener set here.
 */
public class ExploreFragment_ViewBinding implements Unbinder {
    private ExploreFragment target;

    private View genderView;
    private View searchView;
    private View featuredTabView;
    private View categoryTabView;

    public ExploreFragment_ViewBinding(final ExploreFragment target, View source) {
        this.target = target;

        target.vpExplore = Utils.findRequiredViewAsType(source, R.id.vp_explore, "field 'vpExplore'", ViewPager.class);
        target.llTitle = Utils.findRequiredViewAsType(source, R.id.ll_title, "field 'llTitle'", LinearLayout.class);
        target.llTitleTab = Utils.findRequiredViewAsType(source, R.id.ll_title_tab, "field 'llTitleTab'", LinearLayout.class);

        // The four clickable views are kept so unbind() can detach their click listeners.
        View view = Utils.findRequiredView(source, R.id.iv_gender_change, "field 'ivGenderChange' and method 'changeGender'");
        target.ivGenderChange = Utils.castView(view, R.id.iv_gender_change, "field 'ivGenderChange'", ImageView.class);
        this.genderView = view;
        // The listener is debounced, so a click that arrives right after another handled click is
        // dropped.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.changeGender();
            }
        });

        view = Utils.findRequiredView(source, R.id.iv_search, "field 'ivSearch' and method 'turnToSearch'");
        target.ivSearch = Utils.castView(view, R.id.iv_search, "field 'ivSearch'", ImageView.class);
        this.searchView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.turnToSearch();
            }
        });

        view = Utils.findRequiredView(source, R.id.tv_tab_featured, "field 'tvTabFeatured' and method 'changeToFeature'");
        target.tvTabFeatured = Utils.castView(view, R.id.tv_tab_featured, "field 'tvTabFeatured'", TextView.class);
        this.featuredTabView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.changeToFeature();
            }
        });

        view = Utils.findRequiredView(source, R.id.tv_tab_category, "field 'tvTabCategory' and method 'changeToCategory'");
        target.tvTabCategory = Utils.castView(view, R.id.tv_tab_category, "field 'tvTabCategory'", TextView.class);
        this.categoryTabView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.changeToCategory();
            }
        });
    }

    @Override
    public void unbind() {
        ExploreFragment target = this.target;
        // Clearing target first makes a second unbind fail fast instead of touching the fields
        // again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.vpExplore = null;
        target.llTitle = null;
        target.llTitleTab = null;
        target.ivGenderChange = null;
        target.ivSearch = null;
        target.tvTabFeatured = null;
        target.tvTabCategory = null;

        // Removing the listeners stops these views from calling into the fragment after unbind.
        this.genderView.setOnClickListener(null);
        this.genderView = null;
        this.searchView.setOnClickListener(null);
        this.searchView = null;
        this.featuredTabView.setOnClickListener(null);
        this.featuredTabView = null;
        this.categoryTabView.setOnClickListener(null);
        this.categoryTabView = null;
    }
}
