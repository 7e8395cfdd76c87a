/*
 * Serializable pair of counts, one for fun and one for not fun.
 */
package com.solnevio.gamecenter.item.details;

import java.io.Serializable;

public class Opinion implements Serializable{
	private static final long serialVersionUID = 8186680041165660437L;
	private int fun;
	private int notFun;
	
	public int getFun() {
		return fun;
	}
	/**
	 * Takes an Integer and unboxes it, so passing null throws NullPointerException.
	 */
	public void setFun(Integer fun) {
		this.fun = fun;
	}
	public int getNotFun() {
		return notFun;
	}
	public void setNotFun(Integer notFun) {
		this.notFun = notFun;
	}
}
