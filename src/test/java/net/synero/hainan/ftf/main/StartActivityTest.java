/*
 * Robolectric tests of the splash timer and the alarm. A pause starts AlarmService unless a Back
 * press, a close-system-dialogs broadcast or the splash's own move to MainActivity came first, and
 * a resume enables the alarm again. setUp builds a set-up StartActivity for each test.
 */
package net.synero.hainan.ftf.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import java.time.Duration;

import net.synero.hainan.ftf.service.AlarmService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
	private ActivityController<StartActivity> controller;
	private ShadowApplication app;

	@Before
	public void setUp() {
		app = shadowOf(RuntimeEnvironment.getApplication());
		controller = Robolectric.buildActivity(StartActivity.class).setup();
	}

	/** Pauses and resumes the splash, and gives the service that the pause started, if any. */
	private Intent pauseAndResume() {
		// getNextStartedService removes the entry it returns, so each call sees only the service
		// started by its own pause.
		controller.pause();
		Intent started = app.getNextStartedService();
		controller.resume();
		return started;
	}

	@Test
	public void splashOpensMainAfterFourSeconds() {
		// After 3900 ms nothing has started; the next 100 ms reaches 4000 ms and MainActivity
		// starts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3900));
		assertNull(app.getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		StartActivity splash = controller.get();
		assertEquals(MainActivity.class.getName(),
				app.getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
		// The splash has already cleared alarmAllowed, so the pause while it closes starts no
		// service.
		controller.pause().stop().destroy();
		assertNull(app.getNextStartedService());
	}

	@Test
	public void onlyAPauseTheUserDidNotCauseStartsTheAlarm() {
		Intent alarm = pauseAndResume();
		assertEquals(AlarmService.class.getName(), alarm.getComponent().getClassName());
		// Robolectric only records a started service, so the service is built with that intent and
		// its start command run directly to produce the toast.
		Robolectric.buildService(AlarmService.class, alarm).create().startCommand(0, 1);
		assertNotNull(ShadowToast.getTextOfLatestToast());

		// After Back, the next pause starts no service.
		controller.get().onKeyDown(KeyEvent.KEYCODE_BACK,
				new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertNull(pauseAndResume());

		// The "homekey" broadcast reaches LifecycleWatcher's receiver, and idle delivers it on the
		// main looper before the pause.
		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(pauseAndResume());

		// the resume armed it again
		assertNotNull(pauseAndResume());
	}
}
