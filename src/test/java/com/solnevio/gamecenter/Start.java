/*
 * Walks the app from its launcher activity through every activity it starts, printing each
 * screen's visible texts and saving a PNG of it. run resolves the launcher and builds it through
 * build, which also settles and captures the screen. The loop then waits until the current
 * activity starts another activity, or until its help pager is visible and has an adapter. A help
 * pager is paged through and its last child clicked. A screen that starts nothing is captured as
 * home, along with its side menu if it has one, and ends the run. The shot field numbers the files
 * across both runs.
 */
package com.solnevio.gamecenter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (mvn -B test -Pstart): starts the stand-in server, launches the manifest's MAIN/LAUNCHER
 * activity, follows the screens it starts, prints each screen's texts and writes a PNG of it under
 * target/screens/. A first run goes through the help pages, a later run straight home.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	/**
	 * Counts captures across both runs and prefixes the file names, so the files sort in capture
	 * order: 01, 02, and so on.
	 */
	private int shot;

	@Test
	public void start() throws Exception {
		// One server serves both runs.
		TestSupport.server();
		System.out.println("=== first run");
		run();
		System.out.println("=== later run");
		// The second run uses the same application and its preferences, so it follows whatever
		// state the first run left behind.
		run();
	}

	private void run() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0);
		// The first resolved activity is set as an explicit class, because build reads the class
		// name from the component.
		launch.setClassName(RuntimeEnvironment.getApplication(), found.get(0).activityInfo.name);
		Activity activity = build(launch);
		while (activity != null) {
			Activity current = activity;
			// The pager is looked up only on screens that have a splash view; on every other
			// screen help stays null.
			ViewPager help = current.findViewById(R.id.splash) == null ? null : current.findViewById(R.id.main_container);
			// The result of waitFor is ignored; the branches below check the same conditions
			// again.
			TestSupport.waitFor(() -> shadowOf(current).peekNextStartedActivity() != null
					|| (help != null && help.getVisibility() == View.VISIBLE && help.getAdapter() != null));
			if (shadowOf(current).peekNextStartedActivity() == null && help != null && help.getAdapter() != null) {
				// Each page is set without smooth scrolling and then settled briefly before its
				// capture.
				for (int page = 0; page < help.getAdapter().getCount(); page++) {
					help.setCurrentItem(page, false);
					TestSupport.settle(300);
					show(current, "help page " + (page + 1));
				}
				// Clicks every clickable view under the pager's last child. Any activity this
				// starts is picked up below as the next screen.
				clickAll(help.getChildAt(help.getChildCount() - 1));
			} else if (shadowOf(current).peekNextStartedActivity() == null) {
				TestSupport.settle(3000);
				show(current, "home");
				if (current instanceof com.slidingmenu.lib.app.SlidingFragmentActivity) {
					((com.slidingmenu.lib.app.SlidingFragmentActivity) current).toggle();
					TestSupport.settle(500);
					show(current, "side menu");
				}
				// Finishing and returning ends this run.
				current.finish();
				return;
			}
			Intent next = shadowOf(current).getNextStartedActivity();
			// An intent with no component cannot be built by class name, so it also ends the loop.
			activity = next == null || next.getComponent() == null ? null : build(next);
		}
	}

	private Activity build(Intent intent) throws Exception {
		// asSubclass throws if the named class is not an Activity.
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		// The 1.5 s settle lets the screen's first answers and timers land before the capture.
		TestSupport.settle(1500);
		show(activity, type.getSimpleName());
		return activity;
	}

	/**
	 * Depth-first: each clickable parent is clicked before its children, and a null view ends that
	 * branch.
	 */
	private void clickAll(View view) {
		if (view == null) {
			return;
		}
		if (view.isClickable()) {
			view.performClick();
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				clickAll(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	private void show(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		List<String> shown = new ArrayList<>();
		for (TextView text : TestSupport.views(root, TextView.class)) {
			// Keeps only texts actually on screen: shown, non-empty, and with a visible rectangle.
			if (text.isShown() && text.getText().length() > 0 && text.getGlobalVisibleRect(new Rect())) {
				shown.add(text.getText().toString().trim());
			}
		}
		System.out.println("--- screen " + name + ": " + shown);
		// The screens.dir system property overrides the default output folder.
		File dir = new File(System.getProperty("screens.dir", "target/screens"));
		dir.mkdirs();
		// createBitmap rejects a zero width or height, so a decor view that has not been laid out
		// yet gets a 1x1 bitmap.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// Spaces become hyphens, so the third capture, named help page 1, is written as
		// 03-help-page-1.png.
		try (FileOutputStream out = new FileOutputStream(new File(dir, String.format("%02d-%s.png", ++shot, name.replace(' ', '-'))))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
