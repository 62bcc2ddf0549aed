/*
 * Hosts the four main tabs as fragments in rl_main_content, along with the bottom icon row, a
 * first-launch guide overlay and a new-reply badge. Clicks, the first-run choice and incoming
 * intents go through presenter methods. The MainView methods attachFragment, selectTab and
 * setNewMsgVisible apply the resulting tab and badge state. Each fragment is created and added on
 * its first visit and is afterwards only hidden or shown, so its state survives tab switches.
 * initData builds and starts the presenter before any navigation, and releaseResources unregisters
 * the reply observer and destroys the presenter.
 */
package com.cyvilix.comics.now.activities.main;

import android.content.Intent;
import android.database.ContentObserver;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.OnClick;

import com.cyvilix.comics.now.R;
import com.cyvilix.comics.now.activities.BaseActivity;
import com.cyvilix.comics.now.fragments.account.AccountFragment;
import com.cyvilix.comics.now.fragments.explore.ExploreFragment;
import com.cyvilix.comics.now.fragments.my.MyFragment;
import com.cyvilix.comics.now.fragments.update.UpdatedFragment;
import com.cyvilix.comics.now.utils.AppPrefs;
import com.cyvilix.comics.now.utils.Logger;
import com.cyvilix.comics.now.utils.ScreenUtils;
import com.cyvilix.comics.now.utils.database.DatabaseManager;

import java.util.List;

public class MainActivity extends BaseActivity implements MainView {

    /**
     * The list order fixes the tab index: 0 updated, 1 explore, 2 my, 3 account. This matches the
     * positions attachFragment switches on and the index each icon click passes to navigateTo.
     */
    @BindViews({R.id.iv_updated, R.id.iv_explore, R.id.iv_my, R.id.iv_account})
    List<ImageView> ivBottoms;
    @BindView(R.id.rl_account)
    RelativeLayout rlAccount;
    @BindView(R.id.rl_my)
    RelativeLayout rlMy;
    @BindView(R.id.iv_msg_new)
    ImageView ivMsgNew;
    @BindView(R.id.iv_reply_new)
    ImageView ivReplyNew;
    @BindView(R.id.v_guide)
    View vGuide;
    @BindView(R.id.iv_gender_change)
    ImageView ivGender;
    @BindView(R.id.tv_guide)
    View tvGuide;
    /**
     * Each is null until its tab is first shown, and attachFragment creates and adds each one only
     * once.
     */
    private UpdatedFragment updatedFragment;
    private ExploreFragment exploreFragment;
    private MyFragment myFragment;
    private AccountFragment accountFragment;
    private MainPresenter presenter;

    /**
     * Its Handler is made on the thread that constructs the activity, and onChange is delivered
     * there. The badge is re-read from AppPrefs, and the update is skipped once the activity is
     * destroying.
     */
    private ContentObserver contentObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            if (!isDestroying()) {
                ivReplyNew.setVisibility(AppPrefs.isNewReply(MainActivity.this) ? View.VISIBLE : View.GONE);
            }
        }
    };

    /**
     * Works on the transaction opened in attachFragment. A lastPosition outside 0-3 skips the
     * outgoing fragment, but curFrag is still handled.
     */
    private void swapFragment(FragmentTransaction ft, int lastPosition, Fragment curFrag) {
        switch (lastPosition) {
            case 0:
                if (updatedFragment != null) {
                    ft.hide(updatedFragment);
                    // The outgoing fragment is told it left view while its hide is still pending
                    // in the uncommitted transaction.
                    updatedFragment.onPageEnd();
                }
                break;
            case 1:
                if (exploreFragment != null) {
                    ft.hide(exploreFragment);
                    exploreFragment.onPageEnd();
                }
                break;
            case 2:
                if (myFragment != null) {
                    ft.hide(myFragment);
                    myFragment.onPageEnd();
                }
                break;
            case 3:
                if (accountFragment != null) {
                    ft.hide(accountFragment);
                    accountFragment.onPageEnd();
                }
                break;
        }
        // The incoming fragment is shown in the same transaction that may also add it. This commit
        // is the only one for the transaction opened in attachFragment.
        ft.show(curFrag);
        ft.commit();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initData() {
        // Draws under a translucent status bar on KitKat and later, and the guide padding below
        // compensates for it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        presenter = new MainPresenterImpl(this, this);
        presenter.start();

        // First launch only: opens tab 1 with page 0 and clears the flag, so the guide shows once.
        // It also picks the female icon for gender 2 and the male icon for any other value.
        if (AppPrefs.isFirst(this)) {
            presenter.navigateTo(1, 0);
            AppPrefs.setFirst(this, false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                vGuide.setPadding(0, ScreenUtils.getStatusBarHeight(this), 0, 0);
            }
            ivGender.setImageResource(AppPrefs.getGender(this) == 2 ? R.mipmap.ic_female_category : R.mipmap.ic_male_category);
            vGuide.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.guide_tip_anim);
            tvGuide.startAnimation(animation);
        } else {
            // Later launches open tab 0 with page -1, the same page value the tab clicks use.
            presenter.navigateTo(0, -1);
        }
        // Runs after the initial navigateTo. onNewIntent repeats it for intents delivered to the
        // running activity.
        presenter.handleIntent(getIntent());

        // Sets the badge now because the observer reports only later changes. Passing true for
        // notifyForDescendants also catches URIs beneath replyUri.
        ivReplyNew.setVisibility(AppPrefs.isNewReply(this) ? View.VISIBLE : View.GONE);
        getContentResolver().registerContentObserver(DatabaseManager.replyUri, true, contentObserver);
    }

    @OnClick(R.id.v_guide)
    void closeGuide() {
        // Hides the overlay and stops the tip animation started in initData.
        vGuide.setVisibility(View.GONE);
        tvGuide.clearAnimation();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        presenter.handleIntent(intent);
    }

    @Override
    protected void setupViews() {
        super.setupViews();
        int size = ivBottoms.size();
        for (int index = 0; index < size; index++) {
            // Each listener needs its own final copy of the loop index. For example, tapping icon
            // 2 calls navigateTo(2, -1).
            final int i = index;
            ivBottoms.get(index).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.navigateTo(i, -1);
                }
            });
        }

        // The two containers lead to the same tabs as icons 3 and 2.
        rlAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.navigateTo(3, -1);
            }
        });
        rlMy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.navigateTo(2, -1);
            }
        });
    }

    @Override
    public void selectTab(int position) {
        int size = ivBottoms.size();
        for (int index = 0; index < size; index++) {
            if (index == position) {
                ivBottoms.get(index).setSelected(true);
            } else {
                ivBottoms.get(index).setSelected(false);
            }
        }
    }

    @Override
    protected void releaseResources() {
        // Unregistered here so the observer no longer touches views after teardown. It pairs with
        // the registration in initData.
        getContentResolver().unregisterContentObserver(contentObserver);
        presenter.destroy();
    }

    @Override
    public void attachFragment(int lastPosition, int position, int currentTab) {
        Logger.d("MainActivity", "attachFragment lastPosition = " + lastPosition + " position = " + position);
        final FragmentManager fm = getSupportFragmentManager();
        final FragmentTransaction ft = fm.beginTransaction();
        switch (position) {
            case 0:
                if (updatedFragment == null) {
                    updatedFragment = new UpdatedFragment();
                    // Added into rl_main_content and tagged with the class's simple name, as are
                    // the other three fragments.
                    ft.add(R.id.rl_main_content, updatedFragment, UpdatedFragment.class.getSimpleName());
                }
                if (lastPosition == position) {
                    updatedFragment.scrollToTop();
                } else {
                    swapFragment(ft, lastPosition, updatedFragment);
                    updatedFragment.onPageStart();
                }

                break;
            case 1:
                if (exploreFragment == null) {
                    exploreFragment = new ExploreFragment();
                    ft.add(R.id.rl_main_content, exploreFragment, ExploreFragment.class.getSimpleName());
                }
                if (lastPosition == position) {
                    exploreFragment.notifyTabChanged();
                } else {
                    swapFragment(ft, lastPosition, exploreFragment);
                    if (currentTab >= 0) {
                        exploreFragment.setCurrentTab(currentTab);
                    }
                    exploreFragment.onPageStart();
                }

                break;
            case 2:
                if (myFragment == null) {
                    myFragment = new MyFragment();
                    ft.add(R.id.rl_main_content, myFragment, MyFragment.class.getSimpleName());
                }
                if (lastPosition == position) {
                    myFragment.refreshCurrentPage();
                } else {
                    // For example, going from tab 0 to tab 2 with currentTab 1 hides updated,
                    // shows my, selects page 1 and then calls onPageStart.
                    swapFragment(ft, lastPosition, myFragment);
                    if (currentTab >= 0) {
                        myFragment.selectPage(currentTab);
                    }
                    myFragment.onPageStart();
                }
                break;
            case 3:
                if (accountFragment == null) {
                    accountFragment = new AccountFragment();
                    ft.add(R.id.rl_main_content, accountFragment, AccountFragment.class.getSimpleName());
                }
                if (lastPosition == position) {
                    accountFragment.scrollToTop();
                } else {
                    swapFragment(ft, lastPosition, accountFragment);
                    accountFragment.onPageStart();
                }
                break;
        }
    }

    @Override
    public void setNewMsgVisible(boolean show) {
        // GONE rather than INVISIBLE, so the hidden badge takes no layout space.
        if (show) {
            ivMsgNew.setVisibility(View.VISIBLE);
        } else {
            ivMsgNew.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // The presenter decides back behaviour entirely. super is not called, so the activity does
        // not finish here on its own.
        presenter.handleBack();
    }
}
