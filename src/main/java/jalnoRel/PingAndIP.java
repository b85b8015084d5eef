/*
 * Runs an IP-location query and a ping against the same destination, and exposes both sets of
 * results through one object. The task ID reported is the query's, and the statistics come from
 * the pinger.
 */
package jalnoRel;

public class PingAndIP {

	private IPQueryer m_ipQueryer;
	private Pinger m_pinger;
	
	public PingAndIP() {
		m_ipQueryer = new IPQueryer();
		m_pinger = new Pinger();
	}

	@Override
	protected void finalize() {
		Close();
	}

	public int GetTaskID() {
		if(m_ipQueryer != null) {
			return m_ipQueryer.GetTaskID();
		}
		return 0;
	}
	
	public boolean Start(String destination, int sendCount, int waitTimeOut, int dataSize, int web_src) {
		// A pair is already running while the query holds a task, so a second Start is refused.
		if(GetTaskID() != 0) return false;
		if(!m_ipQueryer.StartQuery(destination, web_src)) {
			return false;
		}
		// If the ping cannot start, the query that already started is closed again, so the pair
		// never stays half-open.
		if(!m_pinger.StartPing(destination, sendCount, waitTimeOut, dataSize)) {
			m_ipQueryer.Close();
			return false;
		}
		return true;
	}
	
	public void Close() {
		if(m_ipQueryer != null) m_ipQueryer.Close();
		if(m_pinger != null) m_pinger.Close();
	}

	public boolean IsFinished() {
		// Pinger.IsFinished returns 0 while running and 1 or 2 once done, so any value above 0
		// counts as finished, failures included.
		if(m_ipQueryer.IsFinished() && (m_pinger.IsFinished() > 0)) {
			return true;
		}
		return false;
	}

	public String GetLocation() {
		return m_ipQueryer.GetLocation();
	}

	public String GetISP() {
		return m_ipQueryer.GetISP();
	}

	public String GetIP() {
		return m_ipQueryer.GetIP();
	}

	public float GetTimeOut() {
		return m_pinger.GetTimeOut();
	}

	public float GetShake() {
		return m_pinger.GetShake();
	}

	public float GetDropRate() {
		return m_pinger.GetDropRate();
	}

	public float GetDNSDelay() {
		return m_pinger.GetDNSDelay();
	}

	public float GetMaxTimeout() {
		return m_pinger.GetMaxTimeout();
	}

	public float GetMinTimeout() {
		return m_pinger.GetMinTimeout();
	}

	public String GetDebugInfo() {
		return m_pinger.GetDebugInfo();
	}
}
