/*
 * Checks Pinger, IPQueryer and PingAndIP, each started without blocking and polled with
 * LocalHttp.waitFor until it reports a finish. Pinger reports an int that is 0 while it is
 * running. IPQueryer and PingAndIP report a boolean instead. No local server is used, so setUp
 * only calls InitHttpDll.
 */
package jalnoRel;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class PingAndIPTest {
	@BeforeClass
	public static void setUp() {
		HttpDownloader.InitHttpDll();
	}

	@Test
	public void pingsLoopback() throws Exception {
		Pinger p = new Pinger();
		assertTrue(p.StartPing("127.0.0.1", 3, 1000, 32));
		LocalHttp.waitFor(() -> p.IsFinished() != 0, 10000);
		assertEquals(1, p.IsFinished());
		assertEquals(0, p.GetDropRate(), 0);
		assertEquals("127.0.0.1", p.GetIP());
		assertTrue(p.GetMinTimeout() <= p.GetTimeOut() && p.GetTimeOut() <= p.GetMaxTimeout());
		// Three pings should give three CRLF-separated lines; String.split drops trailing empty
		// strings, so a final CRLF does not add a fourth element.
		assertEquals(3, p.GetDebugInfo().split("\r\n").length);
		// The trailing space stops 32 from matching the start of a longer number.
		assertTrue(p.GetDebugInfo().contains("字节=32 "));
		p.Close();
	}

	@Test
	public void unresolvableHostFails() throws Exception {
		Pinger p = new Pinger();
		// .invalid is a reserved top-level domain, so the name cannot resolve, and the test
		// expects code 2.
		assertTrue(p.StartPing("no-such-host.invalid", 3, 1000, 32));
		LocalHttp.waitFor(() -> p.IsFinished() != 0, 10000);
		assertEquals(2, p.IsFinished());
		p.Close();
	}

	/**
	 * Fails the calling test if the query has not finished within ten seconds.
	 */
	private static IPQueryer query(String ip) throws Exception {
		IPQueryer q = new IPQueryer();
		assertTrue(q.StartQuery(ip, 0));
		LocalHttp.waitFor(q::IsFinished, 10000);
		assertTrue(q.IsFinished());
		return q;
	}

	@Test
	public void queriesLocationAndISP() throws Exception {
		IPQueryer q = query("8.8.8.8");
		assertEquals("美国", q.GetLocation());
		assertEquals("Level3", q.GetISP());
		q = query("120.24.78.68");
		assertEquals("中国广东省深圳市", q.GetLocation());
		assertEquals("阿里云", q.GetISP());
		// A host name is resolved first, so localhost comes back as the loopback address.
		assertEquals("127.0.0.1", query("localhost").GetIP());
	}

	@Test
	public void pingAndIPTogether() throws Exception {
		PingAndIP p = new PingAndIP();
		// The arguments are those of StartPing (count 2, 1000, size 32) followed by the trailing 0
		// given to StartQuery.
		assertTrue(p.Start("127.0.0.1", 2, 1000, 32, 0));
		LocalHttp.waitFor(p::IsFinished, 10000);
		assertTrue(p.IsFinished());
		assertEquals("127.0.0.1", p.GetIP());
		assertEquals("内网IP", p.GetISP());
		assertEquals(0, p.GetDropRate(), 0);
		assertTrue(p.GetDebugInfo().contains("来自 127.0.0.1 的回复"));
		p.Close();
	}
}
