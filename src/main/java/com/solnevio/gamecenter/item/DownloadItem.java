/*
 * Represents one download as an ActiveAndroid row in the "download" table, extending the list-app
 * record with progress, speed and a notification builder. createDownloadItem copies an app's
 * fields into a new item and attaches a builder whose tap opens ActDownloadManager through
 * getIntent. Static queries split the stored rows at the app_status value 4 into unfinished and
 * finished lists. save writes any status below STATUS_ED as paused, so a reload never finds a
 * download still marked as running.
 */
package com.solnevio.gamecenter.item;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.app.Notification;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.activeandroid.util.SQLiteUtils;
import com.solnevio.gamecenter.R;
import com.solnevio.gamecenter.activity.ActDownloadManager;
import com.solnevio.gamecenter.utils.MyStringUtils;

import java.util.List;

@Table(name = "download")
public class DownloadItem extends ListApp {


	private static final long serialVersionUID = 8864007651334282139L;

	/**
	 * Only this field carries a Column annotation in this class; downedSize, percent, speed and
	 * builder have none.
	 */
	@Column(name = "addTime")
	public long addTime;

	
	public long downedSize;// 已下载大小
	


	public int percent;
	

	private String speed;
	
	/**
	 * Created lazily by getBuilder or directly by createBuilder, and reused for every later
	 * progress update of this item.
	 */
	private Notification.Builder builder;

    public long getDownedSize() {
		return this.downedSize;
	}

	public void setDownedSize(long downedSize) {
		this.downedSize = downedSize;
	}

	public int getPercent() {
		// Recomputes the percent and caches it on each call whenever fileSize is non-zero, using
		// integer division. For example, 512 bytes downloaded of 2048 gives 25. With a fileSize of
		// 0, the last stored percent is returned unchanged.
		if (this.fileSize != 0L)
			this.percent = (int) (this.downedSize * 100L / this.fileSize);

		return this.percent;
	}

	public void setPercent(int percent) {
		this.percent = percent;
	}

	public long getAddTime() {
		return this.addTime;
	}

	public void setAddTime(long addTime) {
		this.addTime = addTime;
	}

	
	public String getSpeed() {
		return speed;
	}

	/**
	 * STATUS_PRE and STATUS_PAUSE map to fixed labels. Every other status, including STATUS_ING,
	 * returns the current speed text, which may be null before setSpeed is called.
	 */
	public String getSpeed(int status) {
		String text;
		switch (status) {
		case STATUS_PRE:
			text="等待下载";
			break;
		case STATUS_ING:
			text=speed;
			break;
		case STATUS_PAUSE:
			text="暂停";
			break;
		default:
			text=speed;
			break;
		}
		return text;
	}

	public void setSpeed(String speed) {
		this.speed = speed;
	}

	
	public Notification.Builder getBuilder(Context mContext) {
		// The builder is built only on first use, so later calls return the same instance even if
		// a different Context is passed.
		if(builder==null){
			createBuilder(mContext);
		}
		return builder;
	}

	public String getDownloadInfo(){
		return MyStringUtils.readableFileSize(this.downedSize)+"/"+MyStringUtils.readableFileSize(this.fileSize);
	}
	
	public static DownloadItem createDownloadItem(ListApp listApp,int status, Context mContext){
		 DownloadItem downloadItem=new DownloadItem();
		try{
			downloadItem.setId(listApp.getId());
			downloadItem.setAppStatus(listApp.getAppStatus());
			downloadItem.setIconPath(listApp.getIconPath());
			downloadItem.setAppType(listApp.getAppType());
			downloadItem.setShortName(listApp.getShortName());
			downloadItem.setPackageName(listApp.getPackageName());
			downloadItem.setVersionName(listApp.getVersionName());
			downloadItem.setVersionCode(listApp.getVersionCode());
			downloadItem.setFileSize(listApp.getFileSize());
			downloadItem.setFilePath(listApp.getFilePath());
			// This overrides the app status copied two lines above, so the caller's status always
			// wins.
			downloadItem.setAppStatus(status);
		    downloadItem.createBuilder(mContext);
		} catch (Exception e) {
			downloadItem = null;
		}
		return  downloadItem;
	}
	
	public static DownloadItem createDownloadItem(String url) {
		
		DownloadItem item = new DownloadItem();
		// The returned item has only a placeholder short name and STATUS_PRE set; every other
		// field keeps its default value.
		item.setShortName("未知应用");
		item.setAppStatus(STATUS_PRE);
		return item;
	}
	
	public void createBuilder(Context mContext){
		builder=new Notification.Builder(mContext);
		builder.setContentTitle(this.shortName)
	    .setContentText(this.shortDesc).setSmallIcon(R.drawable.ic_stat_logo);
		// Ongoing and not auto-cancelled, so the notification stays visible while the download
		// runs and cannot be swiped away.
		builder.setAutoCancel(false);
	    builder.setOngoing(true);
	    builder.setContentIntent(getIntent(mContext, ActDownloadManager.class,null,0));
	}
	
	/**
	 * PendingIntent that opens the given activity
	 */
	public static PendingIntent getIntent(Context mContext, Class<?> mClass,
			String filePath, int requestCode) {

		return getIntent(mContext, mClass, filePath, false, null, requestCode);
	}
	
	/**
	 * PendingIntent that opens the given activity, passing file path, open flag and package name as extras
	 */
	public static PendingIntent getIntent(Context mContext, Class<?> mClass,
			String filePath, boolean isOpen, String pkg, int requestCode) {
		Intent intent = new Intent(mContext, mClass);
		// NEW_TASK is needed to start an activity from a notification's non-activity context.
		// CLEAR_TOP brings an existing instance of the target activity to the front instead of
		// stacking a new copy.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("filePath", filePath);
		intent.putExtra("isOpen", isOpen);
		intent.putExtra("packageName", pkg);
		// With FLAG_UPDATE_CURRENT, a matching PendingIntent with the same requestCode gets its
		// extras replaced. This is why every builder from createBuilder, which all use request
		// code 0, shares one intent.
		return PendingIntent.getActivity(mContext,
				requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
	
	public static List<DownloadItem> downloadItems() {
		// Returns rows with app_status below 4, which complements downloadedItems' "above 3", so
		// every integer status lands in exactly one of the two lists.
		return new Select().from(DownloadItem.class)
				.where("app_status<4").execute();
	}
	
	public static List<DownloadItem> downloadedItems() {
		return new Select().from(DownloadItem.class)
				.where("app_status>3")
				.execute();
	}
	
	public static void clearDB() {
		// Deletes every row of the table, and any SQL failure is swallowed, so the caller gets no
		// signal if the delete fails.
		try {
			String sql = "DELETE FROM download";
			SQLiteUtils.execSql(sql);
		} catch (Exception e) {
		}
	}
	
	public  static void deletById(int id){
		// Matches on the app_id column, so it removes every stored row for that app id.
		new Delete().from(DownloadItem.class).where("app_id = ?",id).execute();
	}
	
	// unfinished downloads are stored as paused
	@Override
	public void save() {
		// The paused status is written only to the row; the real status is put back in memory
		// right after saving. If super.save() throws, the restore line is skipped and the item
		// stays marked as paused.
		int tempStatus=getAppStatus();
		if (tempStatus< STATUS_ED){
			setAppStatus(STATUS_PAUSE);
			super.save();
			setAppStatus(tempStatus);
		} else {
			super.save();
		}
	}
}
