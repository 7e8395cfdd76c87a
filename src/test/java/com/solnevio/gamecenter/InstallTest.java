/*
 * Drives the package installer screen under Robolectric. fetch downloads a .zpk from the local
 * test server into the installer's download folder. open builds ActInstall from the intent the
 * finished-download notification would fire, and read waits until the package's title is shown.
 * tick and install set the two checkboxes and press the OK button. Tests then check what the
 * installer leaves behind: the activity it starts for the APK, the OBB file on the SD card,
 * toasts, and the temporary folder. The last three tests drive an InstallThread directly,
 * interrupting it or holding its monitor to cancel it at a set point.
 */
package com.solnevio.gamecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.CheckBox;

import com.solnevio.gamecenter.activity.ActInstall;
import com.solnevio.gamecenter.controller.sharePrefrence.Info;
import com.solnevio.gamecenter.installer.config.Constant;
import com.solnevio.gamecenter.installer.thread.InstallThread;
import com.solnevio.gamecenter.item.DownloadItem;
import com.solnevio.gamecenter.item.Installed;
import com.solnevio.gamecenter.utils.FileUtils;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 20: the .zpk / .apk installer, on packages served by the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class InstallTest {
	/**
	 * Package name used in the archive's file name, in the expected OBB path and in the Installed
	 * entry of the same-version test.
	 */
	static final String PKG = "com.example.game.starvoyage";
	final Application app = RuntimeEnvironment.getApplication();

	/** A .zpk of the stand-in server, saved where the installer keeps downloads. */
	static String fetch(String mode) throws Exception {
		// The server is started first because the URL below is served by it. The file is named
		// PKG_mode.zpk both locally and on the server, so mode picks which archive variant is
		// fetched.
		TestSupport.server();
		File f = new File(Constant.getDownloadDir(), PKG + "_" + mode + ".zpk");
		try (InputStream in = new URL("http://cdn.gamecenter.example/zpk/" + f.getName()).openStream()) {
			// Files.copy without REPLACE_EXISTING throws if the file already exists, so a test
			// fetches each mode at most once and reuses the path.
			Files.copy(in, f.toPath());
		}
		return f.getPath();
	}

	/** ActInstall from the intent of the finished-download notification. */
	ActInstall open(String path, boolean isOpen, String pkg) {
		// getIntent yields a PendingIntent. Its saved intent is what the notification would send,
		// so the activity starts exactly as it would from a tap on that notification.
		Intent intent = shadowOf(DownloadItem.getIntent(app, ActInstall.class, path, isOpen, pkg, 1)).getSavedIntent();
		return Robolectric.buildActivity(ActInstall.class, intent).setup().get();
	}

	ActInstall read(String path) {
		// isOpen false and no package means "show this archive", not "launch an app".
		ActInstall act = open(path, false, null);
		// The title appears only once the installer has parsed the archive. If parsing never ends,
		// this assertion fails the test.
		assertTrue(TestSupport.waitFor(() -> TestSupport.texts(act).contains("星海远征")));
		return act;
	}

	/** Ticks the boxes and taps 安装. */
	static void tick(ActInstall act, boolean apk, boolean data) {
		((CheckBox) act.findViewById(R.id.app_delet_checkBox)).setChecked(apk);
		((CheckBox) act.findViewById(R.id.data_install_checkBox)).setChecked(data);
		// Clicking OK starts the install with whatever the two boxes now say.
		act.findViewById(R.id.ok_button).performClick();
	}

	/** Ticks, taps 安装 and waits for the end result. */
	static List<String> install(ActInstall act, boolean apk, boolean data) {
		tick(act, apk, data);
		// 确定 is shown once the install ends, whether it succeeded or failed. The wait's result is
		// not asserted, so on a timeout the caller's contains check is what fails.
		TestSupport.waitFor(() -> TestSupport.texts(act).contains("确定"));
		return TestSupport.texts(act);
	}

	static File obb() {
		// The 12 in the name matches the versionCode 12 given to the Installed entry in the
		// same-version test.
		return new File(FileUtils.sdCardPath() + "/Android/obb/" + PKG + "/main.12." + PKG + ".obb");
	}

	@Test
	public void installsZpkFromServer() throws Exception {
		// The mode variant appears among the shown texts next to the version and date read from
		// the archive.
		ActInstall act = read(fetch("adreno"));
		assertTrue(TestSupport.texts(act).containsAll(Arrays.asList("未安装", "版本：1.2.0", "2013-06-18", "adreno")));
		// Both boxes ticked means APK and data, so success must both hand the APK on and write the
		// OBB.
		assertTrue(install(act, true, true).contains("安装成功"));
		Intent installer = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		// The APK handed to the system installer is the copy extracted into the temporary folder
		// under APK_NAME.
		assertEquals(new File(Constant.getTmpDir(), InstallThread.APK_NAME).getPath(), installer.getData().getPath());
		// 600 * 1024 = 614400 bytes, the full size of the extracted OBB.
		assertEquals(600 * 1024, obb().length());
	}

	@Test
	public void sameVersionInstalledTicksDataOnlyAndNoneDoesNothing() throws Exception {
		((MyApplication) app).getInstalled().add(new Installed("星海远征", PKG, "1.2.0", 12, 0));
		// The Installed entry has the same version name 1.2.0 and code 12 as the archive, so the
		// screen reports the same version.
		ActInstall act = read(fetch("adreno"));
		assertTrue(TestSupport.texts(act).contains("已安装相同版本"));
		// With the same version installed, the APK box starts unticked.
		assertFalse(((CheckBox) act.findViewById(R.id.app_delet_checkBox)).isChecked());
		// With neither box ticked, OK must do nothing.
		tick(act, false, false);
		TestSupport.settle(300);
		// After 300 ms the button is still enabled and no OBB has been written.
		assertTrue(act.findViewById(R.id.ok_button).isEnabled() && !obb().exists());
		assertTrue(install(act, false, true).contains("安装成功"));
		assertTrue(obb().exists());
		// A data-only install writes the OBB but starts no system installer.
		assertNull(shadowOf(act).getNextStartedActivity());
	}

	@Test
	public void rootSettingInstallsByCommandAndShowsItsFailure() throws Exception {
		// no `pm` here, so the command fails without touching the machine
		Info.putObject(app, Info.KEY_OPEN_ROOT, true);
		// Both installs below use the one fetched file, each through its own ActInstall.
		String path = fetch("mali");
		List<String> apkOnly = install(read(path), true, false);
		List<String> both = install(read(path), true, true);
		// The list of texts is the failure message, so a mismatch shows what the screen said.
		assertTrue(apkOnly.toString(), apkOnly.contains("安装失败") && both.contains("安装失败"));
		// In root mode, even the APK path must not fall back to starting the system installer.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/** Issue 26: with no system installer to take the APK, installing all says 安装失败 as the APK alone does. */
	@Test
	public void noSystemInstallerSaysInstallFailed() throws Exception {
		ActInstall act = read(fetch("adreno"));
		// With checkActivities on, Robolectric throws ActivityNotFoundException when no activity
		// resolves an intent, so handing the APK on fails.
		shadowOf(app).checkActivities(true);
		assertTrue(install(act, true, true).contains("安装失败"));
	}

	@Test
	public void noSpaceSaysSo() throws Exception {
		ActInstall act = read(fetch("adreno"));
		// Any write to /dev/full fails with "no space left on device", so extracting the APK
		// through this link hits a full disk.
		Files.createSymbolicLink(Paths.get(Constant.getTmpDir(), InstallThread.APK_NAME), Paths.get("/dev/full"));
		assertTrue(install(act, true, false).contains("存储空间不足"));
	}

	@Test
	public void refusesWhatItCannotOpen() throws Exception {
		// A missing file is refused with a toast.
		open(FileUtils.sdCardPath() + "/none.zpk", false, null);
		assertEquals("文件不存在或打开错误！", ShadowToast.getTextOfLatestToast());
		// A file that is not .zpk or .apk closes the screen at once.
		assertTrue(open(FileUtils.sdCardPath() + "/a.txt", false, null).isFinishing());
		assertEquals("非法文件，无法安装", ShadowToast.getTextOfLatestToast());
		String path = fetch("powervr");
		byte[] zpk = Files.readAllBytes(Paths.get(path));
		// Cutting the file to half its length keeps the name valid but makes the archive
		// unreadable.
		Files.write(Paths.get(path), Arrays.copyOf(zpk, zpk.length / 2));
		ActInstall act = open(path, false, null);
		assertTrue(TestSupport.waitFor(() -> TestSupport.texts(act).contains("安装包解析失败")));
	}

	@Test
	public void apkGoesToSystemInstallerAndIsOpenLaunches() {
		// A plain .apk is not shown at all: the screen closes and passes the file to the system
		// installer.
		ActInstall act = open("/sdcard/solnevio/a.apk", false, null);
		assertTrue(act.isFinishing());
		assertEquals("application/vnd.android.package-archive", shadowOf(app).getNextStartedActivity().getType());
		// isOpen with a package name launches that app instead of installing.
		assertTrue(open(null, true, app.getPackageName()).isFinishing());
		assertEquals(Intent.ACTION_MAIN, shadowOf(app).getNextStartedActivity().getAction());
	}

	@Test
	public void canceledReadEndsInErrorNotNullApp() throws Exception {
		String path = fetch("adreno");
		List<Integer> what = new ArrayList<>();
		// This handler records only the what codes, in arrival order.
		InstallThread t = new InstallThread(read(path), new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				what.add(msg.what);
			}
		});
		// The thread is interrupted before its read starts, so the read is cancelled at once.
		t.interrupt();
		t.startInit(path);
		t.join(5000);
		// join only waits for the thread. The messages it posted still sit on the main looper
		// until settle runs them.
		TestSupport.settle(50);
		// A cancelled read must report PRE then ERROR and nothing else, never a result with no
		// app.
		assertEquals(Arrays.asList(InstallThread.MSG_WHAT_INIT_APK_PRE, InstallThread.MSG_WHAT_INIT_APK_ERROR), what);
	}

	/** Issue 26: 取消 while the APK alone is taken out starts no system installer on the truncated APK. */
	@Test
	public void cancelDuringApkStartsNoInstaller() throws Exception {
		String path = fetch("adreno");
		ActInstall act = read(path);
		InstallThread t = new InstallThread(act, new Handler(Looper.getMainLooper()));
		synchronized (t) { // holds the thread at unzipFile
			t.startInstall(path, InstallThread.INSTALL_APK);
			// This polls for up to 1000 × 5 ms = 5 s until the thread blocks on the monitor held
			// here. The interrupt then lands while the thread is stopped at that point.
			for (int i = 0; i < 1000 && t.getState() != Thread.State.BLOCKED; i++) {
				Thread.sleep(5);
			}
			// The interrupt is set while the monitor is still held, so the thread sees it as soon
			// as it can go on.
			t.interrupt();
		}
		t.join(5000);
		// Cancelled mid-extraction, the partial APK must not be handed to any installer.
		assertNull(shadowOf(act).getNextStartedActivity());
	}

	@Test
	public void cancelRemovesWhatWasWritten() throws Exception {
		String path = fetch("adreno");
		ActInstall act = read(path);
		File dat = new File(Constant.getTmpDir(), InstallThread.DAT_NAME);
		// The file is deleted first, so the wait below can only end on this run's file.
		dat.delete();
		InstallThread t = new InstallThread(act, new Handler(Looper.getMainLooper()));
		synchronized (t) { // holds the thread in getZipSize, after it wrote solnevio.dat
			t.startInstall(path, InstallThread.INSTALL_ALL);
			// The loop waits for both conditions: blocked at the monitor, and after DAT_NAME has
			// been written.
			for (int i = 0; i < 1000 && (t.getState() != Thread.State.BLOCKED || !dat.exists()); i++) {
				Thread.sleep(5);
			}
			t.interrupt(); // what 取消 does to a running install
		}
		t.join(5000);
		// Cancelling must remove everything written to the temporary folder, including DAT_NAME.
		assertEquals(0, new File(Constant.getTmpDir()).list().length);
		assertFalse(obb().exists());
		// After a cancelled install, 取消 still closes the screen.
		act.findViewById(R.id.cancel_button).performClick();
		assertTrue(act.isFinishing());
	}
}
