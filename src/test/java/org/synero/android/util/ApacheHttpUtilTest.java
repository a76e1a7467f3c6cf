/*
 * Tests the static HTTP helpers of ApacheHttpUtil against a TestSupport.Server that answers every
 * request with status 200 and a fixed non-ASCII body. Alongside the returned bodies, the tests
 * read the server's recorded "METHOD /path?query body" lines in call order to check what was sent.
 * They also cover the saved downloads, the keep-or-overwrite rule for existing files, the NODATA
 * and STATU_ERROR results for other statuses and refused connections, and the URL string helpers
 * and isReachable.
 */
package org.synero.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.synero.android.TestSupport;
import org.synero.android.util.model.FileNamePair;
import org.synero.android.util.model.StringNamePair;

@RunWith(RobolectricTestRunner.class)
public class ApacheHttpUtilTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * A fresh server for each test, so requests.get(n) is the n-th call made in that test.
	 */
	private TestSupport.Server server;

	@Before
	public void setUp() throws Exception {
		server = new TestSupport.Server(200, "台风预警");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static ArrayList<StringNamePair> values() {
		ArrayList<StringNamePair> values = new ArrayList<StringNamePair>();
		// A non-ASCII value shows how each request type encodes text.
		values.add(new StringNamePair("city", "海口"));
		return values;
	}

	@Test
	public void getAndPostReturnTheBody() throws Exception {
		assertEquals("台风预警", ApacheHttpUtil.methodGet(server.url("/q?a=1")));
		assertEquals("台风预警", ApacheHttpUtil.methodPost(server.url("/form"), values()));

		File upload = tmp.newFile("note.txt");
		Files.write(upload.toPath(), "风力12级".getBytes("utf-8"));
		ArrayList<FileNamePair> files = new ArrayList<FileNamePair>();
		files.add(new FileNamePair("doc", upload));
		assertEquals("台风预警", ApacheHttpUtil.methodPost(server.url("/up"), "utf-8", values(), files));

		List<String> sent = server.requests;
		// The trailing space is the empty request body in the recorded format.
		assertEquals("GET /q?a=1 ", sent.get(0));
		// The field is sent form-encoded, with its value percent-encoded as UTF-8.
		assertEquals("POST /form city=%E6%B5%B7%E5%8F%A3", sent.get(1));
		// The multipart body holds both the text field and a file part that carries the file's
		// name and contents.
		assertTrue(sent.get(2).contains("name=\"city\""));
		assertTrue(sent.get(2).contains("海口"));
		assertTrue(sent.get(2).contains("filename=\"note.txt\""));
		assertTrue(sent.get(2).contains("风力12级"));
	}

	@Test
	public void downloadsSaveTheBodyAndKeepAnExistingFile() throws Exception {
		// The parent folders a and b do not exist yet, so the downloads must create them.
		File got = new File(tmp.getRoot(), "a/get.txt");
		File posted = new File(tmp.getRoot(), "b/post.txt");
		assertTrue(ApacheHttpUtil.downloadGetFile(got.getPath(), server.url("/get"), false));
		assertTrue(ApacheHttpUtil.downloadPostFile(posted.getPath(), server.url("/post"), false));
		assertEquals("台风预警", new String(Files.readAllBytes(got.toPath()), "utf-8"));
		assertEquals("台风预警", new String(Files.readAllBytes(posted.toPath()), "utf-8"));
		// downloadPostFile sends a POST with an empty body.
		assertEquals("POST /post ", server.requests.get(1));

		Files.write(got.toPath(), "old".getBytes());
		// With overwrite false, the existing file is kept and returns true with no request; the
		// count staying at 2 proves it.
		assertTrue(ApacheHttpUtil.downloadGetFile(got.getPath(), server.url("/get"), false));
		assertEquals("old", new String(Files.readAllBytes(got.toPath())));
		assertEquals(2, server.requests.size());
		// With overwrite true, the same file is fetched again and replaced.
		assertTrue(ApacheHttpUtil.downloadGetFile(got.getPath(), server.url("/get"), true));
		assertEquals("台风预警", new String(Files.readAllBytes(got.toPath()), "utf-8"));
	}

	@Test
	public void otherStatusOrNoServerGivesNodataOrFalse() throws Exception {
		TestSupport.Server missing = new TestSupport.Server(404, "not here");
		// A status other than 200 gives NODATA rather than the body that came with it.
		assertEquals(ApacheHttpUtil.NODATA, ApacheHttpUtil.methodGet(missing.url("/")));
		assertEquals(ApacheHttpUtil.NODATA, ApacheHttpUtil.methodPost(missing.url("/"), values()));
		assertFalse(ApacheHttpUtil.downloadGetFile(new File(tmp.getRoot(), "x").getPath(),
				missing.url("/"), true));
		missing.stop();
		// A refused connection gives the STATU_ERROR state from methodGetToBody and NODATA from
		// methodGet.
		String closed = "http://127.0.0.1:" + TestSupport.closedPort() + "/";
		assertEquals(ApacheHttpUtil.STATU_ERROR, ApacheHttpUtil.methodGetToBody(closed).state);
		assertEquals(ApacheHttpUtil.NODATA, ApacheHttpUtil.methodGet(closed));
	}

	@Test
	public void urlHelpers() {
		// Spaces become "+", brackets and braces are escaped, and an existing "%25" is left as it
		// is.
		assertEquals("http://h/a+b%5B1%5D%7Bx%7D%25", ApacheHttpUtil.validateUrl("http://h/a b[1]{x}%25"));
		// Non-ASCII characters in both the path and the query are percent-encoded in the given
		// charset, while "?", "=" and "&" stay.
		assertEquals("http://h/%E5%8F%B0%E9%A3%8E?q=1&r=%E2%80%9C",
				ApacheHttpUtil.encodeUrl("http://h/台风?q=1&r=\u201c", "utf-8"));

		// The repeated key a keeps its last value, "2", and a key with no "=" maps to "".
		Map<String, String> params = new ApacheHttpUtil().getUrlParams("http://h/p?a=1&b&a=2&c=3");
		assertEquals("2", params.get("a"));
		assertEquals("", params.get("b"));
		assertEquals("3", params.get("c"));
		assertTrue(new ApacheHttpUtil().getUrlParams("http://h/p").isEmpty());

		assertEquals("app.apk", ApacheHttpUtil.getFileName("http://h/d/app.apk?v=2"));
		assertEquals("app.apk", ApacheHttpUtil.getFileName("http://h/d/app.apk"));
		// The name is the last path segment before the query, even when the query itself holds
		// slashes; a string with no slash gives "".
		assertEquals("app.apk", ApacheHttpUtil.getFileName("http://h/d/app.apk?from=/m/"));
		assertEquals("", ApacheHttpUtil.getFileName("app.apk"));
	}

	@Test
	public void isReachableTellsAListeningPortFromAClosedOneAndHangsUp() throws Exception {
		// Backlog 1 is enough for isReachable's single connection; accept followed by a read of -1
		// shows that the helper connected and then closed.
		try (ServerSocket listening = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			assertTrue(ApacheHttpUtil.isReachable("127.0.0.1", listening.getLocalPort()));
			Socket accepted = listening.accept();
			accepted.setSoTimeout(2000);
			assertEquals(-1, accepted.getInputStream().read());
		}
		assertFalse(ApacheHttpUtil.isReachable("127.0.0.1", TestSupport.closedPort()));
	}
}
