/*
 * Download button on an app details screen that shows one stage of an app's download life cycle
 * and wires the matching click action. bindStatus reads the AppDetails status, sets the progress
 * bar, and calls a state method. Each state method sets the label, enables or disables the inner
 * view, and replaces the click listener. Start, pause and resume clicks go through createIntent,
 * which sends a typed command to the download service. Starting a download also registers a
 * DownloadItem with MyApplication and reports statistics. The child views are found in
 * onFinishInflate, so state methods must run after inflation finishes.
 */
package com.solnevio.gamecenter.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.devspark.appmsg.AppMsg;
import com.solnevio.gamecenter.MyApplication;
import com.solnevio.gamecenter.R;
import com.solnevio.gamecenter.activity.ActInstall;
import com.solnevio.gamecenter.controller.sharePrefrence.Info;
import com.solnevio.gamecenter.item.AppDetails;
import com.solnevio.gamecenter.item.DownloadItem;
import com.solnevio.gamecenter.item.ListApp;
import com.solnevio.gamecenter.utils.APKUtils;
import com.solnevio.gamecenter.utils.NetworkControl;
import com.solnevio.gamecenter.utils.Stat;
import com.solnevio.gamecenter.utils.StatService;
import com.yyxu.download.utils.StorageUtils;

public class DetailsDownloadButton extends RelativeLayout {
	
	/**
	 * The inflated details_download_button layout, added as a child in the constructor; the label
	 * and progress bar are looked up inside it.
	 */
	private View view;

	private ProgressBar details_download_progressBar;

	private TextView details_download_text;	


	public DetailsDownloadButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// attachToRoot is false, so the layout is attached by the explicit addView below.
		view = LayoutInflater.from(getContext()).inflate(R.layout.details_download_button, this, false);
		addView(view);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		// The lookups happen here rather than in the constructor; a state method called before
		// this point finds these fields null.
		details_download_progressBar = (ProgressBar) view.findViewById(R.id.details_download_progressBar);
		details_download_text = (TextView) view.findViewById(R.id.details_download_text);
		
	}

	/**
	 * Chosen only for a normal-status app that has data packages; the click opens the package
	 * chooser, which runs the download itself.
	 */
	private void setSelectPackages(final AppDetails appDetails, final Activity activity) {
		details_download_text.setText(R.string.select_packages);
		view.setEnabled(true);
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogUtils.showZpkDialog(appDetails, activity);
			}
		});
	}

	/**
	 * Click checks run in order: SD card present, then writable. If the user has not set
	 * "key_net_notify" and the network type is not "wifi", the network dialog takes over the
	 * download. Otherwise the item is queued in the pre state.
	 */
	public void setUpdate(final AppDetails appDetails,final Activity activity) {
		details_download_text.setText(R.string.update);
		view.setEnabled(true);
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!StorageUtils.isSDCardPresent()) {
					Toast.makeText(activity, "未发现SD卡", Toast.LENGTH_LONG).show();
				} else if (!StorageUtils.isSdCardWrittenable()) {
					Toast.makeText(activity, "SD卡不能读写", Toast.LENGTH_LONG).show();
				} else if (!Info.getBoolean(activity, "key_net_notify")
						&& !NetworkControl
								.getNetTypeString(activity)
								.equals("wifi")) {
					DialogUtils.showNetDialog(activity, appDetails);
				} else {
					// When addDownloadItem returns false, no statistics are sent and no service
					// command is issued; when it returns true, both reports go out and the service
					// gets type 6.
					boolean action = ((MyApplication) activity
							.getApplication())
							.addDownloadItem(DownloadItem.createDownloadItem(
									appDetails, ListApp.STATUS_PRE, activity));
					if (action) {
						Stat.commitstat(
								DetailsDownloadButton.this.getContext(), appDetails,
								"DOWNLOAD");
						StatService.sendStat(DetailsDownloadButton.this.getContext(),
								StatService.OPERATION_DOWN, appDetails.getId(),
								appDetails.getAppType());
						DetailsDownloadButton.this.createIntent(6, appDetails,activity);
					}
				}
			}
		});
	};

	/**
	 * Same click flow as setUpdate; only the label differs.
	 */
	public void setAdd(final AppDetails appDetails, final Activity activity) {
		details_download_text.setText(R.string.download);
		view.setEnabled(true);
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!StorageUtils.isSDCardPresent()) {
					Toast.makeText(activity, "未发现SD卡", Toast.LENGTH_LONG).show();
				} else if (!StorageUtils.isSdCardWrittenable()) {
					Toast.makeText(activity, "SD卡不能读写", Toast.LENGTH_LONG).show();
				} else if (!Info.getBoolean(activity, "key_net_notify")
						&& !NetworkControl
								.getNetTypeString(activity)
								.equals("wifi")) {
					DialogUtils.showNetDialog(activity, appDetails);
				} else {
					boolean action = ((MyApplication) activity
							.getApplication())
							.addDownloadItem(DownloadItem.createDownloadItem(
									appDetails, ListApp.STATUS_PRE, activity));
					if (action) {
						Stat.commitstat(
								DetailsDownloadButton.this.getContext(), appDetails,
								"DOWNLOAD");
						StatService.sendStat(DetailsDownloadButton.this.getContext(),
								StatService.OPERATION_DOWN, appDetails.getId(),
								appDetails.getAppType());
						DetailsDownloadButton.this.createIntent(6, appDetails,activity);
					}
				}
			}
		});
	}

	/**
	 * The label shows the download info in parentheses; a click sends command type 3 to the
	 * service.
	 */
	public void setPause(final AppDetails appDetails, final Activity activity) {
		details_download_text.setText(R.string.pause);
		details_download_text.append("("+ appDetails.getDownloadInfo() + ")");
		view.setEnabled(true);
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DetailsDownloadButton.this.createIntent(3, appDetails,activity);
			}
		});
	}

	public void setPre() {
		// The waiting state drops the previous click action.
		details_download_text.setText("等待");
		view.setEnabled(false);
		setOnClickListener(null);
	}

	/**
	 * A click sends command type 5 to the service.
	 */
	public void setContinue(final AppDetails appDetails,final Activity activity) {
		view.setEnabled(true);
		details_download_text.setText(R.string.continue_d);
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DetailsDownloadButton.this.createIntent(5, appDetails,activity);
			}
		});
	}

	/**
	 * The installer is picked by file extension, ignoring case. ".apk" goes to APKUtils.installAPK
	 * and ".zpk" opens ActInstall with a "filePath" extra. Any other extension does nothing, and a
	 * null path shows an error toast.
	 */
	private void setFinished(final AppDetails appDetails,final Activity activity) {
		details_download_text.setText(R.string.finished);
		view.setEnabled(true);
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (appDetails != null
						&& appDetails.getApkPath() != null) {
					if (appDetails.getApkPath()
							.toLowerCase().endsWith(".apk")) {
						APKUtils.installAPK(activity,
								appDetails.getApkPath());
					} else if (appDetails.getApkPath()
							.toLowerCase().endsWith(".zpk")) {
						Intent intent = new Intent(activity,
								ActInstall.class);
						intent.putExtra("filePath",
								appDetails.getApkPath());
						activity.startActivity(intent);
					}
				} else {
					Toast.makeText(activity, "出错了哦！",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Launches the installed app through its launch intent, or shows a toast when the package has
	 * none; any exception is swallowed without feedback.
	 */
	private void setInstakked(final AppDetails appDetails,final Activity activity) {
		details_download_text.setText(R.string.start);
		view.setEnabled(true);
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Intent intent = activity.getPackageManager().getLaunchIntentForPackage(appDetails.getPackageName());  
					if(intent != null){
						activity.startActivity(intent);
					}else{
						Toast.makeText(activity, "该应用不存在！", Toast.LENGTH_SHORT).show();
					}

				} catch (Exception e) {}
			}
		});
	}

	/**
	 * The data-package case is tested first, so a normal app with packages goes to the chooser and
	 * its progress bar is left as it was. Normal and waiting states show a full bar when the
	 * percent is 0 (0 shows 100, 40 shows 40). A status not listed in the switch leaves the label
	 * and listener unchanged.
	 */
	public void bindStatus(final AppDetails appDetails,final Activity activity) {
		if (appDetails.isHasDataPackage()
				&& appDetails.getAppStatus() == ListApp.STATUS_NORMAL) {
			setSelectPackages(appDetails,activity);
		} else {
			switch (appDetails.getAppStatus()) {
			case ListApp.STATUS_UPDATE: // 可更新
				setUpdate(appDetails,activity);
				break;
			case ListApp.STATUS_NORMAL: // 新品
				details_download_progressBar
						.setProgress(appDetails.getPercent() == 0 ? 100 : appDetails.getPercent());
				setAdd(appDetails,activity);
				break;
			case ListApp.STATUS_PRE: // 等待
				details_download_progressBar
						.setProgress(appDetails.getPercent() == 0 ? 100 : appDetails.getPercent());
				setPre();
				break;
			case ListApp.STATUS_ING: // 下载中，可暂停
				details_download_progressBar
						.setProgress(appDetails.getPercent());
				setPause(appDetails,activity);
				break;
			case ListApp.STATUS_PAUSE: // 已暂停，可继续
				details_download_progressBar
						.setProgress(appDetails.getPercent());
				setContinue(appDetails,activity);
				break;
			case ListApp.STATUS_ED: // 完成
				setFinished(appDetails,activity);
				details_download_progressBar.setProgress(100);
				break;
			case ListApp.STATUS_INSTALLED: // 已安装
				setInstakked(appDetails,activity);
				details_download_progressBar.setProgress(100);
				break;
			}
		}
	}

	/**
	 * A null file path shows a "removed" message and sends nothing. Otherwise an implicit service
	 * intent carries the command type, URL and id. In this view, 6 starts a download, 3 comes from
	 * the pause state and 5 from the continue state.
	 */
	private void createIntent(int type, final AppDetails appDetails, final Activity activity) {
		if (appDetails.getFilePath() == null) {
			AppMsg.makeText(activity, "该资源已经下架。",
					AppMsg.STYLE_INFO)
					.show();
			return;
		}
		Intent intent = new Intent("com.solnevio.gamecenter.services.IDownloadService");
		intent.putExtra("type", type);
		intent.putExtra("url", appDetails.getFilePath());
		intent.putExtra("id", appDetails.getId());
		getContext().startService(intent);
	}
}
