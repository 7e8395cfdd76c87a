/*
 * Holds the full detail view of one app, built on the download record it extends so that the same
 * object can also be queued for download. Most members plainly store descriptive text, media,
 * flags and download counts. A few getters and setters reshape the raw values for display.
 * getSupportDesc builds a sentence from shortName and recordCount, getCompnay and getLanguageV
 * fall back to fixed labels, setDesc turns `<br/>` tags into newlines, and getPermissions turns
 * commas into newlines.
 */
package com.solnevio.gamecenter.item;

import com.solnevio.gamecenter.item.details.Category;
import com.solnevio.gamecenter.item.details.Opinion;
import com.solnevio.gamecenter.item.details.ScreenShot;

import java.util.List;

public class AppDetails extends DownloadItem {

	private static final long serialVersionUID = 60073031787335620L;

	/**
	 * The text is built by plain string concatenation, so a null shortName shows up as the text
	 * "null". For example, shortName "Demo" with recordCount 3 gives "Demo：有存档3个", joined by a
	 * full-width colon.
	 */
	public String getSupportDesc() {
		return this.shortName + "：" + "有存档" + this.recordCount + "个";
	}

	/**
	 * The category object and categoryId are set by separate setters, and nothing in this class
	 * keeps the two consistent.
	 */
	private Category category;
	private int categoryId;
	private String cover;// 封面
	private String cover1;
	private String desc;// 描述
	private String enName;
	private String filePath1;// 下载路径
	private String fileSizeV;// 可读文件大小
	private boolean hasAds;// 广告
	private boolean hasPlugin;// 插件
	private String iconPath1;// 图标路径
	private boolean isNetGame;// 网络游戏
	private String keyword;// 关键词
	private String label;// 标签
	private String compnay;//来自公司
	private String language;// 语言
	private String safeTips;
	private String lastUpdateTime;
	private String lastUpdateTimeV;
	/**
	 * Stored as text, not as a number, unlike the integer counters further down.
	 */
	private String like;
	private String md5;// md5签名
	private String monthDownCount;
	private String name;// 应用名
	private boolean need;
	private Opinion opinion;
	private String os;//支持系统
	private String osVersion;// 系统要求
	private String packType;
	/**
	 * This is the list form of the permissions; getPermissions only reformats the separate
	 * comma-joined string in permissions, not this list.
	 */
	private List<String> permissionList;
	private String permissions;
	private String qcode;// 二维码
	private String releaseDateV;
	private int resourceId;
	private List<ScreenShot> screenShots;
	private String shareUser;
	private String status;

	private boolean push;// 支持推送
	private int recordDownCount;
	/**
	 * Read by getSupportDesc, which places this number in its generated sentence.
	 */
	private int recordCount;
	
	
	
	private String updateDesc;// 更新记录
	private int weekDownCount;
	private int yesDwownCount;
	private boolean youxiaSupport;
	private boolean youxiaSupportU;

	public Category getCategory() {
		return this.category;
	}

	public void setCategory(Category category) {
		this.category = category;
	}

	public int getCategoryId() {
		return this.categoryId;
	}

	public String getCompnay() {
		// Only a null value is replaced by the fallback label; an empty string is returned as it
		// is.
		return compnay==null?"来自网络":compnay;
	}

	public void setCompnay(String compnay) {
		this.compnay = compnay;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	public String getCover() {
		return this.cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getCover1() {
		return this.cover1;
	}

	public void setCover1(String cover1) {
		this.cover1 = cover1;
	}

	public String getDesc() {
		return this.desc;
	}

	public void setDesc(String desc) {
		// desc must not be null here, because replace is called on it before it is stored. Every
		// literal `<br/>` becomes a newline at store time, so getDesc never sees the tag.
		this.desc = desc.replace("<br/>", "\n");
	}

	public String getEnName() {
		return this.enName;
	}

	public void setEnName(String enName) {
		this.enName = enName;
	}

	public String getFilePath1() {
		return this.filePath1;
	}

	public void setFilePath1(String filePath1) {
		this.filePath1 = filePath1;
	}

	public String getFileSizeV() {
		return this.fileSizeV;
	}

	public void setFileSizeV(String fileSizeV) {
		this.fileSizeV = fileSizeV;
	}

	public boolean isHasAds() {
		return this.hasAds;
	}

	public void setHasAds(boolean hasAds) {
		this.hasAds = hasAds;
	}

	public boolean isHasPlugin() {
		return this.hasPlugin;
	}

	public void setHasPlugin(boolean hasPlugin) {
		this.hasPlugin = hasPlugin;
	}

	@Override
	public String getIconPath() {
		return this.iconPath;
	}

	@Override
	public void setIconPath(String iconPath) {
		this.iconPath = iconPath;
	}

	public String getIconPath1() {
		return this.iconPath1;
	}

	public void setIconPath1(String iconPath1) {
		this.iconPath1 = iconPath1;
	}

	public boolean isNetGame() {
		return this.isNetGame;
	}

	public void setNetGame(boolean isNetGame) {
		this.isNetGame = isNetGame;
	}

	public String getKeyword() {
		return this.keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public String getLabel() {
		return this.label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getLanguage() {
		return this.language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getLastUpdateTime() {
		return this.lastUpdateTime;
	}

	public void setLastUpdateTime(String lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}

	public String getLastUpdateTimeV() {
		return this.lastUpdateTimeV;
	}

	public void setLastUpdateTimeV(String lastUpdateTimeV) {
		this.lastUpdateTimeV = lastUpdateTimeV;
	}

	public String getLike() {
		return this.like;
	}

	public void setLike(String like) {
		this.like = like;
	}

	public String getMd5() {
		return this.md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public String getMonthDownCount() {
		return this.monthDownCount;
	}

	public void setMonthDownCount(String monthDownCount) {
		this.monthDownCount = monthDownCount;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isNeed() {
		return this.need;
	}

	public void setNeed(boolean need) {
		this.need = need;
	}

	public Opinion getOpinion() {
		return this.opinion;
	}

	public void setOpinion(Opinion opinion) {
		this.opinion = opinion;
	}

	public String getOs() {
		return this.os;
	}

	public void setOs(String os) {
		this.os = os;
	}

	public String getOsVersion() {
		return this.osVersion;
	}

	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	public String getPackType() {
		return this.packType;
	}

	public void setPackType(String packType) {
		this.packType = packType;
	}

	public List<String> getPermissionList() {
		return this.permissionList;
	}

	public void setPermissionList(List<String> permissionList) {
		this.permissionList = permissionList;
	}

	public String getPermissions() {
		// The comma-joined string is stored unchanged and reformatted on each read, so "a,b" is
		// returned as "a" and "b" on separate lines. The pattern passed to replaceAll is a single
		// comma, which regex treats literally. A null value is returned as null.
		if(permissions!=null)return permissions.replaceAll(",", "\n");
		return this.permissions;
	}

	public void setPermissions(String permissions) {
		this.permissions = permissions;
	}

	public boolean isPush() {
		return this.push;
	}

	public void setPush(boolean push) {
		this.push = push;
	}

	public String getQcode() {
		return this.qcode;
	}

	public void setQcode(String qcode) {
		this.qcode = qcode;
	}

	public int getRecordCount() {
		return this.recordCount;
	}

	public void setRecordCount(int recordCount) {
		this.recordCount = recordCount;
	}

	public int getRecordDownCount() {
		return this.recordDownCount;
	}

	public void setRecordDownCount(int recordDownCount) {
		this.recordDownCount = recordDownCount;
	}

	@Override
	public String getReleaseDateV() {
		// Backed by this class's own private releaseDateV field, so only values written through
		// setReleaseDateV on this object are seen here.
		return this.releaseDateV;
	}

	@Override
	public void setReleaseDateV(String releaseDateV) {
		this.releaseDateV = releaseDateV;
	}

	public int getResourceId() {
		return this.resourceId;
	}

	public void setResourceId(int resourceId) {
		this.resourceId = resourceId;
	}

	public String getSafeTips() {
		return safeTips;
	}

	public void setSafeTips(String safeTips) {
		this.safeTips = safeTips;
	}

	public List<ScreenShot> getScreenShots() {
		return this.screenShots;
	}

	public void setScreenShots(List<ScreenShot> screenShots) {
		this.screenShots = screenShots;
	}

	public String getShareUser() {
		return this.shareUser;
	}

	public void setShareUser(String shareUser) {
		this.shareUser = shareUser;
	}

	public String getStatus() {
		return this.status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getUpdateDesc() {
		return updateDesc;
	}

	public void setUpdateDesc(String updateDesc) {
		this.updateDesc = updateDesc;
	}

	public int getWeekDownCount() {
		return weekDownCount;
	}

	public void setWeekDownCount(int weekDownCount) {
		this.weekDownCount = weekDownCount;
	}

	public int getYesDwownCount() {
		return this.yesDwownCount;
	}

	public void setYesDwownCount(int yesDwownCount) {
		this.yesDwownCount = yesDwownCount;
	}

	public boolean isYouxiaSupport() {
		return this.youxiaSupport;
	}

	public void setYouxiaSupport(boolean youxiaSupport) {
		this.youxiaSupport = youxiaSupport;
	}

	public boolean isYouxiaSupportU() {
		return this.youxiaSupportU;
	}

	public void setYouxiaSupportU(boolean youxiaSupportU) {
		this.youxiaSupportU = youxiaSupportU;
	}

	public String getLanguageV() {
		// The comparison is exact and case-sensitive: "CHINESE", "ENGLISH" and "JAPANESE" each map
		// to their own label. Any other value, including null or "chinese", gets the last fallback
		// label, because each equals call is made on the constant.
		return "CHINESE".equals(language)?"简体中文":"ENGLISH".equals(language)?"英语":"JAPANESE".equals(language)?"日语":"火星语";
	}
}
