package com.solnevio.gamecenter.item.details;

import java.io.Serializable;

/**
 * The category object of an app's details. AppDetails only carries it; its own fields are not
 * read anywhere (the details use categoryId).
 */
public class Category implements Serializable {

	private static final long serialVersionUID = -2853716262400166391L;
}
