/*
 * Runs archive work on a worker thread and reports each stage to the caller's Handler as
 * MSG_WHAT_* codes. startInit or startInstall stores the archive path and mode, then starts the
 * thread, and run dispatches on that mode. Init reads the icon and the Base64-encoded manifest
 * into the temp directory and registers the app with MyApplication. Install extracts every entry
 * under the directory the manifest names and then installs the APK, either by root command or
 * through the system installer. interrupt() sets a flag that the copy loops check, cancels
 * CompressFile and deletes what was extracted.
 */
package com.solnevio.gamecenter.installer.thread;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import com.solnevio.gamecenter.MyApplication;
import com.solnevio.gamecenter.controller.sharePrefrence.Info;
import com.solnevio.gamecenter.installer.config.Constant;
import com.solnevio.gamecenter.installer.item.ZPK;
import com.solnevio.gamecenter.utils.APKUtils;
import com.solnevio.gamecenter.utils.Base64;
import com.solnevio.gamecenter.utils.CompressFile;
import com.solnevio.gamecenter.utils.FileUtils;
import com.solnevio.gamecenter.utils.MyStringUtils;
import com.solnevio.gamecenter.utils.PropertiesUtil;
import com.solnevio.gamecenter.utils.TxtReader;
import com.solnevio.gamecenter.utils.TxtWriter;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;

public class InstallThread extends Thread{
	
	/**
	 * The codes run on from 60000, so INIT_APK_FINISHED is 60001 and INIT_APK_ERROR is 60012;
	 * receivers switch on msg.what.
	 */
	public static final int MSG_WHAT_INIT_APK_PRE=60000;
	public static final int MSG_WHAT_INIT_APK_FINISHED=MSG_WHAT_INIT_APK_PRE+1;
	public static final int MSG_WHAT_INSTALL_PRE=MSG_WHAT_INIT_APK_PRE+2;
	public static final int MSG_WHAT_INSTALL_UNZIP_GET_SIZE=MSG_WHAT_INIT_APK_PRE+3;
	public static final int MSG_WHAT_INSTALL_UNZIP_ING=MSG_WHAT_INIT_APK_PRE+4;
	public static final int MSG_WHAT_INSTALL_UNZIP_APK=MSG_WHAT_INIT_APK_PRE+5;
	public static final int MSG_WHAT_INSTALL_INSTALL_APK=MSG_WHAT_INIT_APK_PRE+6;
	public static final int MSG_WHAT_INSTALL_UNZIP_PROGRESS=MSG_WHAT_INIT_APK_PRE+7;
	public static final int MSG_WHAT_INSTALL_UNZIP_FINISHED=MSG_WHAT_INIT_APK_PRE+8;
	public static final int MSG_WHAT_INSTALL_FINISHED=MSG_WHAT_INIT_APK_PRE+9;
	public static final int MSG_WHAT_INSTALL_CANCELED=MSG_WHAT_INIT_APK_PRE+10;
	public static final int MSG_WHAT_NO_SPACE=MSG_WHAT_INIT_APK_PRE+11;
	public static final int MSG_WHAT_INIT_APK_ERROR=MSG_WHAT_INIT_APK_PRE+12;
	private static final int TYPE_INIT=0;
	private static final int TYPE_INSTALL=1;
	private int runType=TYPE_INIT;
	/**
	 * Set by interrupt() from another thread; getZipSize and the copy loops stop at their next
	 * check and leave partial output behind.
	 */
	private boolean interrupt=false;
	private String path;
	/**
	 * One of INSTALL_ALL, INSTALL_APK or INSTALL_DATA; doInstall sends only PRE and the result for
	 * any other value.
	 */
	private int install;
	public static final int INSTALL_ALL=0;
	public static final int INSTALL_APK=1;
	public static final int INSTALL_DATA=2;
	protected MyApplication myApplication;
	private final Activity context;
	private final Handler mHandler;
	private ZPK app;
	/**
	 * Read chunk of 50 KiB; every chunk written sends one progress message.
	 */
	private static final int BUFFEREDSIZE=50*1024;
	private CompressFile compressFile;
	// the message that ends the install: finished, no space or error
	private int result=MSG_WHAT_INSTALL_FINISHED;

	public InstallThread(Activity context,Handler mHandler){
		this.context=context;
		this.mHandler=mHandler;
		this.compressFile=new CompressFile();
		myApplication=(MyApplication)context.getApplication();
	}
	
	public ZPK getApp(){
		return app;
	}
	
	/**
	 * Thread.start may be called only once, so each InstallThread runs either init or install,
	 * never both.
	 */
	public void startInit(String path){
		this.path=path;
		runType=TYPE_INIT;
		this.start();
	}
	
	public void startInstall(String path,int install){
		this.path=path;
		this.install=install;
		runType=TYPE_INSTALL;
		this.start();
	}
	
	@Override
	public void interrupt() {
		// The blocking zip reads do not react to the thread interrupt, so the flag and the
		// CompressFile cancel are what stop the copy. clear() then runs on the caller's thread.
		super.interrupt();
		interrupt=true;
		if(compressFile!=null){
			compressFile.onCancel();
		}
		clear();
	}

	/**
	 * Nothing is deleted until doInit or doInstallData has created app.
	 */
	private void clear(){
		if(app==null){
			return;
		}
		try {
			FileUtils.del(app.apkPath);
			FileUtils.del(app.iconPath);
			FileUtils.del(app.manifestPath);
			FileUtils.clearDir(Constant.getTmpDir());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void run() {
		switch (runType) {
		case TYPE_INIT:
			doInit();
			break;
		case TYPE_INSTALL:
			doInstall();
			break;
		default:
			break;
		}
	}

	/**
	 * The result goes out here once: INSTALL_FINISHED, or NO_SPACE / INIT_APK_ERROR after a failure.
	 * An unknown install value sends only PRE and FINISHED.
	 */
	private void doInstall() {
		mHandler.sendEmptyMessage(InstallThread.MSG_WHAT_INSTALL_PRE);
		switch (install) {
		case INSTALL_ALL:
			doInstallAll();
			break;
		case INSTALL_APK:
			doInstallApk();
			break;
		case INSTALL_DATA:
			doInstallData();
			break;
		default:
			break;
		}
		mHandler.sendEmptyMessage(result);
	}

	private void doInstallApk() {
		try {
			mHandler.sendEmptyMessage(InstallThread.MSG_WHAT_INSTALL_UNZIP_APK);
			// Uses this class's unzipFile, which writes the APK into the temp directory and
			// returns its path even when the copy was stopped early.
			String path = unzipFile(this.path,Constant.getTmpDir(), InstallThread.APK_NAME);
			// A canceled extraction leaves a truncated APK; as in doInstallAll, it is not installed.
			if(interrupt){
				return;
			}
			mHandler.sendEmptyMessage(InstallThread.MSG_WHAT_INSTALL_INSTALL_APK);
			// With the root option, a false return from the command install becomes an error.
			// Otherwise only the installer is launched, and result stays FINISHED.
			if(Info.getBoolean(context, Info.KEY_OPEN_ROOT)){
				result=APKUtils.installApkByCommand(path)?result:MSG_WHAT_INIT_APK_ERROR;
			}else{
				APKUtils.installAPK(context, path);
			}
		} catch (Exception e) {
			// Running out of space is detected only by the exception text. Any other failure is
			// an error.
			result=MSG_WHAT_INIT_APK_ERROR;
			if(e.getMessage()!=null && e.getMessage().contains("No space left on device")){
				result=MSG_WHAT_NO_SPACE;
			}
			e.printStackTrace();
		}
	}

	private void doInstallData() {
		try {
			mHandler.sendEmptyMessage(InstallThread.MSG_WHAT_INSTALL_UNZIP_ING);
			// The temp directory is emptied first so that an earlier run's manifest cannot be
			// read. getManifest then decodes the new one in place.
			FileUtils.clearDir(Constant.getTmpDir());
			String manifestPath=compressFile.unzipFile(path, Constant.getTmpDir(),InstallThread.DAT_NAME);
			app = new ZPK();
			app.path = path;
			getManifest(app, manifestPath);
			app.apkPath = app.correctPath + InstallThread.APK_NAME;
			app.iconPath = app.correctPath + InstallThread.ICON_NAME;
			app.manifestPath = app.correctPath + InstallThread.DAT_NAME;
			// Every entry, including the APK, icon and manifest, is written under correctPath,
			// which is why the three paths above point there.
			unzip(path, app.correctPath);

			// The reassigned paths are the ones clear() deletes on interrupt and the ones
			// doInstallAll installs from.
			app.apkPath= FileUtils.moveFileToTmp(app.apkPath);
			app.iconPath=FileUtils.moveFileToTmp(app.iconPath);
			app.manifestPath=FileUtils.moveFileToTmp(app.manifestPath);
			mHandler.sendEmptyMessage(InstallThread.MSG_WHAT_INSTALL_UNZIP_FINISHED);
		} catch (Exception e) {
			// Any failure is an error; an exception with a null message is not logged.
			result=MSG_WHAT_INIT_APK_ERROR;
			if(e.getMessage()!=null){
				if(e.getMessage().contains("No space left on device")){
					result=MSG_WHAT_NO_SPACE;
				}
				e.printStackTrace();
			}
		}
	}

	private void doInstallAll() {
		doInstallData();
		// The APK install is skipped if the extraction was interrupted or failed.
		if(!interrupt && result==MSG_WHAT_INSTALL_FINISHED){
			mHandler.sendEmptyMessage(InstallThread.MSG_WHAT_INSTALL_INSTALL_APK);
			if(Info.getBoolean(context, Info.KEY_OPEN_ROOT)){
				result=APKUtils.installApkByCommand(app.apkPath)?result:MSG_WHAT_INIT_APK_ERROR;
			}else{
				// As in doInstallApk, an installer that cannot be started is an error.
				try {
					APKUtils.installAPK(context, app.apkPath);
				} catch (Exception e) {
					result=MSG_WHAT_INIT_APK_ERROR;
					e.printStackTrace();
				}
			}
		}
	}

	private void doInit() {
		try {
			mHandler.sendEmptyMessage(InstallThread.MSG_WHAT_INIT_APK_PRE);
			// Both files go to the temp directory. A null from a canceled CompressFile leaves app
			// unset.
			String iconPath = compressFile.unzipFile(path, Constant.getTmpDir(),InstallThread.ICON_NAME);
			String manifestPath=compressFile.unzipFile(path, Constant.getTmpDir(),InstallThread.DAT_NAME);
			// An app is registered only when both files came back non-null (not canceled).
			// Otherwise getApp() stays null and INIT_APK_ERROR goes out.
			if (manifestPath != null && iconPath != null) {
				app = new ZPK();
				app.path = path;
				getManifest(app, manifestPath);
				// BitmapFactory.decodeFile returns null for an unreadable image, so bitmap may be
				// null even though the app is registered.
				app.bitmap = BitmapFactory.decodeFile(iconPath);
				app.isChecked = true;
				app.isDataChecked=true;
				app.appType=1;
				myApplication.findApps(app);
			}
			mHandler.sendEmptyMessage(app!=null?MSG_WHAT_INIT_APK_FINISHED:MSG_WHAT_INIT_APK_ERROR);
		} catch (Exception e) {
			mHandler.sendEmptyMessage(InstallThread.MSG_WHAT_INIT_APK_ERROR);
			e.printStackTrace();
		}
	}
	
	/**
	 * Overwrites the manifest file with its decoded text, then loads it as properties. For
	 * example, path=games/x gives sdCardPath()+"games/x/". No separator is inserted, and a missing
	 * path gives sdCardPath()+"/". Any exception here reaches the caller's catch and becomes
	 * INIT_APK_ERROR or NO_SPACE.
	 */
	public void getManifest(ZPK app,String filePath) throws Exception {
		// the manifest is stored Base64-encoded; decode it in place before reading it as properties
		String app_property=TxtReader.loadStringFromFile(new File(filePath));
		app_property= Base64.decodePasswordByBASE64(app_property);
		TxtWriter.saveToFile(app_property,new File(filePath) , "UTF-8");
		InputStream is = new FileInputStream(filePath);
		Properties property =new Properties();
		property.load(is);
		is.close();
		app.correctPath = FileUtils.sdCardPath()+PropertiesUtil.getProperty(property,"path","/","UTF-8");
		if(!app.correctPath.endsWith("/")){
			app.correctPath+="/";
		}
		// Canonical paths are compared, so a value such as "/../x" that resolves outside the
		// storage root is rejected before anything is extracted there.
		if(!isInside(new File(FileUtils.sdCardPath()), new File(app.correctPath))){
			throw new IOException("Data path outside storage directory: " + app.correctPath);
		}
		app.name = PropertiesUtil.getProperty(property,"appName", "unknown", "UTF-8");
		app.versionName = PropertiesUtil.getProperty(property,"appVersionName", "unknown", "UTF-8");
		// Integer.valueOf throws NumberFormatException on a non-numeric value, and the callers
		// turn that into an error message.
		app.versionCode = Integer.valueOf(property.getProperty("appVersionCode", "0"));
		app.packageName=PropertiesUtil.getProperty(property,"packageName", "unknown", "UTF-8");
		app.minSdk=Integer.valueOf(property.getProperty("sdk", "0"));
		app.update = PropertiesUtil.getProperty(property,"updateDate", "unknown", "UTF-8");
		app.mode = PropertiesUtil.getProperty(property,"modes", "all", "UTF-8");
		// The sum of all entry sizes becomes the 100% mark for unzip's progress.
		app.dataSize=getZipSize(app.path);
		// getEntry returns null when the archive has no APK entry, and getSize then throws
		// NullPointerException.
		app.apkSize=getZipFileSize(app.path, InstallThread.APK_NAME);
	}
	
	/**
	 * Adds each entry's uncompressed size. An entry whose size is unknown contributes -1. An
	 * interrupt ends the loop early, and the partial sum is returned.
	 */
	public synchronized long getZipSize(String zipFilename) throws IOException {
		long totalSize = 0;		
		ZipFile zipFile = new ZipFile(zipFilename);
		Enumeration<?> e = zipFile.getEntries();
		ZipEntry zipEnt = null;
		while (e.hasMoreElements() && !interrupt) {
			zipEnt = (ZipEntry) e.nextElement();
			
			totalSize+=zipEnt.getSize();
		}
		zipFile.close();
		return totalSize;
	}
	
	public long getZipFileSize(String zipFilename,String fileName) throws IOException {
		ZipFile zipFile = new ZipFile(zipFilename);
		try {
			ZipEntry zipEnt = zipFile.getEntry(fileName);
			return zipEnt.getSize();
		} finally {
			zipFile.close();
		}
	}

	/**
	 * unzipedSize accumulates across all entries against app.dataSize, so progress runs once from
	 * 0 to 100 for the whole archive rather than per entry.
	 */
	public void unzip(String zipFilename, String outputDirectory)throws IOException {
		
		long totalSize=app.dataSize;
		long unzipedSize=0;
		File outFile = new File(outputDirectory);
		if(!outFile.exists()){
			outFile.mkdirs();
		}
		ZipFile zipFile = new ZipFile(zipFilename);
		Enumeration<?> e = zipFile.getEntries();
		ZipEntry zipEnt = null;
		while (e.hasMoreElements() && !interrupt) {
			zipEnt = (ZipEntry) e.nextElement();
			if(zipEnt.isDirectory()){
				String dirstr = zipEnt.getName();
				// Directory entry names end in "/", and this drops that last character before
				// building the path.
				dirstr = dirstr.substring(0, dirstr.length() - 1);
				File f = new File(outFile.getPath() + File.separator + dirstr);
				// An entry such as "../x" resolves outside outputDirectory and throws IOException.
				// doInstallData then reports it as an error.
				if(!isInside(outFile, f)){
					throw new IOException("Zip entry outside target directory: " + zipEnt.getName());
				}
				f.mkdirs();
			} else {
				File f = new File(outFile.getPath() + File.separator + zipEnt.getName());
				if(!isInside(outFile, f)){
					throw new IOException("Zip entry outside target directory: " + zipEnt.getName());
				}
				if (!f.getParentFile().exists()) {
					f.getParentFile().mkdirs();
				}
				// createNewFile does nothing for an existing file. FileOutputStream then truncates
				// it, so an older file is fully replaced.
				f.createNewFile();
				InputStream in = zipFile.getInputStream(zipEnt);
				FileOutputStream out = new FileOutputStream(f);
				BufferedInputStream bfi=new BufferedInputStream(in);
				try {
					byte[] buffer= new byte[BUFFEREDSIZE];
					int readedBytes;
					while((readedBytes=bfi.read(buffer))!=-1 && !interrupt){
						out.write(buffer, 0, readedBytes);
						unzipedSize+=readedBytes;
						sendProgress(zipEnt.getName(),unzipedSize,totalSize);
					}
				} catch (IOException ex) {
					throw ex;
				} finally {
					out.close();
					in.close();
				}
			}
		}
		zipFile.close();
	}
	
 	/**
 	 * Extracts one named entry with the same progress reporting. A missing entry makes getEntry
 	 * return null and getSize throw NullPointerException.
 	 */
 	public synchronized String unzipFile(String zipFilename, String outputDirectory,String fileName) throws IOException {
 		File outFile = new File(outputDirectory);
		if(!outFile.exists()){
			outFile.mkdirs();
		}
		long unzipedSize=0;
		ZipFile zipFile = new ZipFile(zipFilename);
		ZipEntry zipEnt = zipFile.getEntry(fileName);
		long totalSize=zipEnt.getSize();
		// The entry name is one of the fixed constants below, so the file lands directly in
		// outputDirectory.
		File f = new File(outFile.getPath() + File.separator + zipEnt.getName());
		if (!f.getParentFile().exists()) {
			f.getParentFile().mkdirs();
		}
		f.createNewFile();
		InputStream in = zipFile.getInputStream(zipEnt);
		FileOutputStream out = new FileOutputStream(f);
		BufferedInputStream bfi=new BufferedInputStream(in);
		try {
			byte[] buffer= new byte[BUFFEREDSIZE];
			int readedBytes;
			while((readedBytes=bfi.read(buffer))!=-1&& !interrupt){
				out.write(buffer, 0, readedBytes);
				unzipedSize+=readedBytes;
				sendProgress(zipEnt.getName(),unzipedSize,totalSize);
			}
		} catch (IOException ex) {
			throw ex;
		} finally {
			out.close();
			in.close();
		}
		zipFile.close();
		return f.getAbsolutePath();
	}
	
	 /**
	  * The separator-terminated prefix keeps a sibling directory from matching. With base /sdcard,
	  * /sdcard2/a is rejected, /sdcard/../etc resolves to /etc and is rejected, and /sdcard/a is
	  * accepted.
	  */
	 private static boolean isInside(File base, File f) throws IOException {
		String basePath = base.getCanonicalPath();
		String filePath = f.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return filePath.equals(basePath) || filePath.startsWith(prefix);
	}

	 private void sendProgress(String name,long unzipedSize,long totalSize){
		String strProgress = MyStringUtils.readableFileSize(unzipedSize) + "/" + MyStringUtils.readableFileSize(totalSize);
		// Computed in long before the cast. For example, 5,242,880 of 20,971,520 bytes gives
		// 524,288,000 / 20,971,520 = 25. A totalSize of 0 throws ArithmeticException once any byte
		// has been read.
		int nProgress = (int) ((unzipedSize * 100) / totalSize);
		// arg1 carries the percentage and obj carries readable text such as "5 MB/20 MB" for
		// display.
		Message msg = mHandler.obtainMessage(MSG_WHAT_INSTALL_UNZIP_PROGRESS, nProgress, 0, strProgress);
		mHandler.sendMessage(msg);
	}
	 /**
	  * Entry names looked up inside every archive; the APK and icon are matched by these exact
	  * names.
	  */
	 public static final String APK_NAME = "pjgames.apk";
	 public static final String DAT_NAME = "solnevio.dat";
	 public static final String ICON_NAME = "icon.png";
}
