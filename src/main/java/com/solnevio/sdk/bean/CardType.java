/*
 * Public-field holder with no behaviour; every field is a string.
 */
package com.solnevio.sdk.bean;

/** 实名认证的证件类型 */
public class CardType {
	public String bcId;
	public String name;
	public String state;
	public String pid;
}
