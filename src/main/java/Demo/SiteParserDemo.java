/*
 * Runs a console demo of a network measurement library. main initialises the HTTP layer, runs an
 * IP lookup, a ping, an HTTP download and a video check one after another, and shuts the HTTP
 * layer down last. Each test starts one task and returns with a message if the start call returns
 * false. Otherwise it polls the task about once a second for a fixed number of rounds, printing
 * status and metrics as concatenated lines, and closes the task at the end. A shared helper trims
 * floats for printing.
 */
package Demo;

import jalnoRel.HttpDownloader;
import jalnoRel.IPQueryer;
import jalnoRel.PingAndIP;
import jalnoRel.Pinger;
import jalnoRel.VideoChecker;
import jalnoRel.VideoDownloadInfo;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class SiteParserDemo 
{	
	public static void main(String[] args)
	{
		System.out.println("点量网络性能检测组件示例程序启动：");
		
		//初始化HTTP
		HttpDownloader.InitHttpDll();
		
		//IP查询
		TestIPQuery();
		
		//ping检测
		TestPing();		
		
		//HTTP下载测试
		TestHttpDownload();
		
		//视频测试
		TestVideo();
	
		//关闭HTTP
		HttpDownloader.ShutdownHttpDll();
	}
	
	/**
	 * 格式化浮点数字
	 */
	public static String FormatFloat(float f)
	{
		// The "#.###" pattern keeps at most three decimals and drops trailing zeros, so 12.34567f
		// prints as "12.346" and 5.0f as "5".
		return new DecimalFormat("#.###").format(f);
	}	
	
	/**
	 * Polls one combined task that reports both IP lookup fields and ping metrics, stopping after
	 * the first round that sees it finished.
	 */
	public static void TestIPQueryAndPing()
	{
		PingAndIP p = new PingAndIP();
		
		if(!p.Start("www.baidu.com", 4, 4000, 32, 0))
		{
			System.out.println("添加任务失败，请重试！");
			return;
		}
		
		int num = 0;
		// The comparison runs before the increment, so the body runs at most 30 times, with num
		// checked at 0 through 29.
		while(num++ < 30)
		{
			String line = "";
			line += "任务【"+p.GetTaskID()+"】";
			
			if(p.IsFinished())
			{
				line += " 检测完成";
			}
			else
			{
				line += " 检测中...";
			}
			
			//IP查询
			line += " IP地理位置："+p.GetLocation();			
			line += " ISP信息： "+p.GetISP();
			line += " IP："+p.GetIP();
			
			//Ping检测结果
			float val = p.GetTimeOut();
			line += " 平均延时:"+FormatFloat(val)+"ms";
			
			val = p.GetShake();
			line += " 抖动（均方差）:"+FormatFloat(val);
	
			val = p.GetDropRate();
			line += " 丢包率：:"+FormatFloat(val);
			
			line += " DNS时延：:"+FormatFloat(p.GetDNSDelay())+"ms";
			line += " 最大超时：:"+FormatFloat(p.GetMaxTimeout())+"ms";
			line += " 最小超时：:"+FormatFloat(p.GetMinTimeout())+"ms";
			
			String info = p.GetDebugInfo();
			line += " 详细信息： \r\n"+info;

			System.out.println(line);
			
			// The check comes after printing, so the finished state is shown once before the
			// break, and Close below is still reached.
			if(p.IsFinished())
				break;
			try {
				// An interrupted sleep is only printed, and the loop keeps polling.
				Thread.sleep(1*1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		p.Close();
	}
	
	public static void TestIPQuery()
	{
		IPQueryer p = new IPQueryer();
		
		if(!p.StartQuery("203.0.113.23", 0))
		{
			System.out.println("添加任务失败，请重试！");
			return;
		}
		
		int num = 0;
		while(num++ < 30)
		{
			String line = "";
			line += "任务【"+p.GetTaskID()+"】";
			
			if(p.IsFinished())
			{
				line += " 检测完成";
			}
			else
			{
				line += " 检测中...";
			}
			
			//IP查询
			line += " IP地理位置："+p.GetLocation();			
			line += " ISP信息： "+p.GetISP();
			line += " IP："+p.GetIP();
			System.out.println(line);
			
			if(p.IsFinished())
				break;
			try {
				Thread.sleep(1*1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		p.Close();
	}
	
	public static void TestPing()
	{
		Pinger p = new Pinger();
		
		// The host can be replaced with -Ddemo.ping.host; without it the default host is used.
		if(!p.StartPing(System.getProperty("demo.ping.host", "www.google.com"), 4, 4000, 32))
		{
			System.out.println("添加任务失败，请重试！");
			return;
		}
		
		int num = 0;
		while(num++ < 30)
		{
			String line = "";
			line += "任务【"+p.GetTaskID()+"】";
			
			// The int result is read once per round, so the label and the later break agree: 1
			// means done, 2 means failed, and any other value is shown as in progress. Any nonzero
			// value ends the loop.
			int ret = p.IsFinished();
			if(ret == 1)
			{
				line += " 检测完成";
			}
			else if(ret == 2)
			{
				line += " 检测失败";
			}
			else
			{
				line += " 检测中...";
			}
			
			//Ping检测结果
			float val = p.GetTimeOut();
			line += " 平均延时:"+FormatFloat(val)+"ms";
			
			val = p.GetShake();
			line += " 抖动（均方差）:"+FormatFloat(val);
	
			val = p.GetDropRate();
			line += " 丢包率：:"+FormatFloat(val);
			
			line += " DNS时延：:"+FormatFloat(p.GetDNSDelay())+"ms";
			line += " 最大超时：:"+FormatFloat(p.GetMaxTimeout())+"ms";
			line += " 最小超时：:"+FormatFloat(p.GetMinTimeout())+"ms";
			
			//IP查询
			line += " IP信息："+p.GetIP();
			
			String info = p.GetDebugInfo();
			line += " 详细信息： \r\n"+info;

			System.out.println(line);
			
			if(ret != 0)
				break;
			try {
				Thread.sleep(1*1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		p.Close();
	}
	
	
	public static void TestHttpDownload()
	{
		HttpDownloader downloader = new HttpDownloader();
		
		// The URL can be replaced with -Ddemo.download.url.
		if(!downloader.StartDownload(System.getProperty("demo.download.url", "http://download.microsoft.com/download/8/b/8/8b8ea37d-44b2-469f-bda7-610fd173cb25/dxsdk_oct2006.exe"), 120, 1))
		{
			System.out.println("添加任务失败，请重试！");
			return;
		}
		
		int num = 0;
		// This loop has no break, so it always runs 300 rounds of about one second each, even
		// after the task reports completion.
		while(num++ < 300)
		{
			String line = "";
			line += "任务【"+downloader.GetDownloaderID()+"】";
			
			// 0 means running, 1 means fully downloaded, 2 means timed out and 3 means failed. Any
			// other value adds no status text.
			int iRet = downloader.IsDetectComplete();
			if(iRet == 1)
			{
				line += " 检测完成（下载完）";
			}
			else if(iRet == 0)
				line += " 检测中...";
			else if(iRet == 2)
				line += " 检测完成（超时）";
			else if(iRet == 3)
				line += " 检测完成（下载失败）";
			
			//总用时			
			line += " 用时："+downloader.GetDetectTime()+"ms";
			
			//网络性能指标
			float val = downloader.GetNameLookupTime();
			// A getter result of Float.MAX_VALUE is left out of the line rather than printed as a
			// huge number.
			if(val != Float.MAX_VALUE)
				line += " DNS:"+FormatFloat(val)+"ms";
			
			val = downloader.GetTCPConnectTime();
			if(val != Float.MAX_VALUE)
				line += " TCP:"+FormatFloat(val)+"ms";
			
			//首包时延
			val = downloader.GetFirstPacketTime();
			if(val != Float.MAX_VALUE)
				line += " 首包:"+FormatFloat(val)+"ms";
			
			String ip = downloader.GetRemoteIP();
			if(ip != null && !ip.isEmpty())
				line += " IP:"+ip;
			
			// IsDetectComplete is queried a second time here, and size, average speed and the
			// completion flag are shown only when it is positive.
			if(downloader.IsDetectComplete() > 0)
			{
				line += " 下载："+downloader.GetDownloadedSize();
				line += " 平均速率："+downloader.GetAverageSpeed()+"KB/s";
				line += (downloader.IsFileDownloadedComplete()?"  下载完：[是]":"下载完：[否]");
			}
			
			line += " 最大下载速度："+downloader.GetMaxSpeed()+"KB/s";
			line += " 最小下载速度："+ downloader.GetMinSpeed()+"KB/s";
			
			//详细信息
			System.out.println(line);	
			String str = downloader.GetRunningInfo();
			System.out.println(str);
									
			try {
				Thread.sleep(1*1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		//关闭任务
		downloader.Close();
	}
	
	public static void TestVideo()
	{
		VideoChecker task = new VideoChecker();
		
		// The page URL can be replaced with -Ddemo.video.url.
		if(!task.StartPlay(System.getProperty("demo.video.url", "http://v.youku.com/v_show/id_XMjUxNjQ2Njcy.html"), 0, 30, true))
		{
			System.out.println("添加任务失败，请重试！");
			return;
		}
		
		int num = 0;
		// This loop also has no break, so it runs all 50 rounds regardless of the result code.
		while(num++ < 50)
		{
			//基本信息
			String line = "";
			line += "任务【"+task.GetTaskID()+"】";
			
			// 1 means done, 9 means the time ran out and 0 means running. Any other value is
			// printed as a failure code.
			int ret = task.IsFinished();
			if(ret == 1)
			{
				line += " 检测完成";
			}
			else if(ret == 9)
			{
				line += "检测完成（时间到）";
			}
			else if(ret == 0)
			{
				// In-progress rounds print the status line here and then again in full below.
				line += " 检测中..."+num;
				System.out.println(line);
			}
			else
			{
				line += " 检测失败："+ret;
			}
			
			//检测用时和总用时			
			line += " 检测用时："+task.GetCheckTime()+"ms";
			line += " 总用时："+task.GetRunningTime()+"ms";
			
			//网络性能指标
			float val = task.GetNameLookupTime();
			if(val != Float.MAX_VALUE)
				line += " DNS:"+FormatFloat(val)+"ms";
			
			val = task.GetTCPConnectTime();
			if(val != Float.MAX_VALUE)
				line += " TCP:"+FormatFloat(val)+"ms";
			
			//首包时延
			val = task.GetFirstPacketTime();
			if(val != Float.MAX_VALUE)
				line += " 首包:"+FormatFloat(val)+"ms";
			
			//下载相关指标
			String ip = task.GetRemoteIP();
			if(ip != null && !ip.isEmpty())
				line += " IP:"+ip;

			line += " 下载："+task.GetDownloadedSize();
			line += " 平均速率："+task.GetAverageSpeed()+"KB/s";
			line += " 最大速度："+task.GetMaxSpeed()+"KB/s";
	
			line += " 最小速度："+task.GetMinSpeed()+"KB/s";
			
			line += "\r\n";
			
			//视频特有指标
			line += " 视频时长："+task.GetTimeLength()+"s";
			line += " 视频停顿次数："+task.GetHaltCount();
			line += " 视频停顿总时长："+FormatFloat(task.GetHaltTime())+"ms";
			
			line += "\r\n";
			
			System.out.println(line);
			
			//检测结束后，输出调试信息
			if(ret != 0)
			{
				// This runs on every round once the result code is nonzero, not just the first
				// one.
				String str = task.GetDebugInfo();
				System.out.println(str);
			}
			
			//视频分段下载信息
			System.out.println("视频分段详细信息：");
			ArrayList<VideoDownloadInfo> list = task.GetFileSegsInfo();
			// A null list is treated as empty by the loop condition.
			for(int i = 0; list != null && i < list.size(); i++)
			{
				VideoDownloadInfo info = list.get(i);
				String sInfo = "文件序号："+info.fileNO;
				sInfo += " IP:"+info.remoteIP;
				sInfo += " url:"+info.url+"\r\n";
				
				if(info.nameLookupTime != Float.MAX_VALUE)
					sInfo += " DNS:"+FormatFloat(info.nameLookupTime)+"ms";
				if(info.tcpConnectTime != Float.MAX_VALUE)
					sInfo += " TCP:"+FormatFloat(info.tcpConnectTime)+"ms";
				if(info.firstPacketTime != Float.MAX_VALUE)
					sInfo += " 首包:"+FormatFloat(info.firstPacketTime)+"ms";
				
				sInfo += " 视频时长:"+info.videoDuration+"秒";
				sInfo += " 文件大小:"+info.fileSize+"字节";
				// Both speeds are divided by 1024 before being printed with a KB/s label.
				sInfo += " 最大速度:"+info.maxSpeed/1024+"KB/s";
				sInfo += " 最小速度:"+info.minSpeed/1024+"KB/s";
				sInfo += " 下载用时:"+info.downloadTime+"ms";
				// The zero check keeps the division below from dividing by zero. For example,
				// 2,048,000 bytes in 1000 ms gives 2,048,000,000 / 1,024,000 = 2000 KB/s.
				if(info.downloadTime == 0)
					sInfo += " 平均速度: 0KB/s";
				else
					sInfo += " 平均速度:"+info.downloadedSize*1000L/(info.downloadTime*1024)+"KB/s";
							
				System.out.println(sInfo);
			}
					
			try {
				Thread.sleep(1*1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		// Reached after all 50 rounds, since the loop never exits early.
		task.Close();
	}
}
