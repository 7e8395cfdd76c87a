package com.solnevio.gamecenter.item;

import android.graphics.Bitmap;

/**
 * One slide of the home-screen widget: the game id, its image URL and, once loaded, the image.
 */
public class WidgetData {
	public int id;
	public String url;
	public Bitmap bitmap;

	public WidgetData(int id, String url) {
		this.id = id;
		this.url = url;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
