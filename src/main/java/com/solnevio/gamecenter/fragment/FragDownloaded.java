/*
 * Shows completed downloads in an action list; each row's actions delete the item (A), open its
 * details (B) or share it (C). onCreate creates the list and its adapter, and onActivityCreated
 * fills the list from DownloadItem.downloadedItems() in reverse order and sets the empty state and
 * the count in tab 1 of the host ActDownloadManager. Deleting runs in a background task and
 * refreshes that empty state and tab title afterwards. A DynamicReceiver listens for the download
 * broadcast between onStart and onStop, and mHanlder is registered with the host broadcast
 * activity from onResume until onDestroy.
 */
package com.solnevio.gamecenter.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.solnevio.gamecenter.MyApplication;
import com.solnevio.gamecenter.R;
import com.solnevio.gamecenter.activity.ActDetails;
import com.solnevio.gamecenter.activity.ActDownloadManager;
import com.solnevio.gamecenter.activity.base.BaseActivityBroadcast;
import com.solnevio.gamecenter.activity.base.MenuBaseActivityBroadcast;
import com.solnevio.gamecenter.adapter.DownloadAdapter;
import com.solnevio.gamecenter.fragment.base.BaseActionFragment;
import com.solnevio.gamecenter.item.DownloadItem;
import com.solnevio.gamecenter.item.ListApp;
import com.solnevio.gamecenter.item.base.BaseApp;
import com.solnevio.gamecenter.receiver.DynamicReceiver;
import com.solnevio.gamecenter.thread.DialogAsyncTask;
import com.solnevio.gamecenter.utils.DownloadUtils;

import java.util.ArrayList;
import java.util.Collections;

public class FragDownloaded extends BaseActionFragment {
    private ArrayList<BaseApp> downList;
    private DownloadAdapter downloadAdapter;
    private MyApplication myApplication;
    private DynamicReceiver receiver;
    /**
     * Only defers to the default Handler. It is given to the DynamicReceiver and to the host
     * activity's broadcast registration.
     */
    private Handler mHanlder = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setContentShown(true);
        myApplication = (MyApplication) getActivity().getApplication();
        receiver = new DynamicReceiver(mHanlder);
        // The adapter shares downList, so the clear and addAll below followed by listNotify update
        // the rows in place.
        setAdapter(downloadAdapter);
        downList.clear();
        downList.addAll(DownloadItem.downloadedItems());
        // Rows appear in the reverse of the order that downloadedItems returns.
        Collections.reverse(downList);
        listNotify();
        // With no items, the empty text and image appear instead of the list.
        if(downList.size()==0){
            setContentEmpty(true);
            setContentShown(true);
            setEmptyText(R.string.no_download,R.drawable.download_empty);
        }else{
            setContentEmpty(false);
            setContentShown(true);
        }
        // The count is appended to tab 1's title in parentheses only when there is at least one
        // item.
        if(downList.size()>0)
            ( ( ActDownloadManager)getActivity()).setTabTitle(1, "历史下载"+"("+downList.size()+")");
        else
            ( (ActDownloadManager)getActivity()).setTabTitle(1, "历史下载");
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate so that both already exist when onActivityCreated fills them.
        downList = new ArrayList<BaseApp>();
        downloadAdapter = new DownloadAdapter(getActivity(),downList);
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onClickC(int position) {
        // Collapses the expanded action row before leaving to the share chooser.
        actionList.collapse();
        ListApp lsApp = (ListApp) downList.get(position);
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
        String content="";
        // Games and other apps use different share templates; both are filled with the short name,
        // the app's web site and the store's download-site string.
        if (lsApp.getAppType().equals("ANDROID_GAME")) {
            content = String.format(getString(R.string.share_content_game), lsApp.getShortName(),lsApp.getWebSite(getActivity()),getString(R.string.my_download_site));
        } else {
            content = String.format(getString(R.string.share_content_soft), lsApp.getShortName(),lsApp.getWebSite(getActivity()),getString(R.string.my_download_site));
        }
        intent.putExtra(Intent.EXTRA_TEXT, content);
        // NEW_TASK is set on the share intent before it is wrapped in the chooser.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(Intent.createChooser(intent, "示例商店"));
    }

    @Override
    protected void onClickB(int position) {
        actionList.collapse();
        // Details are opened by package name only.
        Intent intent = new Intent(getActivity(),ActDetails.class);
        String packageName = downList.get(position).getPackageName();
        intent.putExtra("packageName", packageName);
        startActivity(intent);
    }

    @Override
    protected void onClickA(final int position) {
        // The item is taken here and onPostExecute drops this item, not an index, so a second tap
        // on the same row removes nothing else.
        final DownloadItem item = (DownloadItem) downList.get(position);
        // Before deleting, sends the download service a type-4 request carrying this item's file
        // path and id.
        createIntent(4,(DownloadItem)downList.get(position),getActivity());
        // The delete runs off the UI thread, and the list is updated in onPostExecute.
        new DialogAsyncTask<Void,Void, Void>(getActivity()){
            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // The item is removed from the list even when detached, but views are updated only
                // while an activity is attached.
                downList.remove(item);
                if(getActivity()!=null){
                    actionList.collapse();
                    downloadAdapter.notifyDataSetChanged();
                    if(downList.size()==0){
                        setContentEmpty(true);
                        setContentShown(true);
                        setEmptyText(R.string.no_download,R.drawable.download_empty);
                    }else{
                        setContentEmpty(false);
                        setContentShown(true);
                    }
                    if(downList.size()>0)
                        ( ( ActDownloadManager)getActivity()).setTabTitle(1, "历史下载"+"("+downList.size()+")");
                    else
                        ( (ActDownloadManager)getActivity()).setTabTitle(1, "历史下载");
                }
            }
            @Override
            protected Void doInBackground(Void... voids) {
                // Removes the file, then the stored record. The list entry goes and the adapter is
                // notified afterwards, on the UI thread in onPostExecute.
                DownloadUtils.deletDownloadFile(item.getFilePath());
                DownloadItem.deletById(item.getId());
                return null;
            }
        }.execute();
    }

    /**
     * Starts the download service by its action name and passes the load type, the file path as
     * "url", and the item id as extras.
     */
    public static void createIntent(int loadType,DownloadItem item, Context context){
        Intent intent = new Intent("com.solnevio.gamecenter.services.IDownloadService");
        intent.putExtra("type", loadType);
        intent.putExtra("url", item.getFilePath());
        intent.putExtra("id", item.getId());
        context.startService(intent);
    }
    //--------------------------下载广播-------------------------------
    @Override
    public void onStart() {
        super.onStart();
        // Receives download broadcasts only while the fragment is started; onStop unregisters the
        // receiver.
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.solnevio.gamecenter.BROADCAST_ACTION_DOWNLOAD");
        getActivity().registerReceiver(receiver, intentFilter);
    }
    @Override
    public void onStop() {
        super.onStop();
        try{
            // Any unregister exception is swallowed, for example when the receiver is not
            // registered.
            getActivity().unregisterReceiver(receiver);
        }catch(Exception e){
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the handler registered in onResume, checking MenuBaseActivityBroadcast before
        // BaseActivityBroadcast in the same order.
        if(getActivity() instanceof MenuBaseActivityBroadcast){
            ((MenuBaseActivityBroadcast) getActivity()).unRegisterBroadcast(mHanlder);
        }else if(getActivity() instanceof BaseActivityBroadcast){
            ((BaseActivityBroadcast) getActivity()).unRegisterBroadcast(mHanlder);
        }
    }
    @Override
    public void onResume() {
        if(getActivity() instanceof MenuBaseActivityBroadcast){
            ((MenuBaseActivityBroadcast) getActivity()).registerBroadcast(mHanlder);
        }else if(getActivity() instanceof BaseActivityBroadcast){
            ((BaseActivityBroadcast) getActivity()).registerBroadcast(mHanlder);
        }
        super.onResume();
    }
    /**
     * Does nothing; the list is loaded only in onActivityCreated.
     */
    @Override
    protected void doRefresh() {
    }
}
