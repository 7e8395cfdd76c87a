/*
 * Runs the SDK login flow end to end from a minimal game activity and prints what each dialog
 * shows. GameActivity calls PJSDK.login in onCreate and keeps the user passed to onSuccess. run
 * waits for the login dialog and clicks quick register. It then keeps idling the main looper,
 * printing each newly shown dialog once and closing any that has the certificate close button,
 * until a user arrives or the attempts run out.
 */
package com.solnevio.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solnevio.gamecenter.R;
import com.solnevio.sdk.bean.UserBean;
import com.solnevio.sdk.listener.LoginListener;
import com.solnevio.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The SDK example (mvn -B test -Psdk-example): a game's Activity calls PJSDK.login, the player
 * quick-registers in the login dialog, and the game prints what its listener receives. The sign-in
 * stand-in answers (sdk.json: the real-name check is optional, so the player closes it).
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {

	/** A game: it calls the SDK's entry when it starts. */
	public static class GameActivity extends Activity {
		/**
		 * Set only by onSuccess; run polls it and fails if it is still null at the end.
		 */
		UserBean user;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// The call sits in onCreate, so setup() alone starts the configuration request.
			PJSDK.login(this, new LoginListener() {
				public void onSuccess(UserBean u) {
					user = u;
					System.out.println("game: onSuccess " + u);
				}

				public void onFailure() {
					System.out.println("game: onFailure");
				}

				public void onCancel() {
					System.out.println("game: onCancel");
				}
			});
		}
	}

	@Test
	public void run() throws Exception {
		StandInServer.start();
		GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
		// Up to 400 passes of 25 ms each, about 10 s, waiting for the first dialog.
		for (int i = 0; i < 400 && ShadowDialog.getLatestDialog() == null; i++) { // the configuration request
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		Dialog login = ShadowDialog.getLatestDialog();
		print("login dialog", login);
		login.findViewById(R.id.pj_main_login_quick_register).performClick();
		// Index into the shown-dialog list; dialogs below it have already been printed and
		// handled.
		int printed = ShadowDialog.getShownDialogs().size();
		for (int i = 0; i < 400 && game.user == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
			// Handles each dialog shown since the last pass exactly once, in the order they were
			// shown.
			for (; printed < ShadowDialog.getShownDialogs().size(); printed++) {
				Dialog d = ShadowDialog.getShownDialogs().get(printed);
				print(d.getClass().getSimpleName(), d);
				// Only the certification dialog has this close view; clicking it skips the
				// optional check so login can finish.
				View close = d.findViewById(R.id.pj_dialog_certificate_close);
				if (close != null) {
					close.performClick();
				}
			}
		}
		print("game screen", game.getWindow().getDecorView());
		if (game.user == null) {
			throw new AssertionError("the listener got no user");
		}
	}

	private static void print(String title, Dialog d) {
		print(title, d.getWindow().getDecorView());
	}

	private static void print(String title, View root) {
		StringBuilder sb = new StringBuilder();
		texts(root, sb);
		System.out.println(title + ":" + sb);
	}

	/**
	 * An invisible view hides its whole subtree. Each non-empty text is appended in brackets.
	 */
	private static void texts(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(" [").append(((TextView) v).getText()).append(']');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}
}
