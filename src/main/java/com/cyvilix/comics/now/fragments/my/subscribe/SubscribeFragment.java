/*
 * Shows the subscription list under a pull-to-refresh layout, while a SubscribePresenter does the
 * loading. initViews creates the presenter and initData asks it to load. The presenter then calls
 * back through SubscribeView to attach the adapter and layout manager and to show or hide the
 * refresh spinner. A pull-down logs an analytics event and asks the presenter to refresh, and
 * releaseResources tells it to release.
 */
package com.cyvilix.comics.now.fragments.my.subscribe;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import butterknife.BindView;

import com.cyvilix.comics.now.R;
import com.cyvilix.comics.now.fragments.BaseFragment;
import com.cyvilix.comics.now.utils.FlurryHelper;

public class SubscribeFragment extends BaseFragment implements SubscribeView{
    @BindView(R.id.srl_subscribe)
    SwipeRefreshLayout srlSubscribe;
    @BindView(R.id.rv_subscribe)
    RecyclerView rvSubscribe;
    private SubscribePresenter presenter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_subscribe;
    }

    @Override
    protected void initViews() {
        // initData and the refresh listener both use this presenter, so it must exist before
        // either of them runs.
        presenter = new SubscribePresenterImpl(getContext(), this);
    }

    public void scrollToTop(){
        // rvSubscribe is null outside the bound view's lifetime, so a call then does nothing.
        if(rvSubscribe != null){
            rvSubscribe.scrollToPosition(0);
        }
    }

    @Override
    protected void initData() {
        super.initData();
        presenter.loadData();
    }

    @Override
    public void setupList(SubscribeAdapter adapter, LinearLayoutManager layoutManager) {
        rvSubscribe.setLayoutManager(layoutManager);
        rvSubscribe.setAdapter(adapter);
    }

    @Override
    public void hideLoading() {
        srlSubscribe.setRefreshing(false);
    }

    @Override
    protected void releaseResources() {
        presenter.release();
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        srlSubscribe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                FlurryHelper.logEvent("refresh_page_my");
                if(presenter != null){
                    presenter.refresh();
                }
            }
        });
    }

    @Override
    public void showLoading() {
        srlSubscribe.setRefreshing(true);
    }
}
