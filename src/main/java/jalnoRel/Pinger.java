/*
 * Holds one native ping task through an integer handle. StartPing opens it, IsFinished is polled,
 * the statistic getters read it, and Close or finalization releases it. With no task open, the
 * float getters return 0, GetDNSDelay returns Float.MAX_VALUE, and the string getters return "".
 */
package jalnoRel;

import com.sun.jna.Memory;
import com.sun.jna.Pointer;

public class Pinger {

	private int m_taskID = 0;

	@Override
	protected void finalize() {
		Close();
	}

	public int GetTaskID() {
		return m_taskID;
	}

	public boolean StartPing(String destination, int sendCount, int waitTimeOut, int dataSize) {
		if(this.m_taskID != 0) return false;
		// The native call takes dataSize before waitTimeOut, which is the reverse of this method's
		// parameter order.
		this.m_taskID = HttpDownloader.HttpFtp.NetCheck_Init_Ping(destination, sendCount, dataSize, waitTimeOut);
		if(this.m_taskID <= 0) {
			return false;
		}
		return true;
	}

	public void Close() {
		if(this.m_taskID > 0) {
			HttpDownloader.HttpFtp.NetCheck_Close_Ping(this.m_taskID);
			this.m_taskID = 0;
		}
	}

	/**
	 * Returns 0 while running and 1 when finished without failure. It returns 2 when finished with
	 * a positive failure flag, or when no task is open.
	 */
	public int IsFinished() {
		if(this.m_taskID == 0) return 2;
		// This 4-byte native buffer receives the failure flag as an int, and it is read only after
		// the call reports that the ping has finished.
		Pointer pFailed = new Memory(4);
		boolean bFinished = HttpDownloader.HttpFtp.NetCheck_Ping_IsFinished(this.m_taskID, pFailed);
		if(bFinished) {
			int bFailed = pFailed.getInt(0);
			if(bFailed > 0) {
				return 2;
			}
		} else {
			return 0;
		}
		return 1;
	}

	public float GetTimeOut() {
		if(this.m_taskID == 0) return 0.0f;
		return HttpDownloader.HttpFtp.NetCheck_Ping_GetTimeOut(this.m_taskID);
	}

	public float GetShake() {
		if(this.m_taskID == 0) return 0.0f;
		return HttpDownloader.HttpFtp.NetCheck_Ping_GetShake(this.m_taskID);
	}

	public float GetDropRate() {
		if(this.m_taskID == 0) return 0.0f;
		return HttpDownloader.HttpFtp.NetCheck_Ping_GetDropRate(this.m_taskID);
	}

	public float GetDNSDelay() {
		if(this.m_taskID == 0) return Float.MAX_VALUE;
		return HttpDownloader.HttpFtp.NetCheck_Ping_GetDNSDelay(this.m_taskID);
	}

	public float GetMaxTimeout() {
		if(this.m_taskID == 0) return 0.0f;
		return HttpDownloader.HttpFtp.NetCheck_Ping_GetMaxTimeout(this.m_taskID);
	}

	public float GetMinTimeout() {
		if(this.m_taskID == 0) return 0.0f;
		return HttpDownloader.HttpFtp.NetCheck_Ping_GetMinTimeout(this.m_taskID);
	}

	public String GetIP() {
		if(this.m_taskID == 0) return "";
		return HttpDownloader.HttpFtp.NetCheck_Ping_GetIP(this.m_taskID);
	}

	public String GetDebugInfo() {
		if(this.m_taskID == 0) return "";
		return HttpDownloader.HttpFtp.NetCheck_Ping_GetDebugInfo(this.m_taskID);
	}
}
