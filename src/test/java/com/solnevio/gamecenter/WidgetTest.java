package com.solnevio.gamecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;

import com.solnevio.gamecenter.widget.GameWidget;
import com.solnevio.gamecenter.widget.WidgetService;
import com.solnevio.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** Job 23: the home-screen widget, driven as the launcher and the system would. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetTest.WidgetHost.class)
public class WidgetTest {
	/** The system's part: an update sent to a provider reaches each widget id bound to it. */
	@Implements(AppWidgetManager.class)
	public static class WidgetHost extends ShadowAppWidgetManager {
		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			updateAppWidget(getAppWidgetIds(provider), views);
		}
	}

	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
	private ServiceController<WidgetService> service;

	@Before
	public void setUp() {
		TestSupport.server();
	}

	@After
	public void stopTimer() {
		service.destroy();
	}

	/** Job 23: placed and updated, the widget loads the slider; next, previous, refresh and the timer move it. */
	@Test
	public void sliderMovesRefreshesAndAdvances() {
		start();
		// The timer's first tick (1 s after create) finds nothing loaded; the next comes 15 s later.
		TestSupport.settle(1500);
		service.startCommand(0, 1);
		Bitmap first = awaitNew(null);
		assertEquals(View.VISIBLE, host(R.id.change_button).getVisibility());

		host(R.id.right_button).performClick();
		Bitmap second = awaitNew(first);
		host(R.id.left_button).performClick();
		assertSame(first, awaitNew(second));
		host(R.id.left_button).performClick();
		TestSupport.settle(300);
		assertSame(first, shown());
		Bitmap shown = first;
		for (int i = 0; i < 3; i++) {
			host(R.id.right_button).performClick();
			shown = awaitNew(shown);
		}
		host(R.id.right_button).performClick();
		assertSame(first, awaitNew(shown));

		host(R.id.change_button).performClick();
		Bitmap reloaded = awaitNew(first);
		// The timer's tick 15 s after its first shows the next picture.
		assertTrue(TestSupport.waitFor(() -> shown() != reloaded) || TestSupport.waitFor(() -> shown() != reloaded));
	}

	/** A failed slider fetch keeps the loading state; the launcher's next update loads it. */
	@Test
	public void failedFetchWaitsForNextUpdate() {
		start();
		StandInServer.failNext("/slider.html");
		service.startCommand(0, 1);
		TestSupport.settle(1500);
		assertEquals(View.VISIBLE, host(R.id.loading_progressBar).getVisibility());
		assertNull(shown());
		service.startCommand(0, 2);
		awaitNew(null);
	}

	/** Binds widget id 7 to GameWidget, sends it the launcher's update and creates the service it starts. */
	private void start() {
		ComponentName provider = new ComponentName(app, GameWidget.class);
		widgets.bindAppWidgetId(7, provider);
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(provider)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { 7 }));
		TestSupport.settle(10);
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(WidgetService.class.getName(), started.getComponent().getClassName());
		service = Robolectric.buildService(WidgetService.class, started).create();
	}

	private View host(int id) {
		return widgets.getViewFor(7).findViewById(id);
	}

	private Bitmap shown() {
		ImageView image = (ImageView) host(R.id.ads_imageView);
		return image.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) image.getDrawable()).getBitmap() : null;
	}

	/** Waits until a picture other than old shows and loading has ended; returns it. */
	private Bitmap awaitNew(Bitmap old) {
		assertTrue(TestSupport.waitFor(() -> shown() != null && shown() != old && host(R.id.loading_progressBar).getVisibility() == View.GONE));
		return shown();
	}
}
