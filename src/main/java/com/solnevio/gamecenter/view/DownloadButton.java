/*
 * Shows one button for an app entry, whose background, label and click action follow the entry's
 * status. bindStatus reads ListApp.getAppStatus() and calls one set* method. Each set* method goes
 * through setButton, which swaps the drawable, the label in a separate text view and the listener.
 * A click either queues a download through MyApplication.addDownloadItem, sends a numeric type,
 * URL and id to the download service through createIntent, or installs or launches the app. The
 * child views are looked up in onFinishInflate, so the widget must be inflated from XML before any
 * set* or bindStatus call.
 */
package com.solnevio.gamecenter.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.devspark.appmsg.AppMsg;
import com.solnevio.gamecenter.MyApplication;
import com.solnevio.gamecenter.R;
import com.solnevio.gamecenter.activity.ActInstall;
import com.solnevio.gamecenter.adapter.DownloadAdapter;
import com.solnevio.gamecenter.controller.sharePrefrence.Info;
import com.solnevio.gamecenter.item.DownloadItem;
import com.solnevio.gamecenter.item.ListApp;
import com.solnevio.gamecenter.utils.APKUtils;
import com.solnevio.gamecenter.utils.MyStringUtils;
import com.solnevio.gamecenter.utils.NetworkControl;
import com.solnevio.gamecenter.utils.Stat;
import com.solnevio.gamecenter.utils.StatService;
import com.yyxu.download.utils.StorageUtils;

public class DownloadButton extends RelativeLayout {
	private TextView dTextView;
	private Button dButton;
	/**
	 * Inflated in a field initializer, which runs after the RelativeLayout constructor, so
	 * getContext() is already set; the constructor then attaches this view as the only child.
	 */
	private View view=LayoutInflater.from(getContext()).inflate(R.layout.download_button, null);

	public DownloadButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		addView(view);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// dButton and dTextView are assigned only here, and every set* method uses them, so those
		// methods depend on the framework calling this after XML inflation.
		dButton=(Button) view.findViewById(R.id.d_button_button);
		dTextView=(TextView) view.findViewById(R.id.d_button_textView);
	}
	
	/**
	 * The click runs its checks in order: SD card present, SD card writable, then either the
	 * stored "key_net_notify" flag is true or the network type string is exactly "wifi". Only then
	 * is a STATUS_PRE item queued. If addDownloadItem returns false, no stats are sent and no
	 * service intent goes out. On any other network with the flag unset, the network dialog opens
	 * instead and nothing is queued here.
	 */
	public  void setAdd(final ListApp listApp,final Activity activity){
		dButton.setEnabled(true);
		setButton(R.drawable.button_download, R.string.download, new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!StorageUtils.isSDCardPresent()){
					Toast.makeText(activity, "未发现SD卡", Toast.LENGTH_LONG).show();
				}else if(!StorageUtils.isSdCardWrittenable()){
					Toast.makeText(activity, "SD卡不能读写", Toast.LENGTH_LONG).show();
				}else if(Info.getBoolean(activity , "key_net_notify") || NetworkControl.getNetTypeString(activity).equals("wifi")) {
					boolean action =((MyApplication)activity.getApplication()).addDownloadItem(DownloadItem.createDownloadItem(listApp, ListApp.STATUS_PRE, activity));
		            if(action){
		            	 Stat.commitstat(getContext(), listApp, "DOWNLOAD");
					     StatService.sendStat(getContext(), StatService.OPERATION_DOWN, listApp.getId(), listApp.getAppType());
		            	 createIntent(6, listApp, activity);
		            }
				}else{
					DialogUtils.showNetDialog(activity, listApp);
				}
			}
		});
	}
	
	/**
	 * Same click path as setAdd, including the SD card and network checks; only the background and
	 * the label differ.
	 */
	public void  setUpdate(final ListApp listApp,final Activity activity){
		dButton.setEnabled(true);
		setButton(R.drawable.button_update, R.string.update, new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!StorageUtils.isSDCardPresent()){
					Toast.makeText(activity, "未发现SD卡", Toast.LENGTH_LONG).show();
				}else if(!StorageUtils.isSdCardWrittenable()){
					Toast.makeText(activity, "SD卡不能读写", Toast.LENGTH_LONG).show();
				}else if(Info.getBoolean(activity , "key_net_notify") || NetworkControl.getNetTypeString(activity).equals("wifi")) {
					boolean action = ((MyApplication)activity.getApplication()).addDownloadItem(DownloadItem.createDownloadItem(listApp, ListApp.STATUS_PRE, activity));
		            if(action){
		                Stat.commitstat(getContext(), listApp, "DOWNLOAD");
					    StatService.sendStat(getContext(), StatService.OPERATION_DOWN, listApp.getId(), listApp.getAppType());
		                createIntent(6, listApp, activity);
		            }
				}else{
					DialogUtils.showNetDialog(activity, listApp);
				}
			}
		});
	}
	
	/**
	 * A click sends type 3 to the download service with this app's URL and id.
	 */
	public  void setPause(final ListApp listApp,final Activity activity){
		dButton.setEnabled(true);
		setButton(R.drawable.button_pause, R.string.pause, new OnClickListener() {
			@Override
			public void onClick(View v) {
				createIntent(3, listApp, activity);
			}
		});
	}
	
	/**
	 * The null listener clears whatever handler the button had before, so a click in the waiting
	 * state does nothing.
	 */
	public  void setPre(){
		dButton.setEnabled(false);
		setButton(R.drawable.button_wait, R.string.pre, null);
	}
	
	/**
	 * A click sends type 5 to the download service; bindStatus uses this setter for STATUS_PAUSE.
	 */
	public  void setContinue(final ListApp listApp,final Activity activity){
		dButton.setEnabled(true);
		setButton(R.drawable.button_continue, R.string.continue_d, new OnClickListener() {
			@Override
			public void onClick(View v) {
				 createIntent(5, listApp, activity);
			}
		});
	}
	/**
	 * With a null listApp nothing changes, so the button keeps its earlier look and listener. The
	 * click picks the installer by the lowercased path suffix: "x.APK" goes to
	 * APKUtils.installAPK, and "x.zpk" opens ActInstall with the path as "filePath". Any other
	 * suffix does nothing, and a null path shows an error toast.
	 */
	private void setFinished(final ListApp listApp,final Activity activity){
		if(listApp!=null){
			dButton.setEnabled(true);
			setButton(R.drawable.button_install, R.string.finished,new OnClickListener() {
				@Override
				public void onClick(View v){
					if(listApp!=null && listApp.getApkPath()!=null){
						if(listApp.getApkPath().toLowerCase().endsWith(".apk")){
							APKUtils.installAPK(activity, listApp.getApkPath());
						}else if(listApp.getApkPath().toLowerCase().endsWith(".zpk")){
							Intent intent=new Intent(activity, ActInstall.class);
							intent.putExtra("filePath",listApp.getApkPath());
							activity.startActivity(intent);
						}
					}else{
						Toast.makeText(activity, "出错了哦！", Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}
	
	/**
	 * Relies on setButton to enable the button; the click opens the data-package dialog for this
	 * app.
	 */
	private void setSelectPackages(final ListApp listApp,final Activity activity) {
		setButton(R.drawable.button_zpk, R.string.select_packages, new OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogUtils.showZpkDialog(listApp,activity);
			}
		});
	}
	
	/**
	 * Launches through the package manager's launch intent. A null intent, meaning the package has
	 * no launchable entry, shows a toast, and any exception is caught and dropped.
	 */
	private void setInstalled(final ListApp listApp,final Activity activity){
		dButton.setEnabled(true);
		setButton(R.drawable.button_start, R.string.start, new OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
					Intent intent = activity.getPackageManager().getLaunchIntentForPackage(listApp.getPackageName());
					if(intent != null){
						activity.startActivity(intent);
					}else{
						Toast.makeText(activity, "该应用不存在！", Toast.LENGTH_SHORT).show();
					}
				}catch (Exception e) {
				}
			}
		});
	}

	/**
	 * An app with a data package gets the package-selection button whenever its status value is at
	 * or below STATUS_NORMAL, before the switch is reached. Otherwise each known status maps to
	 * one setter: for example STATUS_ING gives the pause button and STATUS_ED the install button.
	 * Any other value leaves the button as it was.
	 */
	public void bindStatus(final ListApp listApp,final Activity activity,int position){
		if(listApp.getAppStatus()<=ListApp.STATUS_NORMAL && listApp.isHasDataPackage()){
			setSelectPackages(listApp,activity);
		}else{
			System.out.println("bindStatus = "+listApp.getAppStatus());
			switch (listApp.getAppStatus()) {
				case ListApp.STATUS_UPDATE:
					setUpdate(listApp, activity);
					break;
				case ListApp.STATUS_NORMAL:
					setAdd(listApp, activity);
					break;
				case ListApp.STATUS_PRE:
					 setPre();
					break;
				case ListApp.STATUS_ING:
					setPause(listApp, activity);
					break;
				case ListApp.STATUS_PAUSE:
					setContinue(listApp, activity);
					break;
				case ListApp.STATUS_ED:
					setFinished(listApp, activity);
					break;
				case ListApp.STATUS_INSTALLED:
					setInstalled(listApp, activity);
					break;
				default:
					break;
			}
		}
	}
	
	/**
	 * Variant for download-list rows that also drives the row's progress bar, speed and
	 * description. STATUS_PRE shows an indeterminate bar, while STATUS_NORMAL, STATUS_ING and
	 * STATUS_PAUSE show a determinate one. STATUS_ED and STATUS_INSTALLED show the readable file
	 * size, reset progress to 0 and hide both bar and speed. STATUS_UPDATE has no case here, so
	 * the row stays unchanged.
	 */
	public void bindStatus(final ListApp listApp,final Activity activity,DownloadAdapter.ViewHolder holder){
		
		switch (listApp.getAppStatus()) {
			case ListApp.STATUS_NORMAL:
				setAdd(listApp, activity);
				holder.progressBar.setVisibility(View.VISIBLE);
				holder.progressBar.setIndeterminate(false);
				holder.speed.setVisibility(View.VISIBLE);
				break;
			case ListApp.STATUS_PRE:
				 setPre();
				 holder.progressBar.setIndeterminate(true);
				 holder.progressBar.setVisibility(View.VISIBLE);
				 holder.speed.setVisibility(View.VISIBLE);
				break;
			case ListApp.STATUS_ING:
				 holder.progressBar.setIndeterminate(false);
				 holder.progressBar.setVisibility(View.VISIBLE);
				 holder.speed.setVisibility(View.VISIBLE);
				setPause(listApp, activity);
				break;
			case ListApp.STATUS_PAUSE:
				holder.progressBar.setIndeterminate(false);
				holder.progressBar.setVisibility(View.VISIBLE);
				holder.speed.setVisibility(View.VISIBLE);
				setContinue(listApp, activity);
				break;
			case ListApp.STATUS_ED:
				setFinished(listApp, activity);
				holder.desc.setText(MyStringUtils.readableFileSize(listApp.getFileSize()));
				holder.progressBar.setProgress(0);
				holder.progressBar.setIndeterminate(false);
				holder.progressBar.setVisibility(View.GONE);
				holder.speed.setVisibility(View.GONE);
				break;
			case ListApp.STATUS_INSTALLED:
				setInstalled(listApp, activity);
				holder.desc.setText(MyStringUtils.readableFileSize(listApp.getFileSize()));
				holder.progressBar.setProgress(0);
				holder.progressBar.setIndeterminate(false);
				holder.progressBar.setVisibility(View.GONE);
				holder.speed.setVisibility(View.GONE);
				break;
			default:
				break;
		}
	}
	

	/**
	 * Shared by every setter: it enables the button, then sets the background, the label text and
	 * the listener. Each call fully replaces the previous listener.
	 */
	private void setButton(int dBackground ,int dText,OnClickListener listener){
		dButton.setEnabled(true);
		dButton.setBackgroundResource(dBackground);
		dTextView.setText(dText);
		dButton.setOnClickListener(listener);
	}
	
	/**
	 * Static, so it needs no button instance. A null file path shows an info message and returns.
	 * A path that fails MyStringUtils.isUrl shows a message and sends no intent. Otherwise it
	 * starts the service with an implicit intent, matched by its action string, carrying the type,
	 * the URL as "url" and the app id as "id".
	 */
	public static void createIntent(int type , ListApp listApp ,Activity activity){
		if(listApp.getFilePath()==null){
			AppMsg.makeText(activity, "该资源已经下架。", AppMsg.STYLE_INFO).show();
			return;
		}
		System.out.println(listApp.getFilePath());
		if(!MyStringUtils.isUrl(listApp.getFilePath())){
			AppMsg.makeText(activity, "非法文件，无法下载！", AppMsg.STYLE_INFO).show();
		}else{
			Intent intent=new Intent("com.solnevio.gamecenter.services.IDownloadService");
			intent.putExtra("type", type);
			intent.putExtra("url", listApp.getFilePath());
			intent.putExtra("id", listApp.getId());
			activity.startService(intent);
		}
	}
	
}
