/*
 * Hosts a three-page pager (subscribe, history, comment) under a title and three tab labels.
 * Clicking a label moves the pager, and the page listener keeps the label selection in step while
 * telling the TabController to pause the old page and resume the new one. currentPosition records
 * the active page: selectPage may set it before views exist, setListeners applies it, and
 * onPageStart and onPageEnd resume or pause that child page as the fragment itself resumes or
 * pauses. Each entry or exit of the fragment also starts or ends a timed page_my event.
 */
package com.cyvilix.comics.now.fragments.my;

import android.os.Build;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.cyvilix.comics.now.R;
import com.cyvilix.comics.now.fragments.BaseFragment;
import com.cyvilix.comics.now.utils.FlurryHelper;
import com.cyvilix.comics.now.utils.Logger;
import com.cyvilix.comics.now.utils.ScreenUtils;

public class MyFragment extends BaseFragment implements MyView {

    @BindView(R.id.vp_my)
    ViewPager vpMy;
    @BindView(R.id.tv_subscribe)
    TextView tvSubscribe;
    @BindView(R.id.tv_history)
    TextView tvHistory;
    @BindView(R.id.tv_comment)
    TextView tvComment;
    @BindView(R.id.tv_title) TextView tvTitle;
    /**
     * Index of the page treated as active: 0 subscribe, 1 history, 2 comment, matching the pager's
     * order.
     */
    private int currentPosition = 0;
    private TabController tabController;

    @Override
    protected void releaseResources() {
        // Removes every page listener, including the one added in setListeners.
        vpMy.clearOnPageChangeListeners();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_my;
    }

    @OnClick(R.id.tv_subscribe)
    void clickSubscribe() {
        // Each label click jumps to its page only when that page is not already current; the page
        // listener then updates the labels.
        if (vpMy.getCurrentItem() != 0) {
            vpMy.setCurrentItem(0);
        }
    }

    @OnClick(R.id.tv_history)
    void clickHistory() {
        if (vpMy.getCurrentItem() != 1) {
            vpMy.setCurrentItem(1);
        }
    }

    @OnClick(R.id.tv_comment)
    void clickComment() {
        if (vpMy.getCurrentItem() != 2) {
            vpMy.setCurrentItem(2);
        }
    }

    @Override
    protected void initViews() {
        // From KitKat on, the title gets a top margin equal to the status bar height. The cast
        // assumes the title's parent is a LinearLayout.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tvTitle.getLayoutParams();
            params.topMargin = ScreenUtils.getStatusBarHeight(getContext());
            tvTitle.setLayoutParams(params);
        }
        // The subscribe label starts out selected to match page 0, before any onPageSelected has
        // run.
        tvSubscribe.setSelected(true);
        // A limit of 3 covers all three pages, so none is destroyed while the user swipes between
        // them.
        vpMy.setOffscreenPageLimit(3);
        // The controller's constructor calls back into setPagerAdapter, so vpMy must already be
        // bound at this point.
        tabController = new TabControllerImpl(this, this);
    }

    public void selectPage(int position) {
        // May run before views are bound; the stored position is applied later in setListeners.
        // Stored after the pager's change, so onPageSelected still pauses the old page.
        if (vpMy != null) {
            vpMy.setCurrentItem(position);
        }
        currentPosition = position;
    }

    public void refreshCurrentPage() {
        // Asks the visible page to scroll to its top. Before initViews creates the controller,
        // this does nothing.
        if (tabController != null) {
            tabController.refreshPage(vpMy.getCurrentItem());
        }
    }

    @Override
    public void setPagerAdapter(TabControllerImpl.TabPagerAdapter pagerAdapter) {
        vpMy.setAdapter(pagerAdapter);
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        vpMy.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                Logger.d("MyFragment", "onPageSelected position");
                // The old page is paused only when the index actually changes, so the page being
                // resumed is not ended right after it starts.
                if (currentPosition != position) {
                    tabController.pausePage(currentPosition);
                }
                tabController.resumePage(position);
                // Indices outside 0 to 2 leave the labels as they were.
                switch (position) {
                    case 0:
                        tvSubscribe.setSelected(true);
                        tvHistory.setSelected(false);
                        tvComment.setSelected(false);
                        break;
                    case 1:
                        tvSubscribe.setSelected(false);
                        tvHistory.setSelected(true);
                        tvComment.setSelected(false);
                        break;
                    case 2:
                        tvSubscribe.setSelected(false);
                        tvHistory.setSelected(false);
                        tvComment.setSelected(true);
                        break;
                }
                currentPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Applies a position stored by selectPage before the views were bound.
        vpMy.setCurrentItem(currentPosition);
    }

    @Override
    public void onResume() {
        super.onResume();
        onPageStart();
    }

    @Override
    public void onPause() {
        // The child page and the timed event end before the base class pauses.
        onPageEnd();
        super.onPause();
    }

    @Override
    public void onPageStart() {
        super.onPageStart();
        FlurryHelper.logEventTimed("page_my");
        // The null check covers calls made before initViews has created the controller.
        if (tabController != null) {
            tabController.resumePage(currentPosition);
        }
    }

    @Override
    public void onPageEnd() {
        FlurryHelper.endEvent("page_my");
        // Uses currentPosition, so the page paused here is the one resumed by onPageStart unless
        // the pager changed it in between.
        if (tabController != null) {
            tabController.pausePage(currentPosition);
        }
        super.onPageEnd();
    }
}
