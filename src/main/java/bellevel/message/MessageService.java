package bellevel.message;

import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import bellevel.net.NetworkListener;
import bellevel.net.NetworkMessage;
import bellevel.net.NetworkService;
import bellevel.util.Debug;

/**
 * Zentraler Nachrichtendienst (Singleton): verteilt Nachrichten an die lokalen
 * MessageListener (nach Empfaenger-ID, Gruppe oder Thema) und ueber den
 * NetworkService an die anderen Rechner.
 * Modus beim Senden: 1 = nur Netz, 2 = nur lokal, 3 = beides.
 * Gruppen: 0 = alle Teilnehmer, 2 = die Spiele (mit Thema angemeldete Teilnehmer).
 * Lokale Nachrichten werden im Thread des Senders zugestellt, Nachrichten und
 * Statusmeldungen aus dem Netz in einem eigenen Verteiler-Thread.
 */
public class MessageService implements NetworkListener
{
	public static final int SEND_NETWORK = 1;
	public static final int SEND_LOCAL = 2;
	public static final int SEND_ALL = 3;
	public static final int RECIPIENT_ALL = 0;
	public static final int RECIPIENT_GAME = 2;
	private static final String TOPIC_NETWORK_STATE = "network.state";

	private static MessageService m_oInstance = null;

	private NetworkService m_oNetworkService = null;
	private Vector m_vecListeners = new Vector();      // alle Teilnehmer (Vergleich nach Identitaet)
	private Vector m_vecGameListeners = new Vector();  // Empfaenger der Gruppe 2
	private Hashtable m_htTopics = new Hashtable();    // Thema -> Vector der Abonnenten
	private Vector m_vecIncoming = new Vector();       // aus dem Netz empfangen, noch zuzustellen: {Message, Thema}
	private Timer m_oTimer = null;

	private MessageService()
	{
		Thread oDispatcher = new Thread(new Runnable() {
			public void run()
			{
				dispatchIncoming();
			}
		}, "MessageService");
		oDispatcher.setDaemon(true);
		oDispatcher.start();
	}

	public static synchronized MessageService getInstance()
	{
		if (m_oInstance == null)
		{
			m_oInstance = new MessageService();
		}
		return m_oInstance;
	}

	/**
	 * setzt den Netzwerkdienst (null = nur lokal) und meldet sich dort als NetworkListener an
	 */
	public synchronized void setNetworkService(NetworkService oService)
	{
		if (m_oNetworkService != null)
		{
			m_oNetworkService.removeNetworkListener(this);
		}
		m_oNetworkService = oService;
		if (m_oNetworkService != null)
		{
			m_oNetworkService.addNetworkListener(this);
		}
	}

	public synchronized void addMessageListener(MessageListener oListener)
	{
		addOnce(m_vecListeners, oListener);
	}

	/**
	 * meldet den Teilnehmer an, abonniert das Thema und macht ihn zum Empfaenger der Gruppe 2
	 */
	public synchronized void addMessageListener(MessageListener oListener, String sTopic)
	{
		addOnce(m_vecListeners, oListener);
		addOnce(m_vecGameListeners, oListener);
		Vector vecTopic = (Vector) m_htTopics.get(sTopic);
		if (vecTopic == null)
		{
			vecTopic = new Vector();
			m_htTopics.put(sTopic, vecTopic);
		}
		addOnce(vecTopic, oListener);
	}

	public synchronized void removeMessageListener(MessageListener oListener)
	{
		removeFrom(m_vecListeners, oListener);
		removeFrom(m_vecGameListeners, oListener);
		java.util.Enumeration e = m_htTopics.elements();
		while (e.hasMoreElements())
		{
			removeFrom((Vector) e.nextElement(), oListener);
		}
	}

	public void sendMessage(Message oMessage)
	{
		sendMessage(oMessage, SEND_ALL, 0);
	}

	public void sendMessage(Message oMessage, int iMode)
	{
		sendMessage(oMessage, iMode, 0);
	}

	/**
	 * sendet die Nachricht ins Netz (Modus-Bit 1) und/oder an die lokalen Teilnehmer (Modus-Bit 2),
	 * bei iDelay > 0 erst nach iDelay Millisekunden
	 */
	public void sendMessage(final Message oMessage, final int iMode, int iDelay)
	{
		if (iDelay > 0)
		{
			synchronized (this)
			{
				if (m_oTimer == null)
					m_oTimer = new Timer(true);
				m_oTimer.schedule(new TimerTask() {
					public void run()
					{
						sendMessage(oMessage, iMode, 0);
					}
				}, iDelay);
			}
			return;
		}
		NetworkService oService = m_oNetworkService;
		if ((iMode & SEND_NETWORK) != 0 && oService != null)
		{
			oService.send(oMessage);
		}
		if ((iMode & SEND_LOCAL) != 0)
		{
			deliver(oMessage, null);
		}
	}

	public void sendDelayedMessage(Message oMessage, int iDelay)
	{
		sendMessage(oMessage, SEND_ALL, iDelay);
	}

	/* (non-Javadoc)
	 * @see bellevel.net.NetworkListener#networkMessageReceived(bellevel.net.NetworkMessage)
	 */
	public void networkMessageReceived(NetworkMessage oNetworkMessage)
	{
		// nur lokal zustellen, nie wieder ins Netz schicken (das Weiterreichen macht der Server)
		if (oNetworkMessage instanceof Message)
		{
			enqueue((Message) oNetworkMessage, null);
		}
	}

	/* (non-Javadoc)
	 * @see bellevel.net.NetworkListener#networkStatus(int)
	 */
	public void networkStatus(int iStatusCode)
	{
		enqueue(new Message(null, new NetworkStateMessage(iStatusCode), -1), TOPIC_NETWORK_STATE);
	}

	private void enqueue(Message oMessage, String sTopic)
	{
		synchronized (m_vecIncoming)
		{
			m_vecIncoming.add(new Object[] {oMessage, sTopic});
			m_vecIncoming.notify();
		}
	}

	/**
	 * Verteiler-Thread: stellt die aus dem Netz empfangenen Nachrichten der Reihe nach zu
	 */
	private void dispatchIncoming()
	{
		while (true)
		{
			Object[] aoEntry;
			synchronized (m_vecIncoming)
			{
				while (m_vecIncoming.isEmpty())
				{
					try
					{
						m_vecIncoming.wait();
					}
					catch (InterruptedException ex)
					{
					}
				}
				aoEntry = (Object[]) m_vecIncoming.remove(0);
			}
			deliver((Message) aoEntry[0], (String) aoEntry[1]);
		}
	}

	/**
	 * stellt die Nachricht den passenden lokalen Teilnehmern zu: den Abonnenten des Themas,
	 * sonst den Teilnehmern mit der Empfaenger-ID bzw. der Empfaengergruppe
	 */
	private void deliver(Message oMessage, String sTopic)
	{
		Object[] aoTargets;
		synchronized (this)
		{
			if (sTopic != null)
			{
				Vector vecTopic = (Vector) m_htTopics.get(sTopic);
				aoTargets = (vecTopic == null) ? new Object[0] : vecTopic.toArray();
			}
			else if (oMessage.getRecipient() != null || oMessage.getRecipientGroup() == RECIPIENT_ALL)
			{
				aoTargets = m_vecListeners.toArray();
			}
			else if (oMessage.getRecipientGroup() == RECIPIENT_GAME)
			{
				aoTargets = m_vecGameListeners.toArray();
			}
			else
			{
				Debug.out(getClass().getName(), "no recipient for " + oMessage, Debug.LEVEL_WARNING);
				return;
			}
		}
		for (int i = 0; i < aoTargets.length; i++)
		{
			MessageListener oListener = (MessageListener) aoTargets[i];
			if (sTopic == null && oMessage.getRecipient() != null && !oMessage.getRecipient().equals(oListener.getID()))
				continue;
			try
			{
				oListener.getMessage(oMessage);
			}
			catch (Exception ex)
			{
				Debug.out(getClass().getName(), "error delivering " + oMessage, Debug.LEVEL_WARNING);
				Debug.out(getClass().getName(), ex, Debug.LEVEL_WARNING);
			}
		}
	}

	private static void addOnce(Vector vec, Object o)
	{
		if (o == null)
			return;
		for (int i = 0; i < vec.size(); i++)
		{
			if (vec.get(i) == o)
				return;
		}
		vec.add(o);
	}

	private static void removeFrom(Vector vec, Object o)
	{
		for (int i = vec.size() - 1; i >= 0; i--)
		{
			if (vec.get(i) == o)
				vec.remove(i);
		}
	}
}
