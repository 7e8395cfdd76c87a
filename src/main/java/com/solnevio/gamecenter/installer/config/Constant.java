/*
 * Holds the installer's log tag, server endpoint URLs and directory names relative to the storage
 * root from FileUtils.sdCardPath(). Each directory getter creates its folder on first use and
 * returns the absolute path, and getYXPath builds on the download directory.
 */
package com.solnevio.gamecenter.installer.config;

import com.solnevio.gamecenter.utils.FileUtils;

import java.io.File;

public class Constant {
    /**
     * Relative to the storage root; the getters prefix it with sdCardPath() and a separator.
     */
    public static final String TMP_DIR="solnevio/installer/tmp/";
    public static final String DOWNLOAD_DIR="solnevio/installer/download/";
    public static final String TAG = "com.solnevio.installer.TAG";
    public static final String URL_UPDATE_APPS = "http://install.api.gamehub.example/updateApps.html";
    public static final String URL_FEEDBACK = "http://install.api.gamehub.example/addReport.html";
    public static final String URL_SDCARD = "http://install.api.gamehub.example/searchDataPath.html";
    public static final String URL_CHECK_UPDATE = "http://install.api.gamehub.example/updateInstaller.html";

    /**
     * The absolute path is returned whether or not mkdirs succeeded, so later file writes are
     * where a failure would show.
     */
    public static String getTmpDir(){
        File file=new File(FileUtils.sdCardPath()+File.separator+TMP_DIR);
        if(!file.exists()){
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }

    public static String getDownloadDir(){
        File file=new File(FileUtils.sdCardPath()+File.separator+DOWNLOAD_DIR);
        if(!file.exists()){
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }

    public static String getYXPath(){
        return getDownloadDir() + File.separator + "youxia.apk";
    }
}
