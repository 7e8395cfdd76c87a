/*
 * Declares a public class that holds no fields or methods.
 */
package com.solnevio.gamecenter.utils;

public class JsonUtils {

}
