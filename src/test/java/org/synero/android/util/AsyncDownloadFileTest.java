/*
 * Tests AsyncDownloadFile, which downloads on its own thread after start and reports to a listener
 * through the main looper. Every listener event is recorded as a string in heard, and awaitFinish
 * idles the looper until the last entry starts with "finish". The sources are a TestSupport.Server
 * serving 10000 bytes of 7, a 404 server, a closed port, and a raw socket that breaks off
 * mid-body. The tests check the event order, the saved bytes, and what happens to an existing file
 * or a dropped transfer.
 */
package org.synero.android.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.synero.android.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class AsyncDownloadFileTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private final byte[] content = new byte[10000];
	private final List<String> heard = new ArrayList<String>();
	private TestSupport.Server server;
	private File saved;

	@Before
	public void setUp() throws Exception {
		Arrays.fill(content, (byte) 7);
		// Every request gets this content, which the tests compare byte for byte with the saved
		// file.
		server = new TestSupport.Server(200, content);
		saved = new File(tmp.getRoot(), "map.png");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private AsyncDownloadFile download(String url, boolean overwrite) throws Exception {
		// With overwrite false, an existing file at the target path is kept.
		AsyncDownloadFile download = new AsyncDownloadFile(url, saved.getPath(), overwrite);
		download.setAsyncDownloadFileListener(new AsyncDownloadFile.AsyncDownloadFileListener() {
			public void onPreDownload() {
				heard.add("pre");
			}

			public void onDownloading(int percent) {
				heard.add(String.valueOf(percent));
			}

			public void onFinishDownload(boolean isOk) {
				heard.add("finish " + isOk);
			}

			public void onErrorDownload(String error) {
				heard.add("error");
			}
		});
		download.start();
		return download;
	}

	private void awaitFinish() throws InterruptedException {
		// In every case tested here a "finish" entry is the last event, so the test waits for that
		// instead of counting events.
		TestSupport.idleUntil(() -> !heard.isEmpty() && heard.get(heard.size() - 1).startsWith("finish"));
	}

	@Test
	public void downloadReportsProgressAndSavesTheFile() throws Exception {
		download(server.url("/map.png"), false);
		awaitFinish();
		assertEquals("pre", heard.get(0));
		// Progress reaches 100 just before the finish event.
		assertEquals("100", heard.get(heard.size() - 2));
		assertEquals("finish true", heard.get(heard.size() - 1));
		assertArrayEquals(content, Files.readAllBytes(saved.toPath()));
	}

	@Test
	public void existingFileIsKeptWithoutARequest() throws Exception {
		Files.write(saved.toPath(), "old".getBytes());
		download(server.url("/map.png"), false);
		awaitFinish();
		// An existing file gives only "pre" and "finish true", with no progress events and no
		// request.
		assertEquals(Arrays.asList("pre", "finish true"), heard);
		assertEquals(0, server.requests.size());
		assertEquals("old", new String(Files.readAllBytes(saved.toPath())));
	}

	@Test
	public void failuresFinishFalse() throws Exception {
		// An empty body makes the server send no response body at all.
		TestSupport.Server missing = new TestSupport.Server(404, "");
		download(missing.url("/map.png"), true);
		awaitFinish();
		missing.stop();
		// A 404 reports no error event, only "finish false".
		assertEquals(Arrays.asList("pre", "finish false"), heard);

		heard.clear();
		download("http://127.0.0.1:" + TestSupport.closedPort() + "/map.png", true);
		awaitFinish();
		// A refused connection reports "error" before "finish false".
		assertEquals(Arrays.asList("pre", "error", "finish false"), heard);
	}

	@Test
	public void droppedDownloadLeavesNoPartForTheNextTry() throws Exception {
		try (ServerSocket dropping = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			new Thread(() -> {
				try (Socket s = dropping.accept()) {
					// The header promises 10000 bytes but only four arrive; after the pause, a
					// linger of 0 makes the close reset the connection mid-body.
					s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 10000\r\n\r\npart".getBytes());
					Thread.sleep(300);
					s.setSoLinger(true, 0);
				} catch (Exception e) {
				}
			}).start();
			download("http://127.0.0.1:" + dropping.getLocalPort() + "/map.png", false);
			awaitFinish();
		}
		assertEquals("finish false", heard.get(heard.size() - 1));
		heard.clear();
		// Even with overwrite false, the retry downloads the full content, so the broken attempt
		// left no file at the target path that would have been kept as existing.
		download(server.url("/map.png"), false);
		awaitFinish();
		assertArrayEquals(content, Files.readAllBytes(saved.toPath()));
	}

	@Test
	public void closedDownloadReportsNothing() throws Exception {
		// close is called right after start, while the download is still running.
		download(server.url("/map.png"), false).close();
		// The file is still written out in full, so the wait is on its length.
		TestSupport.idleUntil(() -> saved.length() == content.length);
		Thread.sleep(200);
		// The extra sleep and idle flush any posted callbacks; an empty heard then shows that
		// close stops the listener calls.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(heard.isEmpty());
	}
}
