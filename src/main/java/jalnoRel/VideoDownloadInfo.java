/*
 * A JNA structure with its fields in the declared native order. It describes one video segment,
 * and VideoChecker fills instances by reading raw memory offsets rather than through JNA's
 * structure mapping.
 */
package jalnoRel;

import com.sun.jna.Structure;

@Structure.FieldOrder({"fileNO", "nameLookupTime", "tcpConnectTime", "firstPacketTime", "remoteIP", "url", "videoDuration", "maxSpeed", "minSpeed", "downloadTime", "fileSize", "downloadedSize"})
public class VideoDownloadInfo extends Structure implements Structure.ByValue {

	public int fileNO;
	public float nameLookupTime;
	public float tcpConnectTime;
	public float firstPacketTime;
	public String remoteIP;
	public String url;
	public int videoDuration;
	public int maxSpeed;
	public int minSpeed;
	public int downloadTime;
	public long fileSize;
	public long downloadedSize;

	public VideoDownloadInfo() {
		fileNO = downloadTime = videoDuration = 0;
		minSpeed = maxSpeed = 0;
		// The times default to Float.MAX_VALUE, which is the same "unavailable" value that
		// VideoChecker's timing getters return.
		firstPacketTime = tcpConnectTime = nameLookupTime = Float.MAX_VALUE;
		fileSize = downloadedSize = 0;
		remoteIP = url = "";
	}
}
