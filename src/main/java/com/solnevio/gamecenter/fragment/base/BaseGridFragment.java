/*
 * Base for pull-to-refresh grid screens that load data over HTTP. A subclass must set mContentView
 * and mPullRefreshGridView before onActivityCreated and before any enable method runs. It then
 * reports each load by passing ACTION_GET_DATA_PRE, ACTION_GET_DATA_SUCCEES or
 * ACTION_GET_DATA_FAILED to sendEmptyMessage. mHandler turns those codes into footer and
 * refresh-indicator updates followed by the matching getData hook, so the hooks run on the
 * handler's thread whatever thread sent the code. Pull down, pull up and reaching the last item
 * all lead to doRefresh, and onDestroy shuts down the connections opened through client.
 */
package com.solnevio.gamecenter.fragment.base;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.extras.SoundPullEventListener;
import com.loopj.android.http.AsyncHttpClient;
import com.solnevio.gamecenter.R;
import com.solnevio.gamecenter.utils.TimeConverter;
import com.solnevio.gamecenter.view.FooterView;

@SuppressLint("HandlerLeak")
public abstract class BaseGridFragment extends BaseFragment
{
    public AsyncHttpClient client;

    public static final int ACTION_GET_DATA_PRE = 100;

    public static final int ACTION_GET_DATA_SUCCEES = 200;

    public static final int ACTION_GET_DATA_FAILED = 400;

    public PullToRefreshGridView mPullRefreshGridView;

    public View mContentView;

    private FooterView footerView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        setContentView(mContentView);
        setContentShown(true);
        // The client is created here, so it is null until the activity is created; onDestroy
        // relies on its try block for that case.
        client = new AsyncHttpClient();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Bound to the looper of the thread that constructs the fragment, which is where the three
     * hooks and the footer changes run.
     */
    private Handler mHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case ACTION_GET_DATA_PRE:
                    // footerView is private and is only touched when non-null, so these footer
                    // updates are skipped unless it has been set.
                    if (footerView != null)
                    {
                        footerView.setEnabled(false);
                        footerView.showLoading();
                    }
                    getDataPre();
                    break;

                case ACTION_GET_DATA_SUCCEES:
                    if (footerView != null)
                    {
                        footerView.setEnabled(true);
                        footerView.showNormal();
                    }
                    // Stops the pull-to-refresh spinner; success and failure both do this, while
                    // PRE leaves it running.
                    mPullRefreshGridView.onRefreshComplete();
                    getDataSuccess();
                    break;

                case ACTION_GET_DATA_FAILED:
                    if (footerView != null)
                    {
                        footerView.setEnabled(true);
                        footerView.showNormal();
                    }
                    mPullRefreshGridView.onRefreshComplete();
                    getDataFailed();
                    break;

                default:
                    break;
            }
        };
    };

    protected abstract void getData(String url);

    protected abstract void getDataFailed();

    protected abstract void getDataSuccess();

    protected abstract void getDataPre();

    public void sendEmptyMessage(int what)
    {
        mHandler.sendEmptyMessage(what);
    }

    public void setPullToRefreshView(PullToRefreshGridView view)
    {
        this.mPullRefreshGridView = view;
    }

    public PullToRefreshGridView getPullToRefreshView()
    {
        return this.mPullRefreshGridView;
    }

    public void enableOnLastItemVisible()
    {
        mPullRefreshGridView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener()
        {
            @Override
            public void onLastItemVisible()
            {
                doRefresh();
            }
        });
    }

    /**
     * Re-declared abstract so every concrete grid subclass must supply its own refresh, which the
     * listeners below call.
     */
    @Override
    protected abstract void doRefresh();

    public void enableOnRefresh()
    {
        mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>()
        {
            // 下拉刷新
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView)
            {
                // Only the pull-down path stamps the last-updated label; pull-up refreshes without
                // changing it.
                String label = TimeConverter.convertTimeLable();
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                doRefresh();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView)
            {
                doRefresh();
            }
        });
    }

    public void enableSoundPullEvent()
    {
        // Each pull state gets its own sound resource; getActivity must be non-null, so call this
        // after the fragment is attached and after mPullRefreshGridView is set.
        SoundPullEventListener<GridView> soundListener = new SoundPullEventListener<GridView>(getActivity());
        soundListener.addSoundEvent(PullToRefreshBase.State.PULL_TO_REFRESH, R.raw.pull_event);
        soundListener.addSoundEvent(PullToRefreshBase.State.RESET, R.raw.reset_sound);
        soundListener.addSoundEvent(PullToRefreshBase.State.REFRESHING, R.raw.refreshing_sound);
        mPullRefreshGridView.setOnPullEventListener(soundListener);
    }

    public void setAdapter(BaseAdapter adapter)
    {
        // The adapter goes on the inner GridView, not on the pull-to-refresh wrapper.
        GridView actualListView = mPullRefreshGridView.getRefreshableView();
        actualListView.setAdapter(adapter);
    }

    public GridView getListView()
    {
        return mPullRefreshGridView.getRefreshableView();
    }

    @Override
    public void onDestroy()
    {
        // Any failure here, such as a null client when onActivityCreated never ran, is ignored so
        // super.onDestroy still runs.
        try
        {
            // 关闭所有的请求
            client.getHttpClient().getConnectionManager().shutdown();
        }
        catch (Exception e)
        {
        }
        super.onDestroy();
    }

}
