/*
 * User record extending BaseUser with an avatar marker, a state string and per-user totals for
 * downloads, favourites, reviews, shares, friends, forum threads and replies, and two point
 * values. All fields are plain values with getters and setters and no checks; the int totals read
 * 0 until set and the strings read null.
 */
package com.solnevio.gamecenter.item;

import com.solnevio.gamecenter.item.base.BaseUser;

public class UCenterUser extends BaseUser{

	private static final long serialVersionUID = -4520180971243369367L;
	
	/**
	 * Held as a string rather than a boolean, exactly as set.
	 */
	private String icon;   //		有/无
	/**
	 * Kept as given; nothing here parses or validates it.
	 */
	private String ustate; 
	private int downTotal; //下载总量
	private int collectsTotal; //总收藏量
	private int voteTotal; //总点评
	private int shareTotal; //总分享
	private String grouptitle; //用户组
	private int friends; //好友数量
	private int threads; //帖子数量
	private int posts; //回复数量
	private int credits; 	//经验值
	private int weeds; 	//慧豆值
	
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public String getUstate() {
		return ustate;
	}
	public void setUstate(String ustate) {
		this.ustate = ustate;
	}
	public int getDownTotal() {
		return downTotal;
	}
	public void setDownTotal(int downTotal) {
		this.downTotal = downTotal;
	}
	public int getCollectsTotal() {
		return collectsTotal;
	}
	public void setCollectsTotal(int collectsTotal) {
		this.collectsTotal = collectsTotal;
	}
	public int getVoteTotal() {
		return voteTotal;
	}
	public void setVoteTotal(int voteTotal) {
		this.voteTotal = voteTotal;
	}
	public int getShareTotal() {
		return shareTotal;
	}
	public void setShareTotal(int shareTotal) {
		this.shareTotal = shareTotal;
	}
	public String getGrouptitle() {
		return grouptitle;
	}
	public void setGrouptitle(String grouptitle) {
		this.grouptitle = grouptitle;
	}
	public int getFriends() {
		return friends;
	}
	public void setFriends(int friends) {
		this.friends = friends;
	}
	public int getThreads() {
		return threads;
	}
	public void setThreads(int threads) {
		this.threads = threads;
	}
	public int getPosts() {
		return posts;
	}
	public void setPosts(int posts) {
		this.posts = posts;
	}
	public int getCredits() {
		return credits;
	}
	public void setCredits(int credits) {
		this.credits = credits;
	}
	public int getWeeds() {
		return weeds;
	}
	public void setWeeds(int weeds) {
		this.weeds = weeds;
	}
	
	
}
