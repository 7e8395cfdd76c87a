/*
 * Empty bean class with no fields or methods.
 */
package com.solnevio.gamecenter.bean;

public class CollectBean {
}
