/*
 * Drives the shared MessageService singleton with Collector listeners that record what reaches
 * them, and with a FakeNetwork that records what would go out. Because the service outlives each
 * test, tearDown detaches the network and removes the three collectors. The tests cover delivery
 * by ID, by group and by topic, the SEND_LOCAL and SEND_NETWORK modes, a message that arrives from
 * the network, and a delayed send. waitFor polls for deliveries that may arrive later.
 */
package bellevel.message;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;

import bellevel.net.NetworkListener;
import bellevel.net.NetworkMessage;
import bellevel.net.NetworkService;

/**
 * Zustellung durch den MessageService: nach ID, Gruppe, Thema, Modus und verzoegert.
 */
public class MessageServiceTest
{
	/** sammelt die empfangenen Nachrichten */
	static class Collector implements MessageListener
	{
		/**
		 * Each Collector gets its own ID, so a and b differ by ID even though equals treats them
		 * as the same.
		 */
		ID m_oID = new ID();
		Vector m_vecReceived = new Vector();
		/**
		 * Appends in arrival order, so index 2 below is the third message received.
		 */
		public void getMessage(Message oMessage) { m_vecReceived.add(oMessage); }
		public ID getID() { return m_oID; }
		/** wie Item: gleich, sobald die Klasse gleich ist */
		public boolean equals(Object o) { return o instanceof Collector; }
	}

	/** merkt sich, was ins Netz gehen sollte */
	static class FakeNetwork implements NetworkService
	{
		/**
		 * Keeps every message passed to send, in order; the other methods do nothing, and isServer
		 * reports false.
		 */
		Vector m_vecSent = new Vector();
		public void send(NetworkMessage message) { m_vecSent.add(message); }
		public void closeNetwork() {}
		public void addNetworkListener(NetworkListener listener) {}
		public void removeNetworkListener(NetworkListener listener) {}
		public void startNetwork() {}
		public boolean isServer() { return false; }
		public String getHost() { return null; }
	}

	private MessageService m_oService = MessageService.getInstance();
	private Collector a = new Collector(), b = new Collector(), game = new Collector();

	@After
	public void tearDown()
	{
		// Null detaches the FakeNetwork, so the next test starts without a network unless it sets
		// one.
		m_oService.setNetworkService(null);
		m_oService.removeMessageListener(a);
		m_oService.removeMessageListener(b);
		m_oService.removeMessageListener(game);
	}

	/**
	 * Writes o with Java serialization and reads it back, giving a new object as if it had come
	 * over the network; o must be Serializable.
	 */
	private static Object copy(Object o) throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new ObjectOutputStream(out).writeObject(o);
		return new ObjectInputStream(new ByteArrayInputStream(out.toByteArray())).readObject();
	}

	@Test
	public void deliversByIdGroupAndTopic() throws Exception
	{
		m_oService.addMessageListener(a);
		m_oService.addMessageListener(a);   // doppelt angemeldet: trotzdem nur einmal zugestellt
		m_oService.addMessageListener(b);   // equals(a), aber ein anderer Teilnehmer
		m_oService.addMessageListener(game, "network.state");

		// nach ID, auch mit einer uebers Netz kopierten ID
		m_oService.sendMessage(new Message(null, "hideItem", (ID) copy(a.getID())), MessageService.SEND_LOCAL);
		// The service has to match the copied ID to a by value, and b, though equal to a by
		// equals, must get nothing.
		assertEquals(1, a.m_vecReceived.size());
		assertEquals(0, b.m_vecReceived.size());

		// Gruppe 0 erreicht alle, Gruppe 2 nur die Spiele
		m_oService.sendMessage(new Message(null, "request_score_content_message_and_quit", MessageService.RECIPIENT_ALL));
		m_oService.sendMessage(new Message(null, new PlayerNewContent(new ID()), 2));
		// RECIPIENT_ALL reached a, b and game, while group 2 reached only game; with a's earlier
		// message this gives 2, 1 and 2, and a's double registration produced no extra copy.
		assertEquals(2, a.m_vecReceived.size());
		assertEquals(1, b.m_vecReceived.size());
		assertEquals(2, game.m_vecReceived.size());

		// Netzwerkstatus nur an die Abonnenten des Themas
		m_oService.networkStatus(NetworkListener.STATUS_CONNECTED);
		// The status message can arrive later, so waitFor polls until game holds three; a stays at
		// 2 because it has no topic subscription.
		waitFor(game, 3);
		assertEquals(NetworkListener.STATUS_CONNECTED, ((NetworkStateMessage) ((Message) game.m_vecReceived.get(2)).getContent()).getNetworkState());
		assertEquals(2, a.m_vecReceived.size());

		// nach removeMessageListener nichts mehr
		m_oService.removeMessageListener(game);
		// SEND_LOCAL keeps the send off the network; game's count stays at 3 once it has been
		// removed.
		m_oService.sendMessage(new Message(null, "x", MessageService.RECIPIENT_ALL), MessageService.SEND_LOCAL);
		assertEquals(3, game.m_vecReceived.size());
	}

	@Test
	public void modeChoosesNetworkAndOrLocal() throws Exception
	{
		FakeNetwork oNet = new FakeNetwork();
		m_oService.setNetworkService(oNet);
		m_oService.addMessageListener(a);

		m_oService.sendMessage(new Message(null, "net", a.getID()), MessageService.SEND_NETWORK, 0);
		m_oService.sendMessage(new Message(null, "local", a.getID()), MessageService.SEND_LOCAL);
		m_oService.sendMessage(new Message(null, "both", a.getID()));
		// The network got "net" and "both"; a got "local" and "both", and "local" coming first
		// shows that "net" was never delivered locally.
		assertEquals(2, oNet.m_vecSent.size());
		assertEquals("net", ((Message) oNet.m_vecSent.get(0)).getContent());
		assertEquals(2, a.m_vecReceived.size());
		assertEquals("local", ((Message) a.m_vecReceived.get(0)).getContent());

		// aus dem Netz empfangen: nur lokal zugestellt, nicht zurueckgeschickt
		m_oService.networkMessageReceived((Message) copy(new Message(null, "remote", a.getID())));
		waitFor(a, 3);
		assertEquals(2, oNet.m_vecSent.size());
	}

	@Test
	public void delayedMessageArrivesLater() throws Exception
	{
		m_oService.addMessageListener(a);
		// With a 300 ms delay nothing has arrived after 100 ms; waitFor then polls for up to about
		// 2 s.
		m_oService.sendDelayedMessage(new Message(a.getID(), "showItem", a.getID()), 300);
		Thread.sleep(100);
		assertEquals(0, a.m_vecReceived.size());
		waitFor(a, 1);
	}

	private static void waitFor(Collector c, int iCount) throws InterruptedException
	{
		// Polls every 20 ms, at most 100 times (about 2 s), then asserts the exact count, so one
		// message too many fails just as one too few does.
		for (int i = 0; i < 100 && c.m_vecReceived.size() < iCount; i++)
			Thread.sleep(20);
		assertEquals(iCount, c.m_vecReceived.size());
	}
}
