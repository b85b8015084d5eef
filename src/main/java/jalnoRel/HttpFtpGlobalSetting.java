/*
 * Holds library-wide defaults as a by-value JNA structure. Its field order and widths, including
 * the short rollBackSize and the fixed byte arrays, must match the native layout. The constructor
 * writes ASCII text into two of the arrays, and HttpFtp_SetSetting in the interface takes the
 * structure by value.
 */
package jalnoRel;

import com.sun.jna.Structure;

@Structure.FieldOrder({"maxSections", "sectionMinSize", "trafficLimit", "dwWriteCaceSize", "iAutoSaveInterval", "bReserveDiskSpace", "maxAttempts", "retriesTime", "nTimeout", "bUseDetailLog", "bHideFileNotComplete", "bUseServerTime", "bReWriteExistFile", "bAutoSearchMirror", "mirroServer", "mirroMinFileSize", "checkTimeoutPeriod", "rollBackSize", "bFtpUsePassiveMode", "bUseHttp11", "bUseCookie", "ftpTransferType", "ftpASCIIExt", "agentStr", "additionalExtension"})
public class HttpFtpGlobalSetting extends Structure implements Structure.ByValue{
	public int maxSections = 12;                             //同时最大连接数
	// 300*1024 is 307,200 bytes; likewise the write cache below is 2,097,152 and the mirror
	// minimum is 1,024,000.
	public int sectionMinSize = 300*1024;						//切片最小大小
	public int trafficLimit = Integer.MAX_VALUE;							//流量限制
	public int dwWriteCaceSize = 2*1024*1024;							//每个任务写缓存大小
	public int iAutoSaveInterval = 20*1000;							    //自动保存状态文件间隔
	public int bReserveDiskSpace = 0;							//是否保留磁盘空间
	public int maxAttempts = 3;								//最大重连次数
	public int retriesTime = 5*1000;							//重试延时
	public int nTimeout = 120*1000;							//连接超时
	public int bUseDetailLog = 0;							//是否使用详细报告
	public int bHideFileNotComplete = 0;							//是否隐藏未完成文件
	public int bUseServerTime = 0;							//是否使用服务器时间
	public int bReWriteExistFile = 1;							//是否覆盖存在文件
	public int bAutoSearchMirror = 0;							//是否自动搜索镜像
	public int mirroServer = 0;                                //镜像服务器
	public int mirroMinFileSize = 1000*1024;						//镜像最小文件大小
	public int checkTimeoutPeriod = 10;						//超时检测周期
	public short rollBackSize = 3500;						//续传回滚长度
	public int bFtpUsePassiveMode = 1;							//是否使用FTP被动模式
	public int bUseHttp11 = 1;									//是否启用HTTP 1.1
	public int bUseCookie = 1;									//是否使用Cookie
	public int ftpTransferType = HttpFtp_FtpTransferType.toInt(HttpFtp_FtpTransferType.FTT_BY_EXT);						//FTP传输类型
	// These arrays are fixed-size inline char buffers; bytes past the copied text stay 0, which
	// ends the C string.
	public byte[] ftpASCIIExt = new byte[256];						//使用ASCII传输的后缀名
	public byte[] agentStr = new byte[2048];   //下载客户端名称
	public byte[] additionalExtension = new byte[16];				//附加的后缀名
	
	public HttpFtpGlobalSetting()
	{
		String str = "txt htm html shtml";
		for (int i = 0; i < str.length(); i++) {
			// Each char is cast to its low byte, which is exact for this ASCII text, and the 18
			// characters fit well within 256.
			ftpASCIIExt[i] = (byte)str.charAt(i);
		}
		
		str = "Mozilla/4.0 (compatible; MSIE 7.0; Windows NT 5.1; .NET CLR 1.0.3705; .NET CLR 1.1.4322; .NET CLR 2.0.50727; .NET CLR 3.0.04506.648; .NET CLR 3.5.21022)";
		for (int i = 0; i < str.length(); i++) {
			agentStr[i]= (byte)str.charAt(i);
		}
	}
}
