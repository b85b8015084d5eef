/*
 * Plays playlists served from a loopback server through VideoChecker and checks end codes,
 * lengths, halts and per-segment figures. setUp registers three segments, a delayed segment and
 * three playlists. play starts a check and polls IsFinished until it is nonzero, for at most 15 s.
 * The end codes expected here are 1 for a normal finish, 9 when the wait timeout ends play, and
 * 404 for a missing playlist.
 */
package jalnoRel;

import static org.junit.Assert.*;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class VideoCheckerTest {
	static LocalHttp http;

	@BeforeClass
	public static void setUp() throws Exception {
		HttpDownloader.InitHttpDll();
		http = new LocalHttp();
		// Segment i is 1000 × (i + 1) bytes, so seg0 to seg2 total 1000 + 2000 + 3000 = 6000.
		for (int i = 0; i < 3; i++) {
			http.serve("/seg" + i + ".ts", 200, new byte[1000 * (i + 1)]);
		}
		// 500 bytes sent in one piece, but only after a 2500 ms delay.
		http.serve("/late.ts", 200, new byte[500], 2500, 500, 0);
		// The segments are given as a relative, a root-relative and an absolute URI, and
		// playsPlaylist expects all three to resolve to the same base URL.
		playlist("/three.m3u8", "#EXTINF:1,\nseg0.ts\n#EXTINF:1,\n/seg1.ts\n#EXTINF:1,\n" + http.base + "/seg2.ts\n");
		playlist("/halt.m3u8", "#EXTINF:1,\nseg0.ts\n#EXTINF:1,\nlate.ts\n");
		// A single segment that declares 60 s, played with a wait timeout of 1.
		playlist("/long.m3u8", "#EXTINF:60,\nseg0.ts\n");
	}

	static void playlist(String path, String segments) {
		// The #EXTM3U header line is placed in front of every playlist.
		http.serve(path, 200, ("#EXTM3U\n" + segments).getBytes(StandardCharsets.UTF_8));
	}

	@AfterClass
	public static void tearDown() {
		http.server.stop(0);
	}

	private static VideoChecker play(String path, int waitTimeOut) throws Exception {
		VideoChecker v = new VideoChecker();
		assertTrue(v.StartPlay(http.base + path, 0, waitTimeOut, true));
		LocalHttp.waitFor(() -> v.IsFinished() != 0, 15000);
		return v;
	}

	@Test
	public void playsPlaylist() throws Exception {
		VideoChecker v = play("/three.m3u8", 30);
		assertEquals(1, v.IsFinished());
		// Three #EXTINF:1 entries add up to a length of 3.
		assertEquals(3, v.GetTimeLength(), 0);
		assertEquals(0, v.GetHaltCount());
		assertEquals(6000, v.GetDownloadedSize());
		assertTrue(v.GetCheckTime() >= 3000);
		ArrayList<VideoDownloadInfo> segs = v.GetFileSegsInfo();
		assertEquals(3, segs.size());
		for (int i = 0; i < 3; i++) {
			assertEquals(http.base + "/seg" + i + ".ts", segs.get(i).url);
			assertEquals(1000 * (i + 1), segs.get(i).fileSize);
			assertEquals(1000 * (i + 1), segs.get(i).downloadedSize);
			assertEquals("127.0.0.1", segs.get(i).remoteIP);
		}
		v.Close();
	}

	@Test
	public void lateSegmentHalts() throws Exception {
		VideoChecker v = play("/halt.m3u8", 30);
		assertEquals(1, v.IsFinished());
		// late.ts arrives about 2500 ms after it is requested, giving exactly one halt longer than
		// 1000.
		assertEquals(1, v.GetHaltCount());
		assertTrue(v.GetHaltTime() > 1000);
		v.Close();
	}

	@Test
	public void waitTimeOutEnds9() throws Exception {
		VideoChecker v = play("/long.m3u8", 1);
		assertEquals(9, v.IsFinished());
		// Play ends well short of the 60 s the segment declares, because the wait timeout of 1
		// cuts it off.
		assertTrue(v.GetCheckTime() < 5000);
		v.Close();
	}

	@Test
	public void missingPlaylistFails() throws Exception {
		VideoChecker v = play("/missing.m3u8", 30);
		// With no context for this path, the JDK server answers 404, and that status is returned
		// as the end code.
		assertEquals(404, v.IsFinished());
		v.Close();
	}
}
