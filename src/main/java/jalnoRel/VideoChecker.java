/*
 * Drives one native video playback check through an integer handle. StartPlay opens it, IsFinished
 * is polled, and the getters read timing, speed, size and stall figures until Close releases it.
 * The speed getters divide the native value with integer division by 1024, so a native value of
 * 3000 gives 2. GetFileSegsInfo copies an array of native segment records into VideoDownloadInfo
 * objects, then hands the array back to the library to be freed.
 */
package jalnoRel;

import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

import java.util.ArrayList;

public class VideoChecker {

	private int m_taskID = 0;

	@Override
	protected void finalize() {
		Close();
	}

	public int GetTaskID() {
		return m_taskID;
	}

	public boolean StartPlay(String url, int preferType, int waitTimeOut, boolean showUI) {
		if(this.m_taskID != 0) return false;
		this.m_taskID = HttpDownloader.HttpFtp.NetCheck_Init_VideoChecker(url, preferType, waitTimeOut, showUI, true);
		if(this.m_taskID <= 0) {
			return false;
		}
		return true;
	}

	public void Close() {
		if(this.m_taskID > 0) {
			HttpDownloader.HttpFtp.NetCheck_Close_VideoChecker(this.m_taskID);
			this.m_taskID = 0;
		}
	}

	/**
	 * Returns 0 while running and 1 when finished with a zero result code; otherwise it returns
	 * the nonzero result code itself. With no task open it returns 2.
	 */
	public int IsFinished() {
		if(this.m_taskID == 0) return 2;
		Pointer p = new Memory(4);
		boolean bFinished = HttpDownloader.HttpFtp.NetCheck_VideoChecker_IsFinished(this.m_taskID, p);
		if(bFinished) {
			int hr = p.getInt(0);
			if(hr != 0) {
				return hr;
			}
			return 1;
		} else {
			return 0;
		}
	}

	public float GetNameLookupTime() {
		float tm = Float.MAX_VALUE;
		Pointer pTm = new Memory(4);
		// The float is read only when a task is open and the native call returns a positive value;
		// in every other case Float.MAX_VALUE marks the time as unavailable.
		if((m_taskID > 0) && (HttpDownloader.HttpFtp.NetCheck_VideoChecker_GetNameLookupTime(m_taskID, pTm) > 0)) {
			tm = pTm.getFloat(0);
		}
		return tm;
	}

	public float GetTCPConnectTime() {
		float tm = Float.MAX_VALUE;
		Pointer pTm = new Memory(4);
		if((m_taskID > 0) && (HttpDownloader.HttpFtp.NetCheck_VideoChecker_GetTCPConnectTime(m_taskID, pTm) > 0)) {
			tm = pTm.getFloat(0);
		}
		return tm;
	}

	public float GetFirstPacketTime() {
		float tm = Float.MAX_VALUE;
		Pointer pTm = new Memory(4);
		if((m_taskID > 0) && (HttpDownloader.HttpFtp.NetCheck_VideoChecker_GetFirstPacketTime(m_taskID, pTm) > 0)) {
			tm = pTm.getFloat(0);
		}
		return tm;
	}

	public String GetRemoteIP() {
		if(m_taskID > 0) {
			return HttpDownloader.HttpFtp.NetCheck_VideoChecker_GetRemoteIP(m_taskID);
		}
		return "";
	}

	public int GetMaxSpeed() {
		if(m_taskID > 0) {
			return HttpDownloader.HttpFtp.NetCheck_VideoChecker_GetMaxSpeed(m_taskID) / 1024;
		}
		return 0;
	}

	public int GetMinSpeed() {
		if(m_taskID > 0) {
			return HttpDownloader.HttpFtp.NetCheck_VideoChecker_GetMinSpeed(m_taskID) / 1024;
		}
		return 0;
	}

	public long GetDownloadedSize() {
		if(m_taskID > 0) {
			return HttpDownloader.HttpFtp.NetCheck_VideoChecker_GetDownloadedSize(m_taskID);
		}
		return 0;
	}

	public int GetAverageSpeed() {
		if(m_taskID > 0) {
			return HttpDownloader.HttpFtp.NetCheck_VideoChecker_GetAvgSpeed(m_taskID) / 1024;
		}
		return 0;
	}

	public float GetTimeLength() {
		if(m_taskID > 0) {
			return HttpDownloader.HttpFtp.NetCheck_VideoChecker_GetTimeLength(m_taskID);
		}
		return 0;
	}

	public int GetHaltCount() {
		if(m_taskID > 0) {
			return HttpDownloader.HttpFtp.NetCheck_VideoChecker_GetHaltCount(m_taskID);
		}
		return 0;
	}

	public float GetHaltTime() {
		if(m_taskID > 0) {
			return HttpDownloader.HttpFtp.NetCheck_VideoChecker_GetHaltTime(m_taskID);
		}
		return 0;
	}

	public int GetCheckTime() {
		if(m_taskID > 0) {
			return HttpDownloader.HttpFtp.NetCheck_VideoChecker_GetCheckTime(m_taskID);
		}
		return 0;
	}

	public int GetRunningTime() {
		if(m_taskID > 0) {
			return HttpDownloader.HttpFtp.NetCheck_VideoChecker_GetRunningTime(m_taskID);
		}
		return 0;
	}

	public String GetDebugInfo() {
		if(this.m_taskID == 0) return "";
		return HttpDownloader.HttpFtp.NetCheck_VideoChecker_GetDebugInfo(this.m_taskID);
	}

	public ArrayList<VideoDownloadInfo> GetFileSegsInfo() {
		// pSegsCount receives the record count, and pResult, sized to hold one native pointer,
		// receives the address of the native array.
		Pointer pSegsCount = new Memory(4);
		pSegsCount.setInt(0, 0);

		Pointer pResult = new Memory(Native.POINTER_SIZE);
		pResult.setInt(0, 0);

		long ret = HttpDownloader.HttpFtp.NetCheck_VideoChecker_GetFileSegsInfo(m_taskID, pResult, pSegsCount);
		// A nonzero native return yields null, whereas a successful call that has no records
		// yields an empty list.
		if(ret != 0) {
			return null;
		}

		ArrayList<VideoDownloadInfo> result = new ArrayList<VideoDownloadInfo>();
		int count = pSegsCount.getInt(0);
		Pointer pInfo = pResult.getPointer(0);
		if((count > 0) && (pInfo != Pointer.NULL)) {

			long offset = 0;
			// Each record is read field by field at a running offset: four 4-byte values, two
			// native pointers, four more 4-byte values and two 8-byte values. With 8-byte pointers
			// that is 16 + 16 + 16 + 16 = 64 bytes per record, and record i begins where record
			// i-1 ended.
			for(int i = 0; i < count; i++) {
				VideoDownloadInfo info = new VideoDownloadInfo();
				info.fileNO = pInfo.getInt(offset); offset += 4;
				info.nameLookupTime = pInfo.getFloat(offset); offset += 4;
				info.tcpConnectTime = pInfo.getFloat(offset); offset += 4;
				info.firstPacketTime = pInfo.getFloat(offset); offset += 4;

				Pointer pIP = pInfo.getPointer(offset); offset += Native.POINTER_SIZE;
				// A null string pointer leaves the empty string set by the constructor.
				if(pIP != Pointer.NULL) {
					info.remoteIP = pIP.getString(0);
				}

				Pointer pUrl = pInfo.getPointer(offset); offset += Native.POINTER_SIZE;
				if(pUrl != Pointer.NULL) {
					info.url = pUrl.getString(0);
				}

				info.videoDuration = pInfo.getInt(offset); offset += 4;
				info.maxSpeed = pInfo.getInt(offset); offset += 4;
				info.minSpeed = pInfo.getInt(offset); offset += 4;
				info.downloadTime = pInfo.getInt(offset); offset += 4;
				info.fileSize = pInfo.getLong(offset); offset += 8;
				info.downloadedSize = pInfo.getLong(offset); offset += 8;

				result.add(info);
			}

			// The native array is handed back for freeing only after every record, strings
			// included, has been copied into Java objects.
			HttpDownloader.HttpFtp.NetCheck_VideoChecker_FreeFileSegsInfo(m_taskID, pInfo);
			return result;

		}
		else {
			return result; // size == 0.
		}
	}
}
