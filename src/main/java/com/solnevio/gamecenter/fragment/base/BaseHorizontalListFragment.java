/*
 * Shows a grid of apps fetched as a JSON array from a URL given in the fragment arguments.
 * onCreate reads the URL and query parameters, and onCreateView inflates the grid.
 * onActivityCreated then builds the client and adapter and starts the first fetch through getData,
 * which doRefresh also calls. A successful response replaces the contents of listApps and redraws,
 * while a network or parse failure is handed to setNetWorkError or setDecodeError. Tapping an item
 * opens the details screen for that app id and logs an analytics event.
 */
package com.solnevio.gamecenter.fragment.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.solnevio.gamecenter.R;
import com.solnevio.gamecenter.activity.ActDetails;
import com.solnevio.gamecenter.adapter.HorListAdapter;
import com.solnevio.gamecenter.item.ListApp;
import com.solnevio.gamecenter.view.ReMeasureGridView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BaseHorizontalListFragment extends BaseFragment
{
    public AsyncHttpClient client;

    private RequestParams params;

    /**
     * Request URL, from the "url" argument or a fixed address when the fragment has no arguments.
     */
    private String Url;

    private ReMeasureGridView horizontalListView;

    private List<ListApp> listApps;

    private HorListAdapter adapter;

    private View mContentView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mContentView = inflater.inflate(R.layout.frag_horizontlist, container, false);
        horizontalListView = (ReMeasureGridView) mContentView.findViewById(R.id.frag_hor_list);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        setContentView(mContentView);
        setContentShown(true);

        client = new AsyncHttpClient();

        listApps = new ArrayList<ListApp>();
        adapter = new HorListAdapter(getActivity(), listApps);
        horizontalListView.setAdapter(adapter);

        getData();
        horizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long rowId)
            {
                System.out.println("horizontalListView onItemClick");
                Intent intent = new Intent(getActivity(), ActDetails.class);
                // Items are looked up through the adapter, so position indexes its current
                // contents.
                int id = adapter.getItem(position).getId();
                intent.putExtra("id", id);
                startActivity(intent);
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("名字", adapter.getItem(position).getShortName());
                MobclickAgent.onEvent(getActivity(), "all_playing_click", map);
            }

        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Url = getArguments() != null ? getArguments().getString("url") : "http://www.app.example";
        // Each key of the "params" bundle is read with getString, so only string values carry
        // over; a value of another type is read as null.
        Bundle bundle = getArguments() != null ? getArguments().getBundle("params") : null;
        params = new RequestParams();
        if (bundle != null)
            for (String key : bundle.keySet())
            {
                this.params.put(key, bundle.getString(key));
            }
    }

    private void getData()
    {
        // Hides the content until the response arrives; the success branch shows it again.
        setContentShown(false);
        System.out.println(AsyncHttpClient.getUrlWithQueryString(Url, params));
        client.get(Url, params, new AsyncHttpResponseHandler()
        {

            @Override
            protected void handleFailureMessage(Throwable e, String responseBody)
            {
                super.handleFailureMessage(e, responseBody);
                // Callbacks can arrive after the fragment has left its activity; the getActivity
                // check skips UI work then.
                if (getActivity() != null)
                    setNetWorkError(BaseHorizontalListFragment.this);
            }

            @Override
            protected void handleSuccessMessage(int statusCode, String responceStrings)
            {
                super.handleSuccessMessage(statusCode, responceStrings);
                if (getActivity() != null)
                {
                    List<ListApp> temp = null;
                    try
                    {
                        // Any parse exception leaves temp null, which leads to the decode-error
                        // branch. For example, a body of "[]" parses to an empty list rather than
                        // null, so it is shown as an empty grid instead of an error.
                        temp = JSON.parseArray(responceStrings, ListApp.class);
                    }
                    catch (Exception e)
                    {
                    }
                    if (temp != null)
                    {
                        setContentEmpty(false);
                        setContentShown(true);
                        // Clearing and then adding keeps the same list object and replaces all of
                        // its old items with the new ones before the redraw.
                        listApps.clear();
                        listApps.addAll(temp);
                        adapter.notifyDataSetChanged();
                    }
                    else
                    {
                        setDecodeError(BaseHorizontalListFragment.this);
                    }
                }
            }

        });

    }

    @Override
    protected void doRefresh()
    {
        getData();
    }

    @Override
    public void onDestroy()
    {
        // Exceptions, such as client being null when onActivityCreated never ran, are ignored so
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
