/*
 * Runs one native HTTP/FTP download task through JNA and turns its raw figures into probe results
 * such as timings, speeds and completion. StartDownload creates the task and keeps its handle in
 * m_downloaderID; the getters query the library by that handle, and Close releases it.
 * IsDetectComplete is the shared status check that the size, average-speed, completion and
 * detect-time getters call first, and it stops a task that has run past the timeout. InitHttpDll
 * must run before any task starts, and ShutdownHttpDll after all tasks are closed.
 */
package jalnoRel;

import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

public class HttpDownloader {
    /**
     * Native task handle; 0 means no task, and any nonzero value makes StartDownload refuse to
     * start another one.
     */
    private int m_downloaderID = 0;
	/**
	 * Seconds; IsDetectComplete multiplies it by 1000 to compare with the running time in
	 * milliseconds, and 0 turns that check off.
	 */
	private int m_maxTimeOut = 0;
	
	/**
	 * Loaded once, when the class is initialized, from the relative path dll/HttpFtp and shared by
	 * every instance.
	 */
	public static HttpFtpInterFace HttpFtp =  Native.loadLibrary("dll/HttpFtp",
		HttpFtpInterFace.class);
	
	@Override
	protected void finalize()
	{
		Close();
	}
	
	public void Close()
	{
		if (m_downloaderID > 0)
		{
			HttpFtp.HttpFtp_Downloader_Release(m_downloaderID,
		                                                 2);
			m_downloaderID = 0;
		}
		m_maxTimeOut = 0;
	}
	
	public static void InitHttpDll() {
		HttpFtp.HttpFtp_Startup() ;
		HttpFtp.NetCheck_Startup() ;
    }
	
	public static void ShutdownHttpDll() {
		HttpFtp.NetCheck_Shutdown();
		HttpFtp.HttpFtp_Shutdown();
	}
	
	public boolean StartDownload(String url, int maxTimeOut, int maxThreadCount) {
		if (m_downloaderID != 0) {
			return false;
		}
		
		HttpFtpDownloaderAdditionalParams additionParam = new HttpFtpDownloaderAdditionalParams();
		additionParam.maxSections = maxThreadCount;
		additionParam.maxDownloadTimeout = maxTimeOut;
		
		HttpFtpDownloaderParams httpFtpParam = new HttpFtpDownloaderParams();
		httpFtpParam.url = url;
		// Every task uses this fixed folder, and bSaveFile 0 replaces the struct's default of 1.
		httpFtpParam.saveFolder = "D:/HttpTest";
		httpFtpParam.bSaveFile = 0;
		m_maxTimeOut = maxTimeOut;
		
		// These four bytes receive the task id, and they are read only when Initialize returns 0.
		Pointer pTaskId = new Memory(4);
		int ret = HttpFtp.HttpFtp_Downloader_Initialize(httpFtpParam, pTaskId, additionParam);
		if (ret == 0) {
			m_downloaderID = pTaskId.getInt(0);
			return true;
		} 
		else {
			return false;
		}
	}
	
	public float GetNameLookupTime(){
		float tm = Float.MAX_VALUE;
		Pointer pTm = new Memory(4); 
    	// With no task, or a native return of 0 or less, the result stays Float.MAX_VALUE.
    	if (m_downloaderID > 0 && HttpFtp.HttpFtp_Downloader_GetNameLookupTime(m_downloaderID, pTm) > 0) {
			tm = pTm.getFloat(0);
		}
		return tm;
	}
	
	public float GetTCPConnectTime() {
		float tm = Float.MAX_VALUE;
        Pointer pTm = new Memory(4);
        if (m_downloaderID > 0 && HttpFtp.HttpFtp_Downloader_GetTCPConnectTime(m_downloaderID, pTm) > 0) {
			tm = pTm.getFloat(0);
		}
		return tm;
	}
	
	public float GetFirstPacketTime() {
		float tm = Float.MAX_VALUE;
        Pointer pTm = new Memory(4);
        if (m_downloaderID > 0 && HttpFtp.HttpFtp_Downloader_GetFirstPacketTime(m_downloaderID, pTm) > 0) {
			tm = pTm.getFloat(0);
		}
		return tm;
	}
	
	public String GetRemoteIP() {
		if (m_downloaderID > 0) {
			return HttpFtp.HttpFtp_Downloader_GetRemoteIP(m_downloaderID);
		}
		return "";
	}
	
	public int GetMaxSpeed() {
		if (m_downloaderID > 0) {
			// Bytes per second are divided by 1024 with truncation, so 1536 becomes 1 KiB/s.
			return HttpFtp.HttpFtp_Downloader_GetMaxSpeed(m_downloaderID) / 1024;
		}
		return 0;
	}
	
	public int GetMinSpeed() 
	{
		if (m_downloaderID > 0) {
			return HttpFtp.HttpFtp_Downloader_GetMinSpeed(m_downloaderID) / 1024;
		}
		return 0;
	}
	
	public long GetDownloadedSize() 
	{
		if (m_downloaderID > 0 && IsDetectComplete() > 0) {
			return HttpFtp.HttpFtp_Downloader_GetDownloadedSize(m_downloaderID);
		}
		return 0;
	}
	
	public double GetAverageSpeed() 
	{
		if (m_downloaderID > 0 && IsDetectComplete() > 0) {
			long uDownloaded = GetDownloadedSize();
			if (uDownloaded == 0) {
				return 0;
			}
			int iTime = HttpFtp.HttpFtp_Downloader_GetDownloadTime(m_downloaderID);
			if (iTime > 0) {
				// 2,048,000 bytes in 4000 ms gives 2,048,000,000 / 4,096,000 = 500.0 KiB/s.
				return ((double)(uDownloaded * 1000)) / (iTime * 1024);
			}
		}
		return 0;
	}
	
	public boolean IsFileDownloadedComplete()
	{
		if (m_downloaderID > 0 && IsDetectComplete() > 0) {
			HttpFtp_DOWNLOADER_STATE state = HttpFtp_DOWNLOADER_STATE.fromInteger(HttpFtp.HttpFtp_Downloader_GetState(m_downloaderID));
			if (state == HttpFtp_DOWNLOADER_STATE.HttpFtp_DLSTATE_DOWNLOADED) {
				return true;
			}
			else if (state == HttpFtp_DOWNLOADER_STATE.HttpFtp_DLSTATE_STOPPED) {
				long size = HttpFtp.HttpFtp_Downloader_GetFileSize(m_downloaderID);
				if (size > 0 && size == HttpFtp.HttpFtp_Downloader_GetDownloadedSize(m_downloaderID)) {
						return true;		
				}
			}
		}
		return false;
	}
	
	/**
	 * Returns 0 while running or with no task, 1 when downloaded, 2 after the timeout stop and 3
	 * on failure; callers treat any nonzero result as finished.
	 */
	public int IsDetectComplete() {
		if (m_downloaderID == 0) {
			return 0;
		}
		
		HttpFtp_DOWNLOADER_STATE state = HttpFtp_DOWNLOADER_STATE.fromInteger(HttpFtp.HttpFtp_Downloader_GetState(m_downloaderID));
		if (state == HttpFtp_DOWNLOADER_STATE.HttpFtp_DLSTATE_DOWNLOADED) {
			return 1;
		}
		else if (state == HttpFtp_DOWNLOADER_STATE.HttpFtp_DLSTATE_FAIL) {
			return 3;
		}
		else if (m_maxTimeOut > 0 &&  HttpFtp.HttpFtp_Downloader_GetDownloadRunningTime(m_downloaderID) > m_maxTimeOut * 1000) {
			// State is read again so Stop goes only to a task that is not already stopped.
			if (HttpFtp_DOWNLOADER_STATE.fromInteger(HttpFtp.HttpFtp_Downloader_GetState(m_downloaderID)) != HttpFtp_DOWNLOADER_STATE.HttpFtp_DLSTATE_STOPPED) {
				HttpFtp.HttpFtp_Downloader_Stop(m_downloaderID, 0);
			}
			return 2;
		}
		return 0;
	}
	
	public int GetDownloaderID() { 
		return this.m_downloaderID; 
	}
	
	public int GetDetectTime() {
		if (m_downloaderID == 0) {
			return 0;
		}
		
		// Both branches are in milliseconds: the total download time once finished, and the
		// elapsed time before that.
		if (IsDetectComplete() > 0) {
			return HttpFtp.HttpFtp_Downloader_GetDownloadTime(m_downloaderID);
		}
		else {
			return HttpFtp.HttpFtp_Downloader_GetDownloadRunningTime(m_downloaderID);
		}
	}
	
	public String GetRunningInfo() {
		int speed = HttpFtp.HttpFtp_Downloader_GetSpeed(m_downloaderID);
		float percent = HttpFtp.HttpFtp_Downloader_GetPercentDone(m_downloaderID);
		HttpFtp_DOWNLOADER_STATE state = HttpFtp_DOWNLOADER_STATE.fromInteger(HttpFtp.HttpFtp_Downloader_GetState(m_downloaderID));
		// Builds one CRLF-ended line with Chinese labels holding the task id, speed, state,
		// downloaded and total bytes, percent and bytes left.
		String info = "任务【";
		info += GetDownloaderID();
		info += "】";
		info += " 速度： ";
		info += speed;
		info += "/s";
		info += " 状态：";
		switch(state) {
			case HttpFtp_DLSTATE_DOWNLOADING: info += "下载中"; break;
			case HttpFtp_DLSTATE_PAUSE: info += "暂停"; break;
			case HttpFtp_DLSTATE_STOPPED: info += "已停止"; break;
			case HttpFtp_DLSTATE_FAIL: 
				info += "出错：";
				info += HttpFtp.HttpFtp_Downloader_GetLastError(m_downloaderID);
				break;
			case HttpFtp_DLSTATE_DOWNLOADED: info += "已完成"; break;
			default: info += "未知"; break;
		}
		info += " 下载了： ";
		long size = HttpFtp.HttpFtp_Downloader_GetFileSize(m_downloaderID);
		info += HttpFtp.HttpFtp_Downloader_GetDownloadedSize(m_downloaderID);
		info += "/";
		info += size;
		info += "  ";
		info += percent;
		info += "%";
		size = HttpFtp.HttpFtp_Downloader_GetLeftSize(m_downloaderID);
		info += " 剩余：";
		info += size;
		info += "\r\n";
		
		return info;
	}
}
