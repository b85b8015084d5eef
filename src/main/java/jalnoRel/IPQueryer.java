/*
 * Holds one IP-location query, opened through HttpDownloader.HttpFtp and keyed by an integer task
 * ID. StartQuery opens it, IsFinished is polled, the getters read location, ISP and address, and
 * Close releases it. A task ID of 0 means no query is open, so the getters then return "" and
 * IsFinished returns false.
 */
package jalnoRel;

public class IPQueryer {

	private int m_taskID = 0;

	/**
	 * Releases the query if the object is collected without Close being called.
	 */
	@Override
	protected void finalize() {
		Close();
	}

	public int GetTaskID() {
		return m_taskID;
	}

	public boolean StartQuery(String ip, int web_src) {
		// Each object runs only one query at a time, so Close must be called before another
		// StartQuery.
		if(this.m_taskID != 0) return false;
		this.m_taskID = HttpDownloader.HttpFtp.NetCheck_Init_IPQuery(ip, web_src);
		if(this.m_taskID <= 0) {
			return false;
		}
		return true;
	}

	public void Close() {
		if(this.m_taskID > 0) {
			HttpDownloader.HttpFtp.NetCheck_Close_IPQuery(this.m_taskID);
			this.m_taskID = 0;
		}
	}

	public boolean IsFinished() {
		if(this.m_taskID == 0) return false;
		return HttpDownloader.HttpFtp.NetCheck_IPQuery_IsFinished(this.m_taskID);
	}

	public String GetLocation() {
		if(this.m_taskID == 0) return "";
		return HttpDownloader.HttpFtp.NetCheck_IPQuery_GetLocation(this.m_taskID);
	}

	public String GetISP() {
		if(this.m_taskID == 0) return "";
		return HttpDownloader.HttpFtp.NetCheck_IPQuery_GetISP(this.m_taskID);
	}

	public String GetIP() {
		if(this.m_taskID == 0) return "";
		return HttpDownloader.HttpFtp.NetCheck_IPQuery_GetIP(this.m_taskID);
	}
}
