/*
 * Stands in for the download library's download service (com.yyxu.download.services), which no
 * registry serves. Started with action com.solnevio.gamecenter.services.IDownloadService and the
 * extras "type", "url" and "id"; types: 2 start the service, 6 add a download, 3 pause it,
 * 5 continue it, 4 delete it, 7 stop all and end. It downloads over HTTP, at most three at a time,
 * into the StorageUtils folder for the URL's extension, through the temp file "<name>.download"
 * (continued with a Range request), renamed to <name> when complete. Each change is broadcast as
 * com.solnevio.gamecenter.BROADCAST_ACTION_DOWNLOAD with "type", "url" and "id": -1 started,
 * 0 progress (process_downed_size, process_total_size, process_progress in percent and
 * process_speed, all strings), 1 finished (with "file", the saved path), 3 paused, 4 deleted,
 * 5 waiting, 6 added, 9 failed (kept as paused), 10 removed (a delete for a download the service
 * does not hold).
 */
package com.yyxu.download.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;

import com.yyxu.download.utils.NetworkUtils;
import com.yyxu.download.utils.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class DownloadService extends Service {
	public static final String ACTION_BROADCAST = "com.solnevio.gamecenter.BROADCAST_ACTION_DOWNLOAD";

	private static final int REQ_PAUSE = 3;
	private static final int REQ_DELETE = 4;
	private static final int REQ_CONTINUE = 5;
	private static final int REQ_ADD = 6;
	private static final int REQ_STOP = 7;

	private static final int STARTED = -1;
	private static final int PROGRESS = 0;
	private static final int FINISHED = 1;
	private static final int PAUSED = 3;
	private static final int DELETED = 4;
	private static final int WAITING = 5;
	private static final int ADDED = 6;
	private static final int FAILED = 9;
	private static final int REMOVED = 10;

	private static final int MAX_RUNNING = 3;
	private static final long PROGRESS_INTERVAL = 500;
	private static final long SPEED_WINDOW = 1000;

	private static final int STATE_WAITING = 0;
	private static final int STATE_RUNNING = 1;
	private static final int STATE_PAUSED = 2;

	/** Downloads by URL, in the order they were added; touched on the main thread only. */
	private final Map<String, Task> mTasks = new LinkedHashMap<String, Task>();
	private Handler mMain;

	private final class Task implements Runnable {
		final String url;
		int id;
		int state = STATE_WAITING;
		volatile boolean cancelled;
		Thread thread;
		/** The run that was paused before this one; it must end before this one writes. */
		Thread previous;

		Task(String url, int id) {
			this.url = url;
			this.id = id;
		}

		@Override
		public void run() {
			final File file = targetFile(url);
			File temp = new File(file.getPath() + ".download");
			HttpURLConnection conn = null;
			try {
				if (previous != null) {
					previous.join();
				}
				long done = temp.exists() ? temp.length() : 0;
				conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(30000);
				if (done > 0) {
					conn.setRequestProperty("Range", "bytes=" + done + "-");
				}
				int code = conn.getResponseCode();
				if (code == HttpURLConnection.HTTP_OK) {
					done = 0;
				} else if (code != HttpURLConnection.HTTP_PARTIAL) {
					throw new IOException("HTTP " + code + " for " + url);
				}
				long length = -1;
				try {
					length = Long.parseLong(conn.getHeaderField("Content-Length"));
				} catch (Exception e) {
				}
				long total = length >= 0 ? done + length : -1;

				InputStream in = conn.getInputStream();
				OutputStream out = new FileOutputStream(temp, done > 0);
				try {
					byte[] buffer = new byte[8192];
					long lastTime = SystemClock.elapsedRealtime();
					long speedTime = lastTime;
					long speedDone = done;
					long speed = 0;
					int lastPercent = -1;
					int n;
					while (!cancelled && (n = in.read(buffer)) != -1) {
						out.write(buffer, 0, n);
						done += n;
						long now = SystemClock.elapsedRealtime();
						if (now - speedTime >= SPEED_WINDOW) {
							speed = (done - speedDone) * 1000 / (now - speedTime);
							speedTime = now;
							speedDone = done;
						}
						// each new percent is reported; with no known size, every interval
						int percent = total > 0 ? (int) (done * 100 / total) : -1;
						if (total > 0 ? percent != lastPercent : now - lastTime >= PROGRESS_INTERVAL) {
							progress(this, done, total, speed);
							lastPercent = percent;
							lastTime = now;
						}
					}
				} finally {
					out.close();
					in.close();
				}
				if (cancelled) {
					return;
				}
				progress(this, done, total < 0 ? done : total, 0);
				if (file.exists()) {
					file.delete();
				}
				if (!temp.renameTo(file)) {
					throw new IOException("cannot rename " + temp);
				}
				mMain.post(new Runnable() {
					@Override
					public void run() {
						finished(Task.this, file);
					}
				});
			} catch (Exception e) {
				mMain.post(new Runnable() {
					@Override
					public void run() {
						failed(Task.this);
					}
				});
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
	}

	/** Where a URL is saved: by its extension, in the matching StorageUtils folder. */
	private static File targetFile(String url) {
		String dir;
		String lower = url.toLowerCase(Locale.US);
		if (lower.endsWith(".apk")) {
			dir = StorageUtils.getApkDownloadDir();
		} else if (lower.endsWith(".zpk")) {
			dir = StorageUtils.getZpkDownloadDir();
		} else {
			dir = StorageUtils.getOtherDownloadDir();
		}
		return new File(dir, NetworkUtils.getFileNameFromUrl(url));
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mMain = new Handler(Looper.getMainLooper());
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent == null) {
			return START_NOT_STICKY;
		}
		String url = intent.getStringExtra("url");
		int id = intent.getIntExtra("id", -1);
		int type = intent.getIntExtra("type", -1);
		if (type == REQ_STOP) {
			pauseAll();
			stopSelf();
		} else if (url != null) {
			// type 2 only starts the service; downloads come with later requests
			switch (type) {
			case REQ_ADD:
				add(url, id);
				break;
			case REQ_PAUSE:
				pause(url, id);
				break;
			case REQ_CONTINUE:
				resume(url, id);
				break;
			case REQ_DELETE:
				delete(url, id);
				break;
			default:
				break;
			}
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		for (Task task : mTasks.values()) {
			task.cancelled = true;
		}
		super.onDestroy();
	}

	private void add(String url, int id) {
		Task task = mTasks.get(url);
		if (task != null) {
			task.id = id;
			if (task.state == STATE_PAUSED) {
				resume(url, id);
			}
			return;
		}
		task = new Task(url, id);
		mTasks.put(url, task);
		broadcast(ADDED, task);
		schedule();
	}

	private void resume(String url, int id) {
		Task task = mTasks.get(url);
		if (task == null) {
			// a download kept from before the service started: its temp file is continued
			task = new Task(url, id);
			mTasks.put(url, task);
		} else if (task.state != STATE_PAUSED) {
			return;
		}
		task.id = id;
		task.state = STATE_WAITING;
		broadcast(WAITING, task);
		schedule();
	}

	private void pause(String url, int id) {
		Task task = mTasks.get(url);
		if (task == null) {
			task = new Task(url, id);
			mTasks.put(url, task);
		}
		task.cancelled = true;
		task.state = STATE_PAUSED;
		broadcast(PAUSED, task);
		schedule();
	}

	private void pauseAll() {
		for (Task task : mTasks.values()) {
			if (task.state != STATE_PAUSED) {
				task.cancelled = true;
				task.state = STATE_PAUSED;
				broadcast(PAUSED, task);
			}
		}
	}

	private void delete(String url, int id) {
		Task task = mTasks.remove(url);
		if (task == null) {
			broadcast(REMOVED, new Task(url, id));
			return;
		}
		task.cancelled = true;
		new File(targetFile(url).getPath() + ".download").delete();
		broadcast(DELETED, task);
		schedule();
	}

	/** Starts waiting downloads, oldest first, while fewer than MAX_RUNNING run. */
	private void schedule() {
		int running = 0;
		for (Task task : mTasks.values()) {
			if (task.state == STATE_RUNNING) {
				running++;
			}
		}
		for (Task task : new ArrayList<Task>(mTasks.values())) {
			if (running >= MAX_RUNNING) {
				break;
			}
			if (task.state == STATE_WAITING) {
				running++;
				Task fresh = new Task(task.url, task.id);
				fresh.state = STATE_RUNNING;
				fresh.previous = task.thread;
				fresh.thread = new Thread(fresh, "download " + task.id);
				mTasks.put(task.url, fresh);
				broadcast(STARTED, fresh);
				fresh.thread.start();
			}
		}
	}

	private void progress(final Task task, final long done, final long total, final long speed) {
		mMain.post(new Runnable() {
			@Override
			public void run() {
				if (task.cancelled || mTasks.get(task.url) != task) {
					return;
				}
				Intent intent = intent(PROGRESS, task);
				intent.putExtra("process_downed_size", String.valueOf(done));
				intent.putExtra("process_total_size", String.valueOf(total < 0 ? done : total));
				intent.putExtra("process_progress", String.valueOf(total > 0 ? done * 100 / total : 0));
				intent.putExtra("process_speed", readableSpeed(speed));
				sendBroadcast(intent);
			}
		});
	}

	private void finished(Task task, File file) {
		if (task.cancelled || mTasks.get(task.url) != task) {
			return;
		}
		mTasks.remove(task.url);
		Intent intent = intent(FINISHED, task);
		intent.putExtra("file", file.getAbsolutePath());
		sendBroadcast(intent);
		schedule();
	}

	private void failed(Task task) {
		if (task.cancelled || mTasks.get(task.url) != task) {
			return;
		}
		task.state = STATE_PAUSED;
		broadcast(FAILED, task);
		schedule();
	}

	private static String readableSpeed(long bytesPerSecond) {
		if (bytesPerSecond < 1024) {
			return bytesPerSecond + "B/s";
		}
		if (bytesPerSecond < 1024 * 1024) {
			return String.format(Locale.US, "%.1fKB/s", bytesPerSecond / 1024f);
		}
		return String.format(Locale.US, "%.1fMB/s", bytesPerSecond / (1024f * 1024f));
	}

	private Intent intent(int type, Task task) {
		Intent intent = new Intent(ACTION_BROADCAST);
		intent.putExtra("type", type);
		intent.putExtra("url", task.url);
		intent.putExtra("id", task.id);
		return intent;
	}

	private void broadcast(int type, Task task) {
		sendBroadcast(intent(type, task));
	}
}
