/*
 * Public-field holder matching a pj_notice row's id, time and navId.
 */
package com.solnevio.sdk.bean;

public class NoticeBean {
	public String id;
	public String time;
	public String navId;
}
