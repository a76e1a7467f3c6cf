/*
 * Robolectric tests of MainActivity. Each test builds a fresh activity after pointing the update
 * check at a local TestSupport.Server that replies with version code 1, and tearDown stops that
 * server. The tests check the start page, that menu items load pages and close their popup, the
 * first Back press, and that the page gets a location only through a dialog answer.
 */
package net.synero.hainan.ftf.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.PopupWindow;

import net.synero.hainan.ftf.R;
import net.synero.hainan.ftf.util.UrlSet;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.synero.android.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private TestSupport.Server server;
	private MainActivity activity;

	@Before
	public void setUp() throws Exception {
		// the daily update check finds no update
		server = new TestSupport.Server(200, "{\"STATU\":\"success\",\"RESULT\":{\"VERSIONCODE\":\"1\"}}");
		// Set before the activity is built, because setup already runs the update check.
		UrlSet.UPDATE_CHECK_URL = server.url("/update");
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private String loadedUrl() {
		WebView webView = activity.findViewById(R.id.main_webView);
		return shadowOf(webView).getLastLoadedUrl();
	}

	/** Opens the menu of a button and clicks one of its items. */
	private PopupWindow choose(int button, int item) {
		// If a click shows no new popup, the latest popup is an earlier, closed one or null, and
		// the isShowing check fails. The popup is returned so the caller can check that the item
		// click closed it.
		activity.findViewById(button).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(item).performClick();
		return popup;
	}

	@Test
	public void homePageIsLoaded() {
		assertEquals(UrlSet.URL_XQZS, loadedUrl());
	}

	@Test
	public void menuItemsLoadTheirPagesAndClose() {
		// One item from each of the three menu buttons, each checked for its page and for the
		// popup closing.
		PopupWindow popup = choose(R.id.main_btn_tqyb, R.id.pop_tqyb_lyqx);
		assertEquals(UrlSet.URL_LYQX, loadedUrl());
		assertFalse(popup.isShowing());
		popup = choose(R.id.main_btn_ssxx, R.id.pop_ssxx_tflj);
		assertEquals(UrlSet.URL_TFLJ, loadedUrl());
		assertFalse(popup.isShowing());
		popup = choose(R.id.main_btn_fwzx, R.id.pop_fwzx_fwrx);
		assertEquals(UrlSet.URL_FWZX, loadedUrl());
		assertFalse(popup.isShowing());
	}

	@Test
	public void firstBackAsksForASecond() {
		// true means the key was consumed, so the activity stays open and only the toast appears.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK,
				new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void pageGetsTheLocationOnlyIfTheUserAllows() throws Exception {
		WebView webView = activity.findViewById(R.id.main_webView);
		List<Boolean> allowed = new ArrayList<Boolean>();
		// The lambda records each answer. The prompt shows a dialog instead of answering at once,
		// so the list stays empty until a button is pressed.
		shadowOf(webView).getWebChromeClient().onGeolocationPermissionsShowPrompt(UrlSet.URL_XQZS,
				(origin, allow, retain) -> allowed.add(allow));
		assertTrue(allowed.isEmpty());
		// The negative button refuses the location.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// The answer may be delivered later on the looper, so the check waits for it.
		TestSupport.idleUntil(() -> !allowed.isEmpty());
		// Exactly one answer, and it refused.
		assertEquals(List.of(false), allowed);
	}
}
