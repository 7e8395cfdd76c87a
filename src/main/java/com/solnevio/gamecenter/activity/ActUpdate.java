/*
 * Shows an app self-update dialog and, when the user accepts, queues the new APK with the system
 * DownloadManager. Opened from settings, it first asks the server in a background task and parses
 * the JSON reply into UpdateInfo. It then compares that version with the installed one. Opened
 * from the service, it takes a ready UpdateInfo from the intent. The shared field info is the only
 * thing that decides whether the dialog is filled in or closed at once. Touches that fall outside
 * the window are swallowed, so the dialog stays open until a button is pressed.
 */
package com.solnevio.gamecenter.activity;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.solnevio.gamecenter.R;
import com.solnevio.gamecenter.controller.sharePrefrence.Info;
import com.solnevio.gamecenter.item.UpdateInfo;
import com.solnevio.gamecenter.utils.HttpClientUtils;
import com.solnevio.gamecenter.utils.MyStringUtils;
import com.yyxu.download.utils.StorageUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ActUpdate extends Activity implements View.OnClickListener
{	
	/**
	 * Values of the "come" intent extra: SETTING starts a live server check, while SERVICE expects
	 * an UpdateInfo in the "update_tag" extra.
	 */
	public static final int COME_FROM_SETTING=1;
	public static final int COME_FROM_SERVICE=2;
	/**
	 * Overwritten in onCreate, where a missing extra falls back to COME_FROM_SETTING, so this
	 * initial value is never acted on.
	 */
	private int come=COME_FROM_SERVICE;
	
	private DownloadManager downloadManager;
	/**
	 * Set either from the intent or by the background parse; each path that finds it null finishes
	 * the activity instead of showing the dialog.
	 */
	private UpdateInfo info;
	
	private TextView titleText;
	private TextView datetText;
	private TextView sizeText;
	private TextView infoText;
	private Button okButton;
	private Button cancelButton;
	private LinearLayout result;
	private LinearLayout loading;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_update);
		
		downloadManager=(DownloadManager) getSystemService(DOWNLOAD_SERVICE);
		// Must run before setListener and before the visibility changes below, since both use the
		// view fields it assigns.
		initview();
		setListener();
		
		come=getIntent().getIntExtra("come", COME_FROM_SETTING);
		
		if (come==COME_FROM_SETTING)
		{
			result.setVisibility(View.GONE);
			loading.setVisibility(View.VISIBLE);
			
			doCheckUpdate();
		}
		else
		{
			info=(UpdateInfo) getIntent().getSerializableExtra("update_tag");
			if (info==null)
			{
				finish();
				return;
			}
			initdate();
		}
	}
	
	private void doCheckUpdate()
	{
		new AsyncTask<Void, Void, Void>()
		{
			@Override
			protected void onPostExecute(Void result) 
			{
				super.onPostExecute(result);
				
				// Info stays null when the request gave nothing usable or the parse threw, so both
				// cases end here.
				if (info==null)
				{
					finish();
					Toast.makeText(ActUpdate.this, "检查失败，请稍后重试", Toast.LENGTH_SHORT).show();
				}
				else
				{
					// getVersionCode yields 0 when the lookup fails, so any positive server code
					// then counts as newer; for example, server 15 against installed 14 shows the
					// dialog, while 14 against 14 closes it.
					if (info.getVersionCode()>getVersionCode()) 
					{
						initdate();
					}
					else 
					{
						finish();
						Toast.makeText(ActUpdate.this, "已经是最新版啦！", Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			protected Void doInBackground(Void... params) 
			{
				List<NameValuePair> request=new ArrayList<NameValuePair>();
				request.add(new BasicNameValuePair("productCode", "pjGameMarket"));
				String result=HttpClientUtils.getResponse("https://market.api.gamecenter.example/tools/selfUpdate.html", request, 2);
				// 不是 JSON 的回答按检查失败提示
				try 
				{
					info=JSON.parseObject(result, UpdateInfo.class);
				} 
				catch (JSONException e) 
				{
				}
				return null;
			}
		}.execute();
	}
	
	/**
	 * Reads versionCode of this package from PackageManager; any exception is printed and 0 is
	 * returned.
	 */
	private int getVersionCode()
	{
		int code=0;
		try 
		{
			PackageManager pm=getPackageManager();
			PackageInfo pi=pm.getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
			
			code=pi.versionCode;
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		return code;
	}
	
	private void setListener()
	{
		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}
	
	/**
	 * Swaps the loading panel for the result panel and fills the date, readable size and log; info
	 * must be non-null here.
	 */
	private void initdate()
	{
		result.setVisibility(View.VISIBLE);
		loading.setVisibility(View.GONE);
		
		datetText.setText(info.getReleaseDate());
		sizeText.setText(MyStringUtils.readableFileSize(info.getFileSize()));
		infoText.setText(info.getUpdateLog());
	}
	
	private void initview()
	{
		result=(LinearLayout) findViewById(R.id.check_update_result);
		loading=(LinearLayout) findViewById(R.id.check_update_loading);
		
		titleText=(TextView) findViewById(R.id.dialog_title_textView);
		datetText=(TextView) findViewById(R.id.dialog_update_date_textView);
		sizeText=(TextView) findViewById(R.id.dialog_update_size_textView);
		infoText=(TextView) findViewById(R.id.dialog_update_info_textView);
		
		cancelButton=(Button) findViewById(R.id.dialog_cancel_button);
		okButton=(Button) findViewById(R.id.dialog_ok_button);
	}

	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
			case R.id.dialog_cancel_button:
			{
				finish();
				break;
			}
			case R.id.dialog_ok_button:
			{
				// The activity finishes right after this call, whether or not a download was
				// actually queued.
				statupdate();
				
				finish();
				
				break;
			}
		}
	}
	
	public String encodeGB(String string)
    {
        //转换中文编码
        String split[] = string.split("/");
        for (int i = 1; i < split.length; i++) {
            try {  
                split[i] = URLEncoder.encode(split[i],  "GB2312");  
            } catch (UnsupportedEncodingException e) {  
                e.printStackTrace();  
            }  
            split[0] = split[0] + "/" + split[i];  
        }  
        // A literal "+" was already encoded to %2B, so this replacement only touches the "+" that
        // URLEncoder produced for spaces.
        split[0] = split[0].replaceAll("\\+", "%20");//处理空格
        return split[0];
    }
	
	
	private void statupdate()
	{
		if (!StorageUtils.isSDCardPresent()) 
		{
			Toast.makeText(this, "未发现SD卡", Toast.LENGTH_LONG).show();
        } 
		else if (!StorageUtils.isSdCardWrittenable()) 
        {
        	Toast.makeText(this, "SD卡不能读写", Toast.LENGTH_LONG).show();
        } 
        else 
        {
        	
		// The encoded URL is used for the request, but the MIME type below is taken from the raw
		// URL's extension.
		String url=encodeGB(info.getDownloadUrl());
        Uri resource=Uri.parse(url);
        DownloadManager.Request request=new DownloadManager.Request(resource);
        // Downloads run over mobile data or Wi-Fi, and the next line excludes roaming.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);

        request.setAllowedOverRoaming(false);
        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        String mimeString = mimeTypeMap.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(info.getDownloadUrl()));
        
        
        request.setMimeType(mimeString);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setShowRunningNotification(true);
        request.setVisibleInDownloadsUi(true);

        // The file name carries the server version, so version 15 lands as "pjgamecenter_15.apk"
        // in that public folder.
        request.setDestinationInExternalPublicDir("solnevio/gamecenter/update", "pjgamecenter_" + info.getVersionCode() + ".apk");
        request.setTitle(info.getProductName());
        long id = downloadManager.enqueue(request);
        // Stores the returned download id under "update_id" through the Info preference helper.
        Info.putObject(this, "update_id", id);
        
        }
        
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) 
	{
		// Coordinates outside the decor view's hit rect are consumed without dispatch, so outside
		// taps reach no view.
		Rect dialogBounds = new Rect(); 
		getWindow().getDecorView().getHitRect(dialogBounds); 
		if (!dialogBounds.contains((int) ev.getX(), (int) ev.getY())) return true;
		return super.dispatchTouchEvent(ev);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		// Outside touches are reported as handled here rather than passed to the default handler.
		if (MotionEvent.ACTION_OUTSIDE==event.getAction()) return true;
		return super.onTouchEvent(event);
	}
}
