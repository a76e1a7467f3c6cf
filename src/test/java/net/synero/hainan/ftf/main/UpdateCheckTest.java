/*
 * Drives the app's update check end to end under Robolectric, against local HTTP servers that the
 * static UrlSet.UPDATE_CHECK_URL is pointed at before anything reads it. offer writes the APK
 * bytes to the cache directory and starts UpdateServer with a chosen version code. Each test then
 * either builds MainActivity, whose setup starts the check, or runs UpdateHelper directly through
 * check. It then waits with TestSupport.idleUntil for a dialog, a started activity or a listener
 * call. setUp mounts external storage before every test, and tearDown stops whatever server offer
 * started.
 */
package net.synero.hainan.ftf.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.synero.hainan.ftf.util.UrlSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.synero.android.TestSupport;
import org.synero.android.updateapp2.UpdateHelper;

import updateserver.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
	/**
	 * These exact bytes are served as the download, and the install test compares the saved file
	 * against them byte for byte.
	 */
	private final byte[] apk = "new version".getBytes();
	/**
	 * Only offer sets this field; tests that start a TestSupport.Server stop it themselves.
	 */
	private UpdateServer server;

	@Before
	public void setUp() {
		// A mounted state lets the download path run; the no-storage test overrides it with
		// MEDIA_REMOVED before offering.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void tearDown() {
		// Tests that never call offer leave this null.
		if (server != null) {
			server.stop();
		}
	}

	/** Offers versionCode from the stand-in update server, and points the app at it. */
	private void offer(String versionCode) throws Exception {
		// The file name becomes the last segment of UPDATEURL, and the install test expects the
		// download saved under that same name.
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "ftf-2.apk");
		Files.write(file.toPath(), apk);
		// Port 0 lets the OS pick a free port, so tests don't clash over a fixed one.
		server = new UpdateServer(0, versionCode, "v1.1", "台风路径更清楚", file);
		// This must happen before MainActivity is built, because the activity's launch check reads
		// the URL.
		UrlSet.UPDATE_CHECK_URL = server.getCheckUrl();
	}

	private static AlertDialog dialogShown() throws InterruptedException {
		// The check runs off the main thread and posts its dialog back, so the main looper has to
		// be idled until the dialog appears.
		TestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Runs UpdateHelper's silent check as MainActivity does, and gives what its listener heard. */
	private List<Object> check(MainActivity activity) throws InterruptedException {
		// Events are recorded in order: "afterCheck" as a string and a version code as an Integer,
		// so one list can be compared with List.of.
		final List<Object> heard = new ArrayList<Object>();
		UpdateHelper helper = new UpdateHelper(activity);
		helper.setUpdateUrl(UrlSet.UPDATE_CHECK_URL);
		helper.setCheckListener(new UpdateHelper.CheckAfterListener() {
			public void afterCheck(Object result) {
				heard.add("afterCheck");
			}

			public void updateVersionCode(int newVersionCode) {
				heard.add(newVersionCode);
			}
		});
		helper.autoSilentUpdate();
		// This returns on the first event heard and does not wait for any that follow.
		TestSupport.idleUntil(() -> !heard.isEmpty());
		return heard;
	}

	/** A MainActivity whose own check has already run today. */
	private MainActivity checkedToday() {
		// Recording now as the last auto-update time makes the activity's own launch skip its
		// request, so only the check under test reaches the server.
		UpdateHelper.setLastAutoUpdateTime(RuntimeEnvironment.getApplication(), new Date());
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void newerVersionIsDownloadedAndInstalled() throws Exception {
		// "2" is above the installed code, which the manual-update test shows is current at "1".
		offer("2");
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		AlertDialog dialog = dialogShown();
		assertEquals("更新说明", shadowOf(dialog).getTitle().toString());
		assertEquals("检测到有新的版本，系统将升级至v1.1版，此次的更新内容有：台风路径更清楚",
				shadowOf(dialog).getMessage().toString());

		// The positive button starts the download, and the install intent is only started once the
		// file is saved.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent install = shadowOf(activity).getNextStartedActivity();
		// The save folder is named after the app package, and the file name comes from UPDATEURL.
		File saved = new File(Environment.getExternalStorageDirectory(),
				"SyneRo/Update/net.synero.hainan.ftf/ftf-2.apk");
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("file://" + saved.getPath(), install.getDataString());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue((install.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
	}

	@Test
	public void sameVersionShowsNothingAndIsNotCheckedAgainToday() throws Exception {
		// VERSIONCODE "1" equals the installed version, so no dialog is expected.
		TestSupport.Server same = new TestSupport.Server(200,
				"{\"STATU\":\"success\",\"RESULT\":{\"VERSIONCODE\":\"1\"}}");
		UrlSet.UPDATE_CHECK_URL = same.url("/update");
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// checkBetweenDays falls to 0 once the check has stored today's time, which marks the
		// first launch's check as done.
		TestSupport.idleUntil(() -> UpdateHelper.checkBetweenDays(activity) == 0);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		Robolectric.buildActivity(MainActivity.class).setup();
		// The pause gives a second launch time to send a request if it were going to; a count of 1
		// shows that the same-day launch skipped it.
		Thread.sleep(300);
		assertEquals(1, same.requests.size());
		same.stop();
	}

	@Test
	public void newerVersionIsHeardByTheListener() throws Exception {
		offer("3");
		assertEquals(List.of(3), check(checkedToday()));
	}

	@Test
	public void withoutExternalStorageTheDialogSaysSo() throws Exception {
		// With storage removed, the dialog carries a message instead of offering the download.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		offer("2");
		Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals("您的手机无SD卡，无法更新升级。", shadowOf(dialogShown()).getMessage().toString());
	}

	@Test
	public void failingOrOddServerShowsNothing() throws Exception {
		// Built after today is marked, so launching this activity sends no request to any of the
		// servers below.
		MainActivity activity = checkedToday();
		TestSupport.Server failing = new TestSupport.Server(500, "{\"STATU\":\"success\"}");
		TestSupport.Server odd = new TestSupport.Server(200, "<html>busy</html>");
		TestSupport.Server noResult = new TestSupport.Server(200, "{\"STATU\":\"success\"}");
		// The three cases are a 500 status, a body that is not JSON, and JSON without RESULT.
		for (TestSupport.Server s : List.of(failing, odd, noResult)) {
			UrlSet.UPDATE_CHECK_URL = s.url("/update");
			// Clearing the APPNAME preferences removes the stored check time, so each case starts
			// out as never checked.
			activity.getSharedPreferences(UpdateHelper.APPNAME, 0).edit().clear().commit();
			assertEquals(List.of("afterCheck"), check(activity));
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
			// A day count of at least 1 shows that a failed check does not record today as
			// checked.
			assertTrue(UpdateHelper.checkBetweenDays(activity) >= 1);
			s.stop();
		}
	}

	@Test
	public void manualUpdateSaysTheVersionIsCurrent() throws Exception {
		// Offering the installed code makes the manual check answer with a notice rather than an
		// update dialog.
		offer("1");
		UpdateHelper helper = new UpdateHelper(checkedToday());
		helper.setUpdateUrl(UrlSet.UPDATE_CHECK_URL);
		helper.manualUpdate();
		// The wait matches the notice title, not just any dialog that appears.
		TestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "提示".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		assertEquals("当前系统版本号为1.0.1,已经是最新版本",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
