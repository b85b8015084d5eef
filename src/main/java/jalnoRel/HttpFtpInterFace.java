/*
 * Maps exports of the native HttpFtp library to Java methods by name through JNA. The functions
 * fall into three groups: library startup and global settings; per-download calls keyed by the
 * task id from HttpFtp_Downloader_Initialize; and NetCheck ping, IP-query and video-check jobs.
 * Each NetCheck job starts with an Init call that returns an int id, which the later calls take
 * and a Close call ends. Pointer parameters are out-parameters in memory the caller allocates,
 * Java long maps to a 64-bit native integer, and boolean maps to a native int.
 */
package jalnoRel;

import com.sun.jna.Pointer;
import com.sun.jna.Library;

public interface HttpFtpInterFace extends Library {
	public int HttpFtp_Startup();
	public void  HttpFtp_Shutdown();
    /**
     * Takes the settings structure by value, so the native side receives a copy of every field.
     */
    public void  HttpFtp_SetSetting( HttpFtpGlobalSetting setting);
    public void  HttpFtp_SetMaxTraffic(int maxTraffic);
    public void HttpFtp_SetMaxConns(int nMaxDownloading);
    public void HttpFtp_SetMaxConnsPS(int nMaxDownloading);
    
    /**
     * The task id comes back through taskId, which HttpDownloader allocates as 4 bytes and reads
     * as an int.
     */
    public int HttpFtp_Downloader_Initialize(HttpFtpDownloaderParams downloaderParams, 
    		Pointer taskId, HttpFtpDownloaderAdditionalParams additionalParams); //返回： 0：成功
    public int HttpFtp_Downloader_Stop(int nTaskId, int bAsync);
    public int HttpFtp_Downloader_Release(int nTaskId, int bAsync);
    public int HttpFtp_Downloader_Resume( int nTaskId);
    public int HttpFtp_Downloader_AddMirrorUrl(int nTaskId, String pstrURL);

    // 获取一些动态的信息
    public String HttpFtp_Downloader_GetFileName(int nTaskId);
    public String HttpFtp_Downloader_GetUrl(int nTaskId, int dwIndex);
    public int HttpFtp_Downloader_GetSpeed(int nTaskId); // 返回： 速度， byte/s
    public int HttpFtp_Downloader_GetLeftTime(int nTaskId);
    public float HttpFtp_Downloader_GetPercentDone(int nTaskId);	//返回：下载完成百分比
    public long HttpFtp_Downloader_GetFileSize(int nTaskId); // 返回文件大小
    public long HttpFtp_Downloader_GetDownloadedSize(int nTaskId);// 返回：已下载大小
    public long HttpFtp_Downloader_GetLeftSize(int nTaskId);		    // 返回： 剩余文件大小
    /**
     * HttpFtp_DOWNLOADER_STATE.fromInteger decodes these codes in this same order.
     */
    public int HttpFtp_Downloader_GetState(int nTaskId);  // 返回下载状态， 0：无 1：下载中 2：暂停中 3：已停止 4：出错 5：已下载
  	public int HttpFtp_Downloader_GetLastError(int nTaskId); // 返回错误号
  	
  	/**
  	 * HttpDownloader treats a return above 0 as success and then reads a 4-byte float from the
  	 * pointer.
  	 */
  	public int HttpFtp_Downloader_GetNameLookupTime(int nTaskId, Pointer pdwNameLookupTime); 	//DNS查询时间
  	public int HttpFtp_Downloader_GetTCPConnectTime(int nTaskId, Pointer pdwTCPConnectTime);		// TCP连接时间
  	public int HttpFtp_Downloader_GetFirstPacketTime(int nTaskId, Pointer pdwFirstPacketTime);  //第一个数据包的返回时间
  	public String HttpFtp_Downloader_GetRemoteIP( int nTaskId);  //返回下载服务器IP
  	public int HttpFtp_Downloader_GetMaxSpeed(int nTaskId); //下载过程中的最大速度  byte/s
  	public int HttpFtp_Downloader_GetMinSpeed(int nTaskId); // 下载过程中的最小速度 byte/s
  	    // 获取时间方面的信息
    public int HttpFtp_Downloader_GetDownloadTime(int nTaskId); // 下载完成所花的时间, 毫秒为单位
    /**
     * HttpDownloader compares this value against its timeout in seconds multiplied by 1000.
     */
    public int HttpFtp_Downloader_GetDownloadRunningTime( int nTaskId);    // 返回下载开始到现在为止总共花的时间 毫秒为单位
    
    public int NetCheck_Startup();
    public void NetCheck_Shutdown();
    
    /**
     * Returns a job id for the other NetCheck_Ping calls, and NetCheck_Close_Ping takes that same
     * id.
     */
    public int NetCheck_Init_Ping(String host, int count, int bufferSize, int timeout);
    /**
     * The pointer receives a failure flag, so it must point to memory the caller owns.
     */
    public boolean NetCheck_Ping_IsFinished(int id, Pointer pHasFailed);
    public float NetCheck_Ping_GetTimeOut(int id);
    public float NetCheck_Ping_GetShake(int id);
    public float NetCheck_Ping_GetDropRate(int id);
    public float NetCheck_Ping_GetDNSDelay(int id);
    public String NetCheck_Ping_GetIP(int id);
    public float NetCheck_Ping_GetMaxTimeout(int id);
    public float NetCheck_Ping_GetMinTimeout(int id);
    public String NetCheck_Ping_GetDebugInfo(int id);
    public void NetCheck_Close_Ping(int id);
    
    /**
     * IsFinished, the three getters and NetCheck_Close_IPQuery all take the id returned here.
     */
    public int NetCheck_Init_IPQuery(String ip, int timeout);
    public boolean NetCheck_IPQuery_IsFinished(int id);
    public String NetCheck_IPQuery_GetLocation(int id);
    public String NetCheck_IPQuery_GetISP(int id);
    public String NetCheck_IPQuery_GetIP(int id);
    public void NetCheck_Close_IPQuery(int id);
    
    public int NetCheck_Init_VideoChecker(String url, int timelong, int multiThreadCount ,
    		boolean bDownload, boolean bReserved2);
    public boolean NetCheck_VideoChecker_IsFinished(int id, Pointer hasFailed);
    public int NetCheck_VideoChecker_GetNameLookupTime(int id, Pointer pdwNameLookupTime);
    public int NetCheck_VideoChecker_GetTCPConnectTime(int id, Pointer pdwTCPConnectTime);
    public int NetCheck_VideoChecker_GetFirstPacketTime(int id, Pointer pdwFirstPacketTime);
    public String NetCheck_VideoChecker_GetRemoteIP(int id);
    public int NetCheck_VideoChecker_GetMaxSpeed(int id);
    public int NetCheck_VideoChecker_GetMinSpeed(int id);
    public int NetCheck_VideoChecker_GetAvgSpeed(int id);
    public long NetCheck_VideoChecker_GetDownloadedSize(int id);
    public float NetCheck_VideoChecker_GetTimeLength(int id);
    public int NetCheck_VideoChecker_GetHaltCount(int id);
    public float NetCheck_VideoChecker_GetHaltTime(int id);
    public int NetCheck_VideoChecker_GetCheckTime(int id);
    public int NetCheck_VideoChecker_GetRunningTime(int id);
    public String NetCheck_VideoChecker_GetDebugInfo(int id);
    /**
     * Segment data comes back through pFileSegs with its count in pnCount; FreeFileSegsInfo takes
     * the same id and pointer.
     */
    public int NetCheck_VideoChecker_GetFileSegsInfo(int id, Pointer pFileSegs, Pointer pnCount);
    public void NetCheck_VideoChecker_FreeFileSegsInfo(int id, Pointer pFileSegs);
    public void NetCheck_Close_VideoChecker(int id);

}
