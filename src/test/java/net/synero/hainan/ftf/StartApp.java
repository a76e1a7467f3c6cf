/*
 * Runs the whole launch in Robolectric and prints what each step shows. It marks external storage
 * as mounted, serves a temporary APK from an UpdateServer, and points UrlSet.UPDATE_CHECK_URL at
 * that server. It then opens the app's launcher activity and advances the main looper four
 * seconds. Next it builds the activity the splash started and prints that screen's texts, the page
 * its WebView loaded, and the first alert dialog. The server is stopped in finally, even when a
 * step throws.
 */
package net.synero.hainan.ftf;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import net.synero.hainan.ftf.util.UrlSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.synero.android.TestSupport;

import updateserver.UpdateServer;

/**
 * The start command (see the README): starts the app as Android does, in Robolectric, against the
 * update-server stand-in, and prints what a user sees. Not part of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	/** The texts that a screen shows. */
	private static String texts(View view) {
		// A TextView, which includes buttons, yields its text in brackets. Any other view yields
		// its children's texts depth-first, and a leaf that is neither yields "".
		if (view instanceof TextView) {
			return " [" + ((TextView) view).getText() + "]";
		}
		StringBuilder sb = new StringBuilder();
		// The instanceof test sits in the loop condition, so a view that is not a group runs no
		// iterations.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			sb.append(texts(((ViewGroup) view).getChildAt(i)));
		}
		return sb.toString();
	}

	/**
	 * The intent must name a component, since its class is loaded by name. It is passed along so
	 * the activity sees the extras, and setup drives create, start and resume before the screen is
	 * read.
	 */
	private static Activity show(Intent intent) throws ClassNotFoundException {
		Activity activity = Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
				.setup().get();
		System.out.println("== screen " + activity.getClass().getSimpleName() + ":"
				+ texts(activity.findViewById(android.R.id.content)));
		return activity;
	}

	@Test
	public void start() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The bytes are arbitrary content for the server to hand out, and deleteOnExit removes the
		// file when the JVM exits.
		File apk = File.createTempFile("ftf-", ".apk");
		apk.deleteOnExit();
		Files.write(apk.toPath(), "a newer build".getBytes());
		UpdateServer server = new UpdateServer(0, "2", "v1.1", "台风路径显示更清楚", apk);
		// Assigned before any activity starts, so the app's update check goes to this server.
		UrlSet.UPDATE_CHECK_URL = server.getCheckUrl();
		try {
			Application app = RuntimeEnvironment.getApplication();
			System.out.println("== application " + app.getClass().getName());
			Activity splash = show(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
			// Four seconds of main-looper time lets the splash's delayed message fire;
			// StartActivityTest shows it fires at 4000 ms.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
			System.out.println("== after 4 s the splash is finishing: " + splash.isFinishing());
			// getNextStartedActivity gives the intent the splash started, which show then builds.
			Activity main = show(shadowOf(app).getNextStartedActivity());
			WebView webView = (WebView) main.findViewById(R.id.main_webView);
			System.out.println("== page " + shadowOf(webView).getLastLoadedUrl());
			// The dialog is read only once idleUntil has been given the condition that an alert
			// dialog exists.
			TestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			System.out.println("== dialog " + shadowOf(dialog).getTitle() + ": "
					+ shadowOf(dialog).getMessage() + " [" + dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText()
					+ "] [" + dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText() + "]");
		} finally {
			server.stop();
		}
	}
}
