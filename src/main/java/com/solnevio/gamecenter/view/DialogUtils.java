/*
 * Dialogs that lead into a download: choosing a data package for an app, and confirming a download
 * on a non-wifi network. Both end in the same sequence. A DownloadItem is added to MyApplication
 * in the pre state, and only if that succeeds is a "DOWNLOAD" statistic sent and
 * DownloadButton.createIntent called with type 6. The network dialog can also store the
 * "key_net_notify" flag, which DetailsDownloadButton checks to skip this dialog later.
 */
package com.solnevio.gamecenter.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import com.solnevio.gamecenter.MyApplication;
import com.solnevio.gamecenter.R;
import com.solnevio.gamecenter.controller.sharePrefrence.Info;
import com.solnevio.gamecenter.item.DataPackage;
import com.solnevio.gamecenter.item.DownloadItem;
import com.solnevio.gamecenter.item.ListApp;
import com.solnevio.gamecenter.utils.Stat;
import com.yyxu.download.utils.StorageUtils;

import java.util.ArrayList;
import java.util.List;

public class DialogUtils {
	/**
	 * Rows are built in getDataPackages order, so the clicked index maps straight back to the
	 * list: with packages [A, B], the second row gives which = 1, which selects B. The chosen path
	 * and size are written onto listApp before the storage checks, so they stay set even if a
	 * check fails.
	 */
	public static void showZpkDialog(final ListApp listApp, final Activity activity) {
		List<String> tmp = new ArrayList<String>();
		for (DataPackage dataPackage : listApp.getDataPackages()) {
			tmp.add(dataPackage.getCpuName() + "("
					+ dataPackage.getConvFileSize() + ")");
		}
		// The array is sized to the package count, which equals the number of rows built above.
		String[] choices = tmp.toArray(new String[listApp.getDataPackages()
				.size()]);
		AlertDialog dialog = new AlertDialog.Builder(activity)
				.setTitle("选择机型")
				.setItems(choices, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listApp.setFilePath(listApp.getDataPackages().get(which)
								.getFullFilePath());
						listApp.setFileSize(listApp.getDataPackages().get(which)
								.getFileSize());
						if (!StorageUtils.isSDCardPresent()) {
							Toast.makeText(activity, "未发现SD卡",
									Toast.LENGTH_LONG).show();
						} else if (!StorageUtils.isSdCardWrittenable()) {
							Toast.makeText(activity, "SD卡不能读写",
									Toast.LENGTH_LONG).show();
						} else {
							boolean action = ((MyApplication) activity
									.getApplication())
									.addDownloadItem(DownloadItem
											.createDownloadItem(listApp, ListApp.STATUS_PRE,
													activity));
							if (action) {
								Stat.commitstat(activity, listApp,
										"DOWNLOAD");
								DownloadButton.createIntent(6,
										listApp, activity);
							}
						}

					}
				}).create();
		dialog.show();
	}
	
	/**
	 * Three buttons: the neutral one downloads and stops future prompts, the positive one
	 * downloads once, and the negative one only dismisses. SD card checks are not repeated here;
	 * the DetailsDownloadButton callers run them before opening this dialog.
	 */
	public static void showNetDialog(final Activity activity, final ListApp listApp){
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setTitle("下载提示");
        dialog.setMessage("当前为2G/3G网络，确定要下载吗？");
        dialog.setNeutralButton("不再提示", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                	boolean action = ((MyApplication) activity
    						.getApplication())
    						.addDownloadItem(DownloadItem
    								.createDownloadItem(listApp, ListApp.STATUS_PRE,
    										activity));
    				if (action) {
    					Stat.commitstat(activity, listApp,
    							"DOWNLOAD");
    					DownloadButton.createIntent(6,
    							listApp, activity);
    				}
    				// The flag is stored after the download attempt, even when addDownloadItem
    				// returned false.
    				Info.putObject(activity, "key_net_notify", true);
                	dialog.dismiss();
                }
        });
        dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                	boolean action = ((MyApplication) activity
    						.getApplication())
    						.addDownloadItem(DownloadItem
    								.createDownloadItem(listApp, ListApp.STATUS_PRE,
    										activity));
    				if (action) {
    					Stat.commitstat(activity, listApp,
    							"DOWNLOAD");
    					DownloadButton.createIntent(6,
    							listApp, activity);
    				}
                	dialog.dismiss();
                }
        });
        dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                }
        });
        dialog.show();
	}
}
