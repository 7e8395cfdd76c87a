/*
 * Runs a home-screen widget that cycles through slider images listed in a remote JSON feed.
 * onCreate calls init to build the RemoteViews, wire the arrow and change buttons to broadcasts,
 * and register TimeBroadcast; it then starts a repeating timer. onStartCommand fetches the feed
 * through doGetDatas. Every trigger (timer, button broadcast, loaded feed) becomes a message to
 * mHandler, which moves currentPage and starts ImageAsync to show that entry. init must have run
 * before any message, since the handler and the task use manager and updateViews.
 */
package com.solnevio.gamecenter.widget;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.widget.RemoteViews;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.solnevio.gamecenter.R;
import com.solnevio.gamecenter.item.WidgetData;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;

public class WidgetService extends Service {
	private AppWidgetManager manager;
	private RemoteViews updateViews;
	private ComponentName widget;
	/**
	 * Index into widgetDatas of the entry shown; reset to 0 on each refresh.
	 */
	private int currentPage = 0;
	private TimeBroadcast timeBroadcast;
	private static final String ACTION_NEXT = "com.solnevio.gamecenter.widget.ACTION_NEXT";
	private static final String ACTION_PREV = "com.solnevio.gamecenter.widget.ACTION_PREV";
	private static final String ACTION_REFRESH = "com.solnevio.gamecenter.widget.ACTION_REFRESH";
	private static final String Url = "http://www.slider-host.example/slider.html";
	private ArrayList<WidgetData> widgetDatas;
	// 0: timer tick, 2: next, 3: previous, 4: refresh, 5: data loaded
	private Handler mHandler = new Handler() {
		// Forward moves wrap: with 3 entries, page 2 goes to 0. Backward stops at 0 and then loads
		// nothing. What 1 is a message with no case, so it is ignored.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
			case 2:
				// With an empty list, (0 + 1) < 0 is false, so the page stays 0 and doGetImages
				// swallows the failed lookup.
				if ((currentPage + 1) < widgetDatas.size()) {
					currentPage++;
				} else {
					currentPage = 0;
				}
				doGetImages();
				break;
			case 3:
				if (currentPage > 0) {
					currentPage--;
					doGetImages();
				}
				break;
			case 4:
				// Shows the spinner and hides the change button until ImageAsync's onPostExecute
				// swaps them back.
				updateViews.setViewVisibility(R.id.loading_progressBar,
						View.VISIBLE);
				updateViews.setViewVisibility(R.id.change_button, View.GONE);
				manager.updateAppWidget(widget, updateViews);
				currentPage = 0;
				doGetDatas();
				break;
			case 5:
				doGetImages();
				break;
			}
		};
	};

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	/**
	 * Loads one entry's bitmap off the main thread, then pushes it to the widget; the bitmap is
	 * cached on the WidgetData so a later visit skips the download.
	 */
	public class ImageAsync extends AsyncTask<Void, Void, Bitmap> {

		private final WidgetData widgetData;

		public ImageAsync(WidgetData widgetData) {
			this.widgetData = widgetData;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			updateViews.setViewVisibility(R.id.loading_progressBar,
					View.GONE);
			updateViews.setViewVisibility(R.id.change_button, View.VISIBLE);
			if (result != null) {
				widgetData.setBitmap(result);
				updateViews.setImageViewBitmap(R.id.ads_imageView, result);
			}
			manager.updateAppWidget(widget, updateViews);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			Bitmap bitmap = null;
			if (widgetData.bitmap != null) {
				bitmap = widgetData.bitmap;
			} else {
				String url = widgetData.url;
				// Takes the text after the last slash, e.g. ".../31/x_hoho.jpg" gives
				// "x_hoho.jpg"; other suffixes are never fetched and yield null.
				String name = url.substring(url.lastIndexOf("/") + 1);
				if (name.endsWith(".png") || name.endsWith(".jpg")
						|| name.endsWith(".gif")) {
					try {
						HttpClient client = new DefaultHttpClient();
						HttpGet get = new HttpGet(url);
						HttpResponse response = client.execute(get);
						// A non-200 status or any exception leaves bitmap null.
						if (response.getStatusLine().getStatusCode() == 200) {
							HttpEntity entity = response.getEntity();
							bitmap = BitmapFactory
									.decodeStream(entity.getContent());
						}
						client.getConnectionManager().shutdown();

					} catch (Exception e) {
					}
				}
			}
			return bitmap;
		}
	}

	/**
	 * If the list is empty, get throws and the exception is swallowed, so no task runs and a
	 * visible spinner stays visible.
	 */
	protected void doGetImages() {
		try {
			WidgetData widgetData = widgetDatas.get(currentPage);
			ImageAsync imageAsync = new ImageAsync(widgetData);
			imageAsync.execute();
		} catch (Exception e) {
		}
	}

	/**
	 * The list is cleared only for a non-null response. A parse error partway keeps the entries
	 * already added. Message 5 follows only a successful response.
	 */
	protected void doGetDatas() {
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(Url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				if (response != null) {
					widgetDatas.clear();
					try {
						JSONArray jar = new JSONArray(response);
						for (int i = 0; i < jar.length(); i++) {
							// A missing gameId falls back to the default; a non-numeric one
							// throws, so it and all later entries are skipped.
							int id = Integer.parseInt(jar.getJSONObject(i).optString("gameId",
									"1275"));
							String url = jar.getJSONObject(i).optString(
									"imageUrl",
									"http://images.slider-host.example/game/slider/201305/31/1369984574789_hoho.jpg");
							WidgetData widgetData = new WidgetData(id, url);
							widgetDatas.add(widgetData);
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				mHandler.sendEmptyMessage(5);
			}
		});
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Created before init and the timer so handler messages never see a null list.
		widgetDatas = new ArrayList<WidgetData>();
		init();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				mHandler.sendEmptyMessage(0);
			}
		};
		// First tick after 1 s, then every 15 s; the timer thread only posts message 0, leaving
		// the view work to mHandler.
		timer.schedule(task, 1000, 15 * 1000);
	}

	private Timer timer = new Timer();

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			timer.cancel();
		} catch (Exception ex) {
		}
		// Removes the receiver that init registered.
		unregisterReceiver(timeBroadcast);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		updateViews.setViewVisibility(R.id.loading_progressBar, View.VISIBLE);
		updateViews.setViewVisibility(R.id.change_button, View.GONE);
		manager.updateAppWidget(widget, updateViews);
		doGetDatas();
		return START_STICKY;
	}

	private void init() {
		widget = new ComponentName(this, GameWidget.class);
		updateViews = new RemoteViews(getPackageName(),
				R.layout.widget_game_gallery);
		try {
			manager = AppWidgetManager.getInstance(this);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		manager.updateAppWidget(widget, updateViews);
		Intent nextIntent = new Intent(ACTION_NEXT);
		// All three PendingIntents use request code 0, but their actions differ, so
		// FLAG_CANCEL_CURRENT does not let one replace another.
		PendingIntent nextPIntent = PendingIntent.getBroadcast(this, 0,
				nextIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		updateViews.setOnClickPendingIntent(R.id.right_button, nextPIntent);
		Intent prevIntent = new Intent(ACTION_PREV);
		PendingIntent prevPIntent = PendingIntent.getBroadcast(this, 0,
				prevIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		updateViews.setOnClickPendingIntent(R.id.left_button, prevPIntent);
		Intent refreshIntent = new Intent(ACTION_REFRESH);
		PendingIntent refreshPIntent = PendingIntent.getBroadcast(this, 0,
				refreshIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		updateViews.setOnClickPendingIntent(R.id.change_button, refreshPIntent);
		timeBroadcast = new TimeBroadcast();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_TIME_TICK);
		filter.addAction(ACTION_NEXT);
		filter.addAction(ACTION_PREV);
		filter.addAction(ACTION_REFRESH);
		registerReceiver(timeBroadcast, filter);
	}

	/**
	 * True when at least one GameWidget instance is placed on a home screen.
	 */
	public boolean selfCheckWidgetExists() {
		AppWidgetManager awm = AppWidgetManager.getInstance(this);
		int[] ids = awm.getAppWidgetIds(new ComponentName(this,
				GameWidget.class));
		if (ids.length > 0) {
			return true;
		} else {
			return false;
		}
	}

	public class TimeBroadcast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Each action maps to one handler code; the time tick maps to 1, so page changes on a
			// timer come from the Timer's message 0.
			if (intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
				mHandler.sendEmptyMessage(1);
			}
			if (intent.getAction().equals(ACTION_NEXT)) {
				mHandler.sendEmptyMessage(2);
			}
			if (intent.getAction().equals(ACTION_PREV)) {
				mHandler.sendEmptyMessage(3);
			}
			if (intent.getAction().equals(ACTION_REFRESH)) {
				mHandler.sendEmptyMessage(4);
			}
		}
	}

	/**
	 * Writes the bitmap as JPEG at quality 80 under a fixed directory, creating only that one
	 * directory level; IOException propagates to the caller.
	 */
	public void saveFile(Bitmap bm, String fileName) throws IOException {
		File dirFile = new File("/sdcard/demouser/");
		if (!dirFile.exists()) {
			dirFile.mkdir();
		}
		File myCaptureFile = new File("/sdcard/demouser/" + fileName);
		BufferedOutputStream bos = new BufferedOutputStream(
				new FileOutputStream(myCaptureFile));
		bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
		bos.flush();
		bos.close();
	}

}
