/*
 * Checks that CheckServer fetches the given URL and maps the JSON answer onto VersionResult.
 * VERSIONCODE sent as the string "7" arrives as the int 7, and the extra SIZE field does not stop
 * the parse.
 */
package org.synero.android.updateapp;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.synero.android.TestSupport;
import org.synero.android.updateapp.model.VersionResult;

@RunWith(RobolectricTestRunner.class)
public class CheckServerTest {

	@Test
	public void serverJsonBecomesAVersionResult() throws Exception {
		TestSupport.Server server = new TestSupport.Server(200, "{\n \"STATU\": \"success\",\n"
				+ " \"RESULT\": {\"MSG\": \"修复问题\", \"VERSIONCODE\": \"7\", \"VERSIONNAME\": \"v2.0\","
				+ " \"UPDATEURL\": \"http://h/ftf.apk\", \"SIZE\": 3}\n}");
		VersionResult result = new CheckServer(server.url("/check")).getUpdateMessage();
		server.stop();
		assertEquals("success", result.STATU);
		assertEquals("修复问题", result.RESULT.MSG);
		assertEquals(7, result.RESULT.VERSIONCODE);
		assertEquals("v2.0", result.RESULT.VERSIONNAME);
		assertEquals("http://h/ftf.apk", result.RESULT.UPDATEURL);
	}
}
