package bellevel.message;

import java.io.Serializable;

/**
 * Inhalt mit einem Netzwerkstatus (NetworkListener.STATUS_*), vom MessageService
 * an die Abonnenten des Themas "network.state" verteilt.
 */
public class NetworkStateMessage implements Serializable
{
	private static final long serialVersionUID = 1L;

	private int m_iNetworkState;

	public NetworkStateMessage(int iNetworkState)
	{
		m_iNetworkState = iNetworkState;
	}

	public int getNetworkState()
	{
		return m_iNetworkState;
	}

	public String toString()
	{
		return "NetworkStateMessage(" + m_iNetworkState + ")";
	}
}
