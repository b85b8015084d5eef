/*
 * Exercises HttpDownloader against a loopback HTTP server that is started once for the class. The
 * three tests cover a full download, a 404 response and a server that sends bytes too slowly. Each
 * test starts a download and polls IsDetectComplete until it leaves 0, then checks the end code
 * and the reported figures before Close.
 */
package jalnoRel;

import static org.junit.Assert.*;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class HttpDownloaderTest {
	/**
	 * Shared by all tests; each test registers its own path on it.
	 */
	static LocalHttp http;

	@BeforeClass
	public static void setUp() throws Exception {
		HttpDownloader.InitHttpDll();
		http = new LocalHttp();
	}

	@AfterClass
	public static void tearDown() {
		http.server.stop(0);
	}

	@Test
	public void downloadsServedBody() throws Exception {
		// 300000 zero bytes, sent in one piece because the short serve overload uses the body
		// length as the chunk size.
		byte[] body = new byte[300000];
		http.serve("/file.bin", 200, body);
		HttpDownloader d = new HttpDownloader();
		assertTrue(d.StartDownload(http.base + "/file.bin", 10, 1));
		// waitFor gives up silently after 10000 ms, so the assertion that follows is what catches
		// a hang.
		LocalHttp.waitFor(() -> d.IsDetectComplete() != 0, 10000);
		assertEquals(1, d.IsDetectComplete());
		assertEquals(body.length, d.GetDownloadedSize());
		assertTrue(d.IsFileDownloadedComplete());
		// Each timing only has to differ from Float.MAX_VALUE; a delta of 0 makes the comparison
		// exact.
		assertNotEquals(Float.MAX_VALUE, d.GetNameLookupTime(), 0);
		assertNotEquals(Float.MAX_VALUE, d.GetTCPConnectTime(), 0);
		assertNotEquals(Float.MAX_VALUE, d.GetFirstPacketTime(), 0);
		assertEquals("127.0.0.1", d.GetRemoteIP());
		assertTrue(d.GetRunningInfo(), d.GetRunningInfo().contains("已完成 下载了： 300000/300000  100.0%"));
		d.Close();
	}

	@Test
	public void notFoundFails() throws Exception {
		http.serve("/missing", 404, new byte[0]);
		HttpDownloader d = new HttpDownloader();
		assertTrue(d.StartDownload(http.base + "/missing", 10, 1));
		LocalHttp.waitFor(() -> d.IsDetectComplete() != 0, 10000);
		// A 404 with an empty body ends with code 3 rather than 1.
		assertEquals(3, d.IsDetectComplete());
		assertTrue(d.GetRunningInfo(), d.GetRunningInfo().contains("出错：404"));
		assertFalse(d.IsFileDownloadedComplete());
		d.Close();
	}

	@Test
	public void slowServerTimesOutAndStops() throws Exception {
		// 1000 bytes in 10-byte chunks with 200 ms pauses takes about 100 × 200 = 20000 ms, past
		// the 10000 ms wait.
		http.serve("/slow", 200, new byte[1000], 0, 10, 200);
		HttpDownloader d = new HttpDownloader();
		assertTrue(d.StartDownload(http.base + "/slow", 1, 1));
		LocalHttp.waitFor(() -> d.IsDetectComplete() != 0, 10000);
		assertEquals(2, d.IsDetectComplete());
		// End code 2 is expected together with state 3 from the static HttpFtp call on this
		// downloader's ID.
		assertEquals(3, HttpDownloader.HttpFtp.HttpFtp_Downloader_GetState(d.GetDownloaderID()));
		// Fewer than 1000 bytes shows the transfer was cut off before it finished.
		assertTrue(d.GetDownloadedSize() < 1000);
		d.Close();
	}
}
