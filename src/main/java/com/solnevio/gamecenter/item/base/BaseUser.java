package com.solnevio.gamecenter.item.base;

import java.io.Serializable;

/**
 * The account name shared by the user beans.
 */
public class BaseUser implements Serializable {

	private static final long serialVersionUID = 6188232811262640381L;
	private String username;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}
}
