/*
 * Side-menu entries built from three string arrays, each carrying a group tag, an icon, count text
 * and a current flag that decides the text color. initMenu creates the entries in resource,
 * manager and settings order.
 */
package com.solnevio.gamecenter.item;

import android.content.Context;
import android.graphics.Color;

import com.solnevio.gamecenter.R;

import java.util.ArrayList;

public class SMenu {

	public int id;
	public int tag;
	public String title;
	public String count;
	public int color;
	public int icon;
	public boolean isCurrent;
	
	

	
	public boolean isCurrent() {
		return isCurrent;
	}
	
	/**
	 * Defaults: launcher icon, count "0", not current.
	 */
	public SMenu(int id, String title,int tag) {
		this.id = id;
		this.title = title;
		this.tag = tag;
		this.icon = R.drawable.ic_launcher;
		this.count = "0";
		this.color = R.color.black;
		this.isCurrent = false;
	}

	/**
	 * Only id, title and tag are applied; the icon, color and count arguments are not stored, so
	 * the defaults of the three-argument constructor remain.
	 */
	public SMenu(int id,int icon ,String title,int tag
			, int color, int count) {
		this(id, title, tag);
	}
	
	public int getId() {
		return id;
	}

	/**
	 * Depends only on isCurrent, giving red for the current item and black otherwise; the color
	 * field is not read.
	 */
	public int getColor() {
		return isCurrent?Color.RED:Color.BLACK;
	}

	public String getCount() {
		return count;
	}

	public int getIcon() {
		return icon;
	}


	public int getTag() {
		return tag;
	}


	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void setCount(String count) {
		this.count = count;
	}



	public void setTag(int tag) {
		this.tag = tag;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}
	
	public void setCurrent(boolean isCurrent) {
		this.isCurrent = isCurrent;
	}

	/**
	 * Each entry's id is the hashCode of its title, so two equal titles share an id, and the tag
	 * is the string resource id of its group. Icons are chosen by position within each array, and
	 * entries past the handled positions keep the launcher icon.
	 */
	public static ArrayList<SMenu> initMenu(Context context) {
		ArrayList<SMenu> tmp = new ArrayList<SMenu>();
		
		String[] sMenuResource = context.getResources().getStringArray(R.array.array_resource);
		for(int i=0;i<sMenuResource.length;i++){
			SMenu sMenu = new SMenu(sMenuResource[i].hashCode(), sMenuResource[i], R.string.resource);
			switch (i) {
			case 0://游戏
				sMenu.setIcon(R.drawable.s_menu_game);
				break;
			case 1://软件
				sMenu.setIcon(R.drawable.s_menu_soft);
				break;
			case 2://工具
				sMenu.setIcon(R.drawable.s_menu_tools);
				break;
			case 3://论坛
				sMenu.setIcon(R.drawable.s_menu_bbs);
				break;
			default:
				break;
			}
			tmp.add(sMenu);
		}
		String[] sMenuManager = context.getResources().getStringArray(R.array.array_manager);
		for(int i=0;i<sMenuManager.length;i++){
			SMenu sMenu = new SMenu(sMenuManager[i].hashCode(), sMenuManager[i], R.string.manager);
			switch (i) {
			case 0://下载管理
				sMenu.setIcon(R.drawable.s_menu_download);
				break;
			case 1://应用管理
				sMenu.setIcon(R.drawable.s_menu_app_manager);
				break;
			case 2://收藏
				sMenu.setIcon(R.drawable.s_menu_collection);
				break;
			default:
				break;
			}
			tmp.add(sMenu);
		}
		String[] sMenuSettings = context.getResources().getStringArray(R.array.array_settings);
		for(int i=0;i<sMenuSettings.length;i++){
			SMenu sMenu = new SMenu(sMenuSettings[i].hashCode(), sMenuSettings[i], R.string.settings);
			// Adding before the icon is set still works, because the list holds the same object
			// that is changed below.
			tmp.add(sMenu);
			switch (i) {
			case 0://设置
				sMenu.setIcon(R.drawable.s_menu_setting);
				break;
			case 1://意见反馈
				sMenu.setIcon(R.drawable.s_menu_feedback);
				break;
			default:
				break;
			}
			
		}
		return tmp;
	}
}
