/*
 * Serializable record of a screenshot: an integer id and two separate address strings. Each has
 * its own getter and setter, and no checks are made on the values stored.
 */
package com.solnevio.gamecenter.item.details;

import java.io.Serializable;

public class ScreenShot implements Serializable{
	private static final long serialVersionUID = 1613982760095892988L;
	private int id;
    private String shotUrl;
    private String shotUrl1;
    public int getId() {
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }
    public String getShotUrl() {
        return shotUrl;
    }
    public void setShotUrl(String shotUrl) {
        this.shotUrl = shotUrl;
    }
    public String getShotUrl1() {
        return shotUrl1;
    }
    public void setShotUrl1(String shotUrl1) {
        this.shotUrl1 = shotUrl1;
    }
}
