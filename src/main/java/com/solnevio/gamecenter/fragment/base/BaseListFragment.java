/*
 * Base for pull-to-refresh list screens with an optional load-more footer. onCreateView inflates
 * the list layout and keeps the pull-to-refresh view. Subclasses then enable the pieces they need,
 * fetch pages through getData and report each stage by sending ACTION_GET_DATA_PRE, SUCCEES,
 * FAILED or NOMORE to sendEmptyMessage. mHandler maps those codes to footer state, ends the
 * refresh spinner and calls the matching hook on the handler's thread. Pulling the list calls
 * doRefresh, while reaching the last item or tapping the footer calls doGetMore.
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
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.extras.SoundPullEventListener;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.solnevio.gamecenter.R;
import com.solnevio.gamecenter.utils.TimeConverter;
import com.solnevio.gamecenter.view.FooterView;

/**
 * 带有尾部显示的，切有下拉刷新的列表
 * 
 */
@SuppressLint("HandlerLeak")
public abstract class BaseListFragment extends BaseFragment
{
    public AsyncHttpClient client;

    public static final int ACTION_GET_DATA_PRE = 100;

    public static final int ACTION_GET_DATA_SUCCEES = 200;

    public static final int ACTION_GET_DATA_FAILED = 400;

    public static final int ACTION_GET_DATA_NOMORE = 500;

    private PullToRefreshListView mPullRefreshListView;

    private View mContentView;

    private FooterView footerView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        setContentShown(true);
        setContentView(mContentView);
        // client stays null until here, so requests must not be issued earlier, and onDestroy
        // relies on its try block if this never ran.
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
        // Inflated with a null parent, so the root's layout parameters are not resolved against
        // the container.
        mContentView = inflater.inflate(R.layout.frag_list, null);
        mPullRefreshListView = (PullToRefreshListView) mContentView.findViewById(R.id.pull_refresh_list);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Bound to the looper of the thread that constructs the fragment. Example of the footer flow:
     * doGetMore leads a subclass to send PRE, which disables the footer and shows loading; SUCCEES
     * then re-enables it, while NOMORE leaves it disabled in the no-more state.
     */
    private Handler mHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case ACTION_GET_DATA_PRE:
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
                    mPullRefreshListView.onRefreshComplete();
                    getDataSuccess();
                    break;

                case ACTION_GET_DATA_FAILED:
                    if (footerView != null)
                    {
                        footerView.setEnabled(true);
                        footerView.showNormal();
                    }
                    mPullRefreshListView.onRefreshComplete();
                    getDataFailed();
                    break;

                // Counts as a success for the hook, so getDataSuccess runs here too; only the
                // footer differs, staying disabled so it stops offering another page.
                case ACTION_GET_DATA_NOMORE:
                    if (footerView != null)
                    {
                        footerView.setEnabled(false);
                        footerView.showNoMore();
                    }
                    mPullRefreshListView.onRefreshComplete();
                    getDataSuccess();
                    break;

                default:
                    break;
            }
        };
    };

    /**
     * The subclass performs the request and must send the ACTION codes itself; this class only
     * relays them through sendEmptyMessage.
     */
    public abstract void getData(int page, String url, RequestParams params);

    protected abstract void getDataFailed();

    protected abstract void getDataSuccess();

    protected abstract void getDataPre();

    public void sendEmptyMessage(int what)
    {
        mHandler.sendEmptyMessage(what);
    }

    public void setPullToRefreshView(PullToRefreshListView view)
    {
        this.mPullRefreshListView = view;
    }

    public PullToRefreshListView getPullToRefreshView()
    {
        return this.mPullRefreshListView;
    }

    public void enableOnLastItemVisible()
    {
        // Reaching the end of the list loads more, where the grid base refreshes instead.
        mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener()
        {
            @Override
            public void onLastItemVisible()
            {
                doGetMore();
            }
        });
    }

    public void enableOnRefresh()
    {
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
        {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView)
            {
                // Sets the last-updated label to the current time text before each refresh.
                String label = TimeConverter.convertTimeLable();
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                doRefresh();
            }
        });
    }

    public void enableSoundPullEvent()
    {
        SoundPullEventListener<ListView> soundListener = new SoundPullEventListener<ListView>(getActivity());
        soundListener.addSoundEvent(PullToRefreshBase.State.PULL_TO_REFRESH, R.raw.pull_event);
        soundListener.addSoundEvent(PullToRefreshBase.State.RESET, R.raw.reset_sound);
        soundListener.addSoundEvent(PullToRefreshBase.State.REFRESHING, R.raw.refreshing_sound);
        mPullRefreshListView.setOnPullEventListener(soundListener);
    }

    public void setAdapter(BaseAdapter adapter)
    {
        ListView actualListView = mPullRefreshListView.getRefreshableView();
        // A null adapter is ignored, leaving any existing adapter in place.
        if (adapter != null)
            actualListView.setAdapter(adapter);
    }

    /**
     * Adds no menu items, and onOptionsItemSelected reports every item as unhandled.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        return false;
    }

    public ListView getRealListView()
    {
        return mPullRefreshListView.getRefreshableView();
    }

    /**
     * Must run after onCreateView and while attached, since it uses the inner list view and
     * getActivity; until it runs, footerView stays null and the handler skips all footer updates.
     */
    public void enableFooterView()
    {
        ListView actualListView = mPullRefreshListView.getRefreshableView();
        footerView = new FooterView(getActivity());
        footerView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                doGetMore();
            }
        });
        actualListView.addFooterView(footerView);
    }

    protected abstract void doGetMore();

    @Override
    public void onDestroy()
    {
        // Failures, such as a null client when onActivityCreated never ran, are ignored so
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
