/*
 * A listed app that also carries update notes and the version name it would replace.
 */
package com.solnevio.gamecenter.item;

import android.text.Html;
import android.text.Spanned;

public class UpdateApp extends ListApp {

	private static final long serialVersionUID = 5158203441106010014L;
	public String updateDesc;
	public String oldVersionName;

	public String getUpdateDesc() {
		return updateDesc;
	}

	public void setUpdateDesc(String updateDesc) {
		this.updateDesc = updateDesc;
	}

	/**
	 * Builds styled text with the old version, an arrow and the new version shown in red; a null
	 * old name appears as "null".
	 */
	public Spanned getPackageInfo() {

		return Html.fromHtml("版本：" + getOldVersionName() +"<font color=\"red\">->" + getVersionName() +"</font>");
	}

	public String getOldVersionName() {
		return oldVersionName;
	}

	public void setOldVersionName(String oldVersionName) {
		this.oldVersionName = oldVersionName;
	}


}
