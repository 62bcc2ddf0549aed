/*
 * Hosts a two-page pager, with featured at position 0 and category at 1, under a title bar with
 * tab labels, a gender toggle and a search button. Child pages are driven through
 * ExplorePresenterImpl. Selecting a page pauses the previous one, resumes the new one and restyles
 * the title bar, and the fragment's own resume and pause are forwarded to the current page. The
 * gender toggle stores the new gender, plays a flip animation in a dialog that closes by itself,
 * and reloads both pages. The title bar slides in and out, and isAnimating refuses a second slide
 * while one is running.
 */
package com.cyvilix.comics.now.fragments.explore;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.cyvilix.comics.now.R;
import com.cyvilix.comics.now.activities.search.SearchActivity;
import com.cyvilix.comics.now.fragments.BaseFragment;
import com.cyvilix.comics.now.utils.AppPrefs;
import com.cyvilix.comics.now.utils.FlurryHelper;
import com.cyvilix.comics.now.utils.Logger;
import com.cyvilix.comics.now.utils.ScreenUtils;

public class ExploreFragment extends BaseFragment implements ExploreView {

    @BindView(R.id.vp_explore)
    ViewPager vpExplore;
    @BindView(R.id.ll_title)
    LinearLayout llTitle;
    @BindView(R.id.ll_title_tab)
    LinearLayout llTitleTab;
    @BindView(R.id.iv_gender_change)
    ImageView ivGenderChange;
    @BindView(R.id.iv_search)
    ImageView ivSearch;
    @BindView(R.id.tv_tab_featured)
    TextView tvTabFeatured;
    @BindView(R.id.tv_tab_category)
    TextView tvTabCategory;

    private Handler handler = new Handler();
    /**
     * Scales width only, from full to zero here and from zero to full in scaleInAnim, pivoting at
     * the parent's centre while the height stays at 1.0. Played back to back, the two make the
     * gender card flip.
     */
    private ScaleAnimation scaleOutAnim = new ScaleAnimation(1.0f, 0.0f, 1.0f, 1.0f, ScaleAnimation.RELATIVE_TO_PARENT, 0.5f, ScaleAnimation.RELATIVE_TO_PARENT, 0.5f);
    private ScaleAnimation scaleInAnim = new ScaleAnimation(0.0f, 1.0f, 1.0f, 1.0f, ScaleAnimation.RELATIVE_TO_PARENT, 0.5f, ScaleAnimation.RELATIVE_TO_PARENT, 0.5f);
    private ExplorePresenter presenter;
    private Dialog genderDialog;
    private View maleView;
    private View femaleView;
    /**
     * Set by showTitleBar and hideTitleBar before they start a slide, so a call that arrives
     * before onAnimationStart is also refused. Cleared when the slide ends.
     */
    private boolean isAnimating = false;
    private Animation slideOutAnim;
    private Animation slideInAnim;
    /**
     * Holds the last page passed to selectTab, or a page requested through setCurrentTab before
     * the pager existed. Defaults to 0, the featured page.
     */
    private int currentTab = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_explore;
    }

    @Override
    protected void initViews() {
        // From KitKat on, the title bar is pushed down by the status bar height. On older versions
        // the margin stays as the layout sets it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) llTitle.getLayoutParams();
            params.topMargin = ScreenUtils.getStatusBarHeight(getContext());
            llTitle.setLayoutParams(params);
        }

        presenter = new ExplorePresenterImpl(this, this);

        // A stored gender of 2 picks the female icon, and any other value picks the male one.
        // selectTab sets the icon again later for whichever page is shown.
        ivGenderChange.setImageResource(AppPrefs.getGender(getContext()) == 2 ? R.mipmap.ic_female_feature : R.mipmap.ic_male_feature);
        ivSearch.setImageResource(R.mipmap.ic_search_feature);

        slideOutAnim = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_to_top_short);
        slideInAnim = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_from_top_short);
        slideOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                isAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // INVISIBLE rather than GONE keeps the title's layout space. hideTitleBar's guard
                // tests for exactly this value.
                llTitle.setVisibility(View.INVISIBLE);
                isAnimating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        slideInAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Shown as the slide starts so the motion is visible. showTitleBar's guard refuses
                // to start once it is visible.
                llTitle.setVisibility(View.VISIBLE);
                isAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isAnimating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        initGenderDialog();
    }

    private void initGenderDialog() {
        // Back and outside touches cannot close it, so it closes only through the delayed dismiss
        // after scaleInAnim ends.
        genderDialog = new Dialog(getContext(), R.style.dlg_transparent);
        genderDialog.setCancelable(false);
        genderDialog.setCanceledOnTouchOutside(false);
        View content = View.inflate(getContext(), R.layout.popup_gender_toast, null);
        genderDialog.setContentView(content, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        maleView = content.findViewById(R.id.v_male);
        femaleView = content.findViewById(R.id.v_female);

        scaleInAnim.setDuration(400);
        scaleInAnim.setInterpolator(new DecelerateInterpolator(2));
        scaleOutAnim.setDuration(400);
        scaleOutAnim.setInterpolator(new AccelerateInterpolator(2));
        scaleOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // When the shrink ends, the view that was showing is hidden and the other one
                // grows in, so the card appears to flip to the other gender.
                if (maleView.getVisibility() == View.VISIBLE) {
                    maleView.clearAnimation();
                    maleView.setVisibility(View.GONE);
                    femaleView.setVisibility(View.VISIBLE);
                    femaleView.startAnimation(scaleInAnim);
                } else {
                    femaleView.clearAnimation();
                    femaleView.setVisibility(View.GONE);
                    maleView.setVisibility(View.VISIBLE);
                    maleView.startAnimation(scaleInAnim);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        scaleInAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                maleView.clearAnimation();
                femaleView.clearAnimation();
                // Dismisses 300 ms after the flip finishes. It is posted on handler, so
                // releaseResources drops a dismiss that is still pending.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        genderDialog.dismiss();
                    }
                }, 300);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    @OnClick(R.id.iv_gender_change)
    void changeGender() {
        // Ignored while the featured page is busy or the category page is loading, so a gender
        // switch never starts a reload on top of one in progress.
        if (!presenter.isBusy()) {
            FlurryHelper.logEvent("click_gender_swap_button");

            genderDialog.show();
            if (AppPrefs.getGender(getContext()) == 2) {
                // female -> male
                AppPrefs.setGender(getContext(), 1);
                ivGenderChange.setImageResource(vpExplore.getCurrentItem() == 0 ? R.mipmap.ic_male_feature : R.mipmap.ic_male_category);
                // The old gender's view is shown and shrinks, and scaleOutAnim's end handler then
                // swaps in the new one. For example, female to male shows the female view first.
                maleView.setVisibility(View.GONE);
                femaleView.setVisibility(View.VISIBLE);
                femaleView.startAnimation(scaleOutAnim);
            } else {
                // male -> female
                AppPrefs.setGender(getContext(), 2);
                ivGenderChange.setImageResource(vpExplore.getCurrentItem() == 0 ? R.mipmap.ic_female_feature : R.mipmap.ic_female_category);
                maleView.setVisibility(View.VISIBLE);
                femaleView.setVisibility(View.GONE);
                maleView.startAnimation(scaleOutAnim);
            }

            // Scrolls both created pages to the top and reloads them.
            presenter.refreshAll();
        }
    }

    @OnClick(R.id.iv_search)
    void turnToSearch() {
        startActivity(new Intent(getContext(), SearchActivity.class));
    }

    @OnClick(R.id.tv_tab_featured)
    void changeToFeature() {
        if (vpExplore.getCurrentItem() != 0) {
            vpExplore.setCurrentItem(0);
        }
    }

    @OnClick(R.id.tv_tab_category)
    void changeToCategory() {
        if (vpExplore.getCurrentItem() != 1) {
            vpExplore.setCurrentItem(1);
        }
    }

    /**
     * Scrolls the current page to the top. It does nothing before initViews has created the
     * presenter.
     */
    public void notifyTabChanged() {
        if (presenter != null) {
            presenter.onTabSelected(vpExplore.getCurrentItem());
        }
    }

    @Override
    protected void releaseResources() {
        // Only the handler's pending work is cleared here, such as the gender dialog's delayed
        // dismiss.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void initData() {
        super.initData();
        // The presenter must already exist, so initViews has to have run. setupPager installs the
        // adapter and then calls selectTab with currentTab.
        presenter.setupPager(currentTab);
    }

    /**
     * Can be called before the views are bound: the value is stored and applied in setAdapter.
     * Once the pager exists, it switches at once, which fires onPageSelected if the page changes.
     */
    public void setCurrentTab(int currentTab) {
        this.currentTab = currentTab;
        if (vpExplore != null) {
            vpExplore.setCurrentItem(currentTab);
        }
    }

    @Override
    public void setAdapter(ExplorePresenterImpl.ExplorePagerAdapter adapter) {
        vpExplore.setAdapter(adapter);
        // Applies a tab that setCurrentTab stored before the pager existed.
        vpExplore.setCurrentItem(currentTab);
    }

    @Override
    public void selectTab(int position) {
        // The old page is paused only when it differs. resumeTab runs even for the same page, so
        // setupPager's first selectTab(0), with currentTab already 0, just resumes page 0.
        if (currentTab != position) {
            presenter.pauseTab(currentTab);
        }

        presenter.resumeTab(position);
        currentTab = position;

        // Position 0 gets the featured styling: orange featured label, featured icons and the
        // featured background. Any other position gets the category styling with a different
        // featured label colour.
        if (position == 0) {
            tvTabFeatured.setTextColor(android.support.v4.content.ContextCompat.getColor(getContext(), R.color.orange_ffc1));
            tvTabCategory.setTextColor(android.support.v4.content.ContextCompat.getColor(getContext(), R.color.white));

            ivGenderChange.setImageResource(AppPrefs.getGender(getContext()) == 2 ? R.mipmap.ic_female_feature : R.mipmap.ic_male_feature);
            ivSearch.setImageResource(R.mipmap.ic_search_feature);
            llTitleTab.setBackgroundResource(R.drawable.bg_feature_tab);
        } else {
            tvTabFeatured.setTextColor(android.support.v4.content.ContextCompat.getColor(getContext(), R.color.white_a07));
            tvTabCategory.setTextColor(android.support.v4.content.ContextCompat.getColor(getContext(), R.color.white));

            ivGenderChange.setImageResource(AppPrefs.getGender(getContext()) == 2 ? R.mipmap.ic_female_category : R.mipmap.ic_male_category);
            ivSearch.setImageResource(R.mipmap.ic_search_category);
            llTitleTab.setBackgroundResource(R.drawable.bg_category_tab);
        }

        // Each page change tries to bring the title bar back. showTitleBar does nothing while the
        // bar is visible or sliding.
        showTitleBar();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Resuming the fragment also resumes whichever child page the pager shows.
        onPageStart();
    }

    @Override
    public void onPause() {
        // The current child page is paused before the base class handles the pause.
        onPageEnd();

        super.onPause();
    }

    @Override
    public void onPageStart() {
        super.onPageStart();

        // The null checks cover lifecycle calls that arrive before initViews or after unbind,
        // which sets vpExplore to null.
        if (presenter != null && vpExplore != null) {
            presenter.resumeTab(vpExplore.getCurrentItem());
        }
    }

    @Override
    public void onPageEnd() {
        if (presenter != null && vpExplore != null) {
            presenter.pauseTab(vpExplore.getCurrentItem());
        }

        super.onPageEnd();
    }

    @Override
    protected void setListeners() {
        super.setListeners();

        vpExplore.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Swipes and tab clicks both end here, because setCurrentItem fires onPageSelected
                // when the page changes.
                selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    public void showCategoryTab() {
        Logger.d("ExploreFragment", "changeTabCategory");

        if (vpExplore != null) {
            // Scrolls smoothly to the category page, and onPageSelected then restyles it through
            // selectTab.
            vpExplore.setCurrentItem(1, true);
        }
    }

    public void showTitleBar() {
        // A set slideInAnim means initViews has run, so the presenter exists. The bar slides in
        // only when hidden and idle, and the category page's toolbar expands with it.
        if (slideInAnim != null && llTitle.getVisibility() != View.VISIBLE && !isAnimating) {
            isAnimating = true;
            llTitle.clearAnimation();
            llTitle.startAnimation(slideInAnim);
            presenter.resumeCategory();
        }
    }

    public void hideTitleBar() {
        // Mirrors showTitleBar: the bar slides out only when visible and idle, and the category
        // page's toolbar collapses with it.
        if (slideOutAnim != null && llTitle.getVisibility() != View.INVISIBLE && !isAnimating) {
            isAnimating = true;
            llTitle.clearAnimation();
            llTitle.startAnimation(slideOutAnim);
            presenter.pauseCategory();
        }
    }
}
