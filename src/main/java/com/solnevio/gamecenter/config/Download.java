/*
 * Holds the intent action strings for download broadcasts and for starting the download service.
 */
package com.solnevio.gamecenter.config;

public class Download {
    public static final String BROADCAST_ACTION_DOWNLOAD = "com.solnevio.gamecenter.BROADCAST_ACTION_DOWNLOAD";
    public static final String ACTION_START_SERVICE = "com.solnevio.gamecenter.services.IDownloadService";
}
