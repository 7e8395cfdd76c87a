/*
 * A ListApp tagged with the id and name of the category it came from, produced by flattening
 * category groups into one list.
 */
package com.solnevio.gamecenter.item;

import java.util.ArrayList;
import java.util.List;

//nesc中的字段
public class NessListApp extends ListApp{
	
	private static final long serialVersionUID = -452529743873425638L;
	public int tid;
	public String tag;
	
	public int getTid() {
		return tid;
	}
	public void setTid(int tid) {
		this.tid = tid;
	}
	
	public String getTag() {
		return tag;
	}



	public void setTag(String tag) {
		this.tag = tag;
	}



	/**
	 * Produces one entry per app in category order, e.g. groups of 3 and 2 apps give 5 entries.
	 * filePath is copied directly, bypassing the setter's trimming; appStatus, hasDataPackage,
	 * dataPackages and cached paths are not copied. A null category or app list throws
	 * NullPointerException.
	 */
	public static ArrayList<NessListApp> initItem(List<NecesListAppTemp> temp) {
		ArrayList<NessListApp> tmp = new ArrayList<NessListApp>();
		for(NecesListAppTemp value:temp){
			int tmptid = value.getCat().getId();
			String tmptag = value.getCat().getName();
			
			for(ListApp app: value.getApps()){
				NessListApp nessListApp = new NessListApp();
				nessListApp.tid = tmptid;
				nessListApp.tag = tmptag;
				nessListApp.shortName = app.shortName;
				nessListApp.allDownCount = app.allDownCount;
				nessListApp.filePath = app.filePath;
				nessListApp.fileSize = app.fileSize;
				nessListApp.iconPath = app.iconPath;
				nessListApp.id = app.id;
				nessListApp.isRecommand = app.isRecommand;
				nessListApp.packageName = app.packageName;
				nessListApp.releaseDate = app.releaseDate;
				nessListApp.releaseDateV = app.releaseDateV;
				nessListApp.shortDesc = app.shortDesc;
				nessListApp.supportBackup = app.supportBackup;
				nessListApp.supportCheat = app.supportCheat;
				nessListApp.versionCode = app.versionCode;
				nessListApp.versionName = app.versionName;
				nessListApp.appType = app.appType;
				tmp.add(nessListApp);
			}
			
		}
		return tmp;
	}
}
