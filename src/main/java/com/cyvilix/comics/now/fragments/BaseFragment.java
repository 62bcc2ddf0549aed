/*
 * Base fragment that inflates the layout id a subclass supplies, binds its annotated views with
 * ButterKnife, and then runs the subclass hooks initViews, setListeners and initData in that order
 * once the view exists. When the view is destroyed it marks the view gone, lets the subclass
 * release resources while its views are still bound, and only then unbinds them.
 */
package com.cyvilix.comics.now.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

public abstract class BaseFragment extends Fragment {
    private Unbinder unbinder;
    private boolean viewDestroyed = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(getLayoutId(), container, false);
        unbinder = ButterKnife.bind(this, view);
        viewDestroyed = false;
        return view;
    }

    // True once the view has been destroyed or the fragment is detached.
    public boolean isViewGone() {
        return viewDestroyed || isDetached();
    }

    @Override
    public void onDestroyView() {
        viewDestroyed = true;
        // Runs before unbind so that releaseResources can still use the bound view fields.
        releaseResources();
        unbinder.unbind();
        super.onDestroyView();
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        setListeners();
        initData();
    }

    protected void setListeners() {

    }

    protected void initData() {

    }

    protected abstract int getLayoutId();

    protected abstract void initViews();

    protected abstract void releaseResources();

    public void onPageStart() {
    }

    public void onPageEnd() {
    }
}
