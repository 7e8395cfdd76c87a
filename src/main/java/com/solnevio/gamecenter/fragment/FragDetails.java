/*
 * Loads one app's details with an HTTP GET, parses the JSON body into AppDetails and fills the
 * details screen from it. onCreate builds the URL and query params from the arguments,
 * onCreateView finds the views, and onActivityCreated sets up the screenshot gallery and starts
 * getData, so every view field is set before a response is bound. On success, bindView fills the
 * views, showAllPlaying adds a horizontal list fragment, and the host ActDetails binds its
 * download button. A failed request shows a network error, and the literal body "app not exists."
 * closes the activity after a toast; doRefresh repeats the same request.
 */
package com.solnevio.gamecenter.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.solnevio.gamecenter.R;
import com.solnevio.gamecenter.activity.ActDetails;
import com.solnevio.gamecenter.activity.ActGallery;
import com.solnevio.gamecenter.adapter.ScreenShortAdapter;
import com.solnevio.gamecenter.fragment.base.BaseFragment;
import com.solnevio.gamecenter.fragment.base.BaseHorizontalListFragment;
import com.solnevio.gamecenter.item.AppDetails;
import com.solnevio.gamecenter.item.details.ScreenShot;
import com.solnevio.gamecenter.view.CustomGallery;
import com.solnevio.gamecenter.view.PageIndicatorView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class FragDetails extends BaseFragment implements View.OnClickListener {
    private AppDetails appDetails;
    private List<ScreenShot> screenShots;
    private ScreenShortAdapter adapter;
    private PageIndicatorView indicator;
    public CustomGallery details_gallery;
    private ImageView details_icon_imageView;
    private ImageView details_permission_row;
    private TextView details_size;
    private TextView details_downcount;
    private TextView details_language;
    private TextView details_ver_name;
    private TextView details_updatetime;
    private TextView details_desc_textView;
    private TextView app_compnay_textView;
    private TextView app_sharer_textView;
    private TextView tools_support_textView;
    private TextView details_permission_textView;
    private View details_desc_view;
    private TextView details_permission_count;
    private TextView details_desc_getall;
    /**
     * Whether the permission text is currently shown; onClick flips it after using its old value.
     */
    private boolean isshown = false;
    /**
     * Whether the description is expanded to 1000 lines rather than 5; onClick flips it.
     */
    private boolean isshowall = false;
    public AsyncHttpClient client;
    private View mContentView;
    /**
     * Url and params are set once in onCreate and reused by every getData call, including those
     * from doRefresh.
     */
    private String Url;
    private RequestParams params;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // mContentView was inflated in onCreateView, which runs before this callback, so it is
        // non-null here.
        setContentView(mContentView);
        client = new AsyncHttpClient();
        screenShots = new ArrayList<ScreenShot>();
        // The adapter wraps the screenShots list itself, so bindView refills that same list
        // instead of replacing it.
        adapter = new ScreenShortAdapter(getActivity(),screenShots);
        details_gallery.setAdapter(adapter);
        client = new AsyncHttpClient();
        getData();
        // Asks the gallery's parent not to intercept touch events, so horizontal swipes reach the
        // gallery.
        details_gallery.getParent().requestDisallowInterceptTouchEvent(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments a fixed default address is used, and params below stays empty.
        Url = getArguments()!=null?getArguments().getString("url"):"http://www.appstore.example";
        Bundle param = getArguments()!=null?getArguments().getBundle("params"):null;
        params = new RequestParams();
        // Only string values are copied; Bundle.getString returns null for a key whose value is of
        // another type.
        if(param!=null){
        	Set<String> keys = param.keySet();
        	for(String key:keys){
        		params.put(key, param.getString(key));
        	}
        }
    }
    
    private void getData() {
    	// Hides the content while loading; only the success path shows it again.
    	setContentShown(false);
    	System.out.println(AsyncHttpClient.getUrlWithQueryString(Url, params));
        client.get(Url, params ,
                new AsyncHttpResponseHandler() {
                	@Override
                	protected void handleFailureMessage(Throwable e, String responseBody) {
                		super.handleFailureMessage(e, responseBody);
            	    	// The response can arrive after the fragment has been detached; then
            	    	// getActivity() is null and no UI is touched.
            	    	if(getActivity()!=null){
	            	    	setNetWorkError(FragDetails.this);
            	    	}
                	}
                    @Override  
                    protected void handleSuccessMessage(int statusCode, String responseBody) {  
                    	super.handleSuccessMessage(statusCode, responseBody);
                    	if(getActivity()!=null){
	                    	System.out.println("DETAILS.result="+responseBody);
	                        // A null body or the exact text "app not exists." goes to the else
	                        // branch; any other body is parsed.
	                        if (responseBody != null && !responseBody.equals("app not exists.")) {
	                        	System.out.println(" xi");
	                           try {
	                               // A parse exception and a body that parses to null both end as
	                               // appDetails == null, which shows the decode error.
	                               appDetails = JSON.parseObject(responseBody, AppDetails.class);
	                           } catch (Exception e) {
	                               appDetails = null;
	                           }
	                           if(appDetails==null)
	                        	   setDecodeError(FragDetails.this);
							   else{
								   setContentEmpty(false);
								   setContentShown(true);
								   bindView(appDetails);
								   showAllPlaying(appDetails);
								   ((ActDetails)getActivity()).binddownloadButton(appDetails);
							   }
	                        }else{
	                        	Toast.makeText(getActivity(), "应用不存在，我们会尽快收录的哦！", Toast.LENGTH_LONG).show();
	                            // Closes the activity 2000 ms after the toast; the activity is
	                            // checked again because it may be gone by then.
	                            new Handler().postDelayed(new Runnable() {  
	                                @Override  
	                                public void run() {
	                                	if(getActivity()!=null)
	                                		getActivity().finish();
	                                }  
	                            }, 2000);
	                        }
                    	}
                    }
                });
    }
    
    private void showAllPlaying(AppDetails appDetails) {
    	Bundle param = new Bundle();
    	param.putString("url", "http://market.api.appstore.example/app/playing.html");
    	// Query params for the playing list: appType "2" for ANDROID_GAME and "1" for anything
    	// else, plus size "8". They are nested under "params", the same url/params layout that
    	// onCreate here reads.
    	Bundle bl = new Bundle();
    	if(appDetails.getAppType().equals("ANDROID_GAME"))
    		bl.putString("appType", "2");
		else
			bl.putString("appType", "1");
    	bl.putString("size", "8");
    	param.putBundle("params",bl);
		// Puts the list into R.id.playing_View, so each successful load, including a refresh,
		// swaps out the previous list fragment.
		getFragmentManager().beginTransaction().replace(R.id.playing_View, 
				Fragment.instantiate(getActivity(), BaseHorizontalListFragment.class.getName(), param)).commit();
	}

	/**
	 * Copies every field of the response into the views, registers the comment tab on the host
	 * ActDetails, and wires the gallery and toggle listeners.
	 */
	protected void bindView(AppDetails appDetails){
    	((ActDetails)getActivity()).addCommentTab(appDetails.getId(),appDetails.getShortName(),appDetails.getAppType(),appDetails.getOpinion());
        // Clears before adding, so a refresh does not append duplicates; a null screenshot list
        // leaves the gallery empty.
        screenShots.clear();
        if(appDetails.getScreenShots()!=null)
        	screenShots.addAll(appDetails.getScreenShots());
        adapter.notifyDataSetChanged();
    	UrlImageViewHelper.setUrlDrawable(details_icon_imageView, appDetails.getIconPath(), R.drawable.default_icon);
		details_size.setText("大小："+appDetails.getFileSizeV());
		details_downcount.setText("下载："+appDetails.getAllDownCount());
		details_language.setText("语言："+appDetails.getLanguageV());
		details_ver_name.setText("版本："+appDetails.getVersionName());
		details_updatetime.setText("更新："+appDetails.getReleaseDate());
		app_compnay_textView.setText("开发商："+appDetails.getCompnay());
		app_sharer_textView.setText("分享者："+appDetails.getShareUser());
		details_desc_textView.setText(appDetails.getDesc());
		tools_support_textView.setText(appDetails.getSupportDesc());
		// The header counts permissionList entries and shows 0 when the list is null, while the
		// body text comes from getPermissions().
		int permission_count = 0;
		if(appDetails.getPermissionList()!=null){
			permission_count = appDetails.getPermissionList().size();
		}
		details_permission_count.setText("使用权限("+permission_count+")");
		details_permission_textView.setText(appDetails.getPermissions());
		// The toggles are wired only after data is bound, so they stay inactive until the first
		// successful load.
		details_permission_count.setOnClickListener(this);
		details_desc_view.setOnClickListener(this);
        if(screenShots.size()!=0)
        {
        	// Starts at a multiple of the count near the middle of the int range, which maps to
        	// index 0. With 3 shots: 2147483647/3=715827882, /2=357913941, *3=1073741823, and
        	// 1073741823%3 is 0.
        	details_gallery.setSelection(Integer.MAX_VALUE/screenShots.size()/2*screenShots.size());
        	indicator.setTotalPage(screenShots.size());
        	indicator.setCurrentPage(details_gallery.getSelectedItemPosition()%screenShots.size());
        }
        details_gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
        	@Override
        	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                 // A gallery position maps to a screenshot index modulo the count; for example,
                 // 1073741824 % 3 gives index 1.
                 indicator.setCurrentPage(position%screenShots.size());
        	}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
        details_gallery.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				System.out.println("details_gallery setOnItemClickListener"+position%screenShots.size());
             	Intent mIntent = new Intent(getActivity(), ActGallery.class);
             	ArrayList<String> mArrayList =new ArrayList<String>();
             	// Passes the URLs of all screenshots, plus the index that was tapped, so the
             	// gallery activity opens at the same shot.
             	for(ScreenShot screenShot:screenShots){
             		mArrayList.add(screenShot.getShotUrl());
             	}
                mIntent.putExtra("screenshoot_tag", mArrayList);
                mIntent.putExtra("select_tag",position%screenShots.size());
                getActivity().startActivity(mIntent);
                // Logs an analytics event for each tap that opens a full-size screenshot.
                MobclickAgent.onEvent(getActivity(), "big_screenshot");
			}});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only inflates and looks up the views here; the returned view comes from the base class,
		// and mContentView is handed to it later through setContentView.
		mContentView = inflater.inflate(R.layout.frag_details, container, false);
		details_gallery = (CustomGallery) mContentView.findViewById(R.id.details_gallery);
		details_icon_imageView = (ImageView)  mContentView.findViewById(R.id.details_icon_imageView);
		details_permission_row = (ImageView)  mContentView.findViewById(R.id.details_permission_row);
		details_size = (TextView) mContentView.findViewById(R.id.details_size);
		details_downcount = (TextView) mContentView.findViewById(R.id.details_downcount);
		details_language = (TextView) mContentView.findViewById(R.id.details_language);
		details_ver_name = (TextView) mContentView.findViewById(R.id.details_ver_name);
		details_updatetime = (TextView) mContentView.findViewById(R.id.details_updatetime);
		details_desc_textView = (TextView) mContentView.findViewById(R.id.details_desc_textView);
		app_compnay_textView = (TextView) mContentView.findViewById(R.id.app_compnay_textView);
		app_sharer_textView = (TextView) mContentView.findViewById(R.id.app_sharer_textView);
		tools_support_textView = (TextView) mContentView.findViewById(R.id.tools_support_textView);
		details_permission_textView = (TextView) mContentView.findViewById(R.id.details_permission_textView);
		details_desc_view =  mContentView.findViewById(R.id.details_desc_view);
		details_permission_count = (TextView) mContentView.findViewById(R.id.details_permission_count);
		details_desc_getall =  (TextView) mContentView.findViewById(R.id.details_desc_getall);
		indicator = (PageIndicatorView) mContentView.findViewById(R.id.details_gallery_indicator);
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onDestroy() {
		try{
			// Shuts the connection manager down so pending requests stop; any exception is
			// ignored, including one caused by client still being null.
			client.getHttpClient().getConnectionManager().shutdown();
		}catch(Exception e){}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch(v.getId()){
		case R.id.details_permission_count:
			// Uses the old isshown value. From false, the text becomes VISIBLE with row_down, and
			// the flag then becomes true.
			details_permission_textView.setVisibility(isshown?View.GONE:View.VISIBLE);
			details_permission_row.setImageResource(isshown?R.drawable.row_up:R.drawable.row_down);
			isshown = !isshown;
			break;
		case R.id.details_desc_view:
			// From false, the description opens to 1000 lines, the arrow turns up, and the label
			// changes to the collapse text; from true, it goes back to 5 lines.
			details_desc_textView.setMaxLines(isshowall?5:1000);
			details_desc_getall.setBackgroundResource(isshowall?R.drawable.bg_arrow_down:R.drawable.bg_arrow_up);
			details_desc_getall.setText(isshowall?"展开":"收起");
			isshowall =!isshowall;
			MobclickAgent.onEvent(getActivity(), "open_desc");
			break;
		}
	}

	@Override
	protected void doRefresh() {
		// Repeats the same request with the Url and params built in onCreate.
		getData();
	}
}
