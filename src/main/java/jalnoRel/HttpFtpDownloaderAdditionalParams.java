/*
 * JNA structure with the optional per-task settings for a download. FieldOrder fixes the native
 * memory layout, and ByReference makes JNA pass it to Initialize as a pointer. HttpDownloader sets
 * only maxSections and maxDownloadTimeout and leaves the rest at these defaults.
 */
package jalnoRel;

import com.sun.jna.Structure;

@Structure.FieldOrder({"statusFile", "referer", "authUserName", "authPassword", "maxSections", "sectionMinSize", "trafficLimit", "ftpTransferType", "iFtpUsePassiveMode", "maxDownloadTimeout"})
public class HttpFtpDownloaderAdditionalParams extends Structure implements Structure.ByReference{
    /*-------------权限验证参数----------------*/
    public String statusFile = null; //下载状态文件保存位置
    public String referer = null;
    public String authUserName = null;
    public String authPassword = null;
    /**------------任务参数-------**/
    public int maxSections = 0;                       //同时最大线程数
    public int sectionMinSize = 0;                    //每个线程块最小大小
    public int trafficLimit = 0;                      //限制本任务的流量
    public int ftpTransferType = HttpFtp_FtpTransferType.toInt(HttpFtp_FtpTransferType.FTT_NO_SET); //FTP传输类型
    public int iFtpUsePassiveMode = -1;  // 1：使用被动模式；0：使用主动；-1： 使用默认
    public int maxDownloadTimeout = 0;   //最大下载时间，以秒为单位
}
