/*
 * Builds a list screen whose rows expose three action buttons, plus a text link that opens an
 * installer app. onCreateView inflates the layout and looks up the list and the link.
 * onActivityCreated depends on those lookups: it attaches the content and wires both click paths,
 * so taps on buttonA, buttonB and buttonC reach the subclass as onClickA, onClickB and onClickC
 * with the row position. listNotify lets code on any thread ask for a redraw, which mHandler
 * carries out on its own looper.
 */
package com.solnevio.gamecenter.fragment.base;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solnevio.gamecenter.R;
import com.solnevio.gamecenter.activity.ActDetails;
import com.solnevio.gamecenter.adapter.base.ActionAdapter;
import com.tjerkw.slideexpandable.library.ActionSlideExpandableListView;

public abstract class BaseActionFragment extends BaseFragment
{
    public static final int MSG_WHAT_NOTIFY = 100;

    public TextView adsTextView;

    public ActionSlideExpandableListView actionList;

    private View mContentView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The view is kept in a field because it is handed to setContentView only later, in
        // onActivityCreated.
        mContentView = inflater.inflate(R.layout.frag_action, container, false);
        actionList = (ActionSlideExpandableListView) mContentView.findViewById(R.id.action_list);
        adsTextView = (TextView) mContentView.findViewById(R.id.ads_installer);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        setContentView(mContentView);
        setContentShown(true);

        adsTextView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = null;
                try
                {
                    // getLaunchIntentForPackage returns null when the package is not installed;
                    // that case and any thrown exception both leave intent null and fall through
                    // to the fallback below.
                    intent = getActivity().getPackageManager().getLaunchIntentForPackage("com.solnevio.installer");
                }
                catch (Exception e)
                {
                }
                if (intent == null)
                {
                    // Fallback: open the in-app details screen for the installer package, passed
                    // under the "packageName" extra.
                    intent = new Intent();
                    intent.setClass(getActivity(), ActDetails.class);
                    intent.putExtra("packageName", "com.solnevio.installer");
                }
                getActivity().startActivity(intent);
            }
        });

        actionList.setItemActionListener(new ActionSlideExpandableListView.OnActionClickListener()
        {

            @Override
            public void onClick(View listView, View buttonview, int position)
            {
                // The listener is registered for the three button ids only, so the default branch
                // is reached only by some other id.
                switch (buttonview.getId())
                {
                    case R.id.buttonA:
                        onClickA(position);
                        break;

                    case R.id.buttonB:
                        onClickB(position);
                        break;

                    case R.id.buttonC:
                        onClickC(position);
                        break;

                    default:
                        break;
                }

            }
        }, R.id.buttonA, R.id.buttonB, R.id.buttonC);
    }

    protected abstract void onClickA(int position);

    protected abstract void onClickB(int position);

    protected abstract void onClickC(int position);

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    /**
     * Requires onCreateView to have run, since actionList is null until then.
     */
    public void setAdapter(ActionAdapter adapter)
    {
        actionList.setAdapter(adapter);
    }

    /**
     * Created in the field initializer, so it binds to the looper of the thread that constructs
     * the fragment, and notifyDataSetChanged runs there.
     */
    private Handler mHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case MSG_WHAT_NOTIFY:
                    // The adapter is cast to BaseAdapter; if there is no adapter yet or the cast
                    // fails, the exception is swallowed and nothing is redrawn.
                    try
                    {
                        ((BaseAdapter) actionList.getAdapter()).notifyDataSetChanged();
                    }
                    catch (Exception e)
                    {

                    }

                    break;

                default:
                    break;
            }
        };
    };

    public void listNotify()
    {
        mHandler.sendEmptyMessage(MSG_WHAT_NOTIFY);
    }

    public ActionSlideExpandableListView getListView()
    {
        return actionList;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

}
