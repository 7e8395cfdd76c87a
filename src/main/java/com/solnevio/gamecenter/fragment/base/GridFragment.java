/*
 * Supplies the grid layout for BaseGridFragment: onCreateView inflates it and fills the parent's
 * mContentView and mPullRefreshGridView, which the parent's handler and enable methods need before
 * use.
 */
package com.solnevio.gamecenter.fragment.base;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.solnevio.gamecenter.R;

@SuppressLint("HandlerLeak")
public abstract class GridFragment extends BaseGridFragment
{

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // The parent's onActivityCreated has already made these two calls with the same view; they
        // are repeated here.
        setContentView(mContentView);
        setContentShown(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mContentView = inflater.inflate(R.layout.frag_grid, container, false);
        mPullRefreshGridView = (PullToRefreshGridView) mContentView.findViewById(R.id.pull_refresh_list);
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
