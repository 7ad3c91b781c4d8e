/*
 * Runs a real TCPServer and TCPClients on the local machine. It checks relaying between them, the
 * port given to the server, a client that stalls in its handshake, a client that is denied, and
 * which classes decodeMessage accepts. Collector records a client's messages and status codes, and
 * GameListener plays the server's game through MessageService. waitFor polls a Vector until it
 * reaches a count. Each test closes its clients, server and sockets in finally, so the ports are
 * free again for the next test.
 */
package bellevel.net;

import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import javax.vecmath.Vector4f;

import org.junit.Test;

import bellevel.message.ID;
import bellevel.message.Message;
import bellevel.message.MessageListener;
import bellevel.message.MessageService;
import bellevel.message.PlayerNewContent;

/**
 * Server und zwei Clienten auf dem Rechner selbst (Adresse und Port aus der Konfiguration):
 * Nachrichten eines Clienten erreichen den Server und den anderen Clienten,
 * Nachrichten des Servers beide Clienten. Dazu Handshake, Port des Servers und die Klassen,
 * die der Empfaenger liest.
 */
public class TCPNetworkTest
{
	/** sammelt Nachrichten und Status eines Clienten */
	static class Collector implements NetworkListener
	{
		/**
		 * Network callbacks can run on other threads; Vector's synchronized methods let the test
		 * thread poll the sizes while those threads add to them.
		 */
		Vector m_vecMessages = new Vector();
		Vector m_vecStatus = new Vector();
		public void networkMessageReceived(NetworkMessage message) { m_vecMessages.add(message); }
		public void networkStatus(int statusCode) { m_vecStatus.add(new Integer(statusCode)); }
	}

	/** das Spiel auf dem Server (Empfaenger der Gruppe 2) */
	static class GameListener implements MessageListener
	{
		ID m_oID = new ID();
		Vector m_vecReceived = new Vector();
		public void getMessage(Message oMessage) { m_vecReceived.add(oMessage); }
		public ID getID() { return m_oID; }
	}

	private static void waitFor(Vector vec, int iCount) throws InterruptedException
	{
		// Polls every 20 ms, up to 250 times (about 5 s), then requires the exact count.
		for (int i = 0; i < 250 && vec.size() < iCount; i++)
			Thread.sleep(20);
		assertEquals(iCount, vec.size());
	}

	private static TCPClient startClient(Collector c) throws InterruptedException
	{
		TCPClient oClient = new TCPClient();
		// The listener is added before startNetwork so that the first status, which must be
		// STATUS_CONNECTED, is not missed.
		oClient.addNetworkListener(c);
		oClient.startNetwork();
		waitFor(c.m_vecStatus, 1);
		assertEquals(new Integer(NetworkListener.STATUS_CONNECTED), c.m_vecStatus.get(0));
		return oClient;
	}

	@Test
	public void messagesReachServerAndAreRelayed() throws Exception
	{
		MessageService oService = MessageService.getInstance();
		GameListener oGame = new GameListener();
		TCPServer oServer = new TCPServer();
		Collector oServerStatus = new Collector();
		oServer.addNetworkListener(oServerStatus);
		// With the server as the service's network, messages the server receives reach oGame
		// through MessageService, and SEND_NETWORK sends go out through the server.
		oService.setNetworkService(oServer);
		oService.addMessageListener(oGame, "network.state");
		TCPClient oClient1 = null, oClient2 = null;
		try
		{
			oServer.startNetwork();
			waitFor(oServerStatus.m_vecStatus, 1);
			assertEquals(new Integer(NetworkListener.STATUS_CONNECTED), oServerStatus.m_vecStatus.get(0));

			Collector c1 = new Collector(), c2 = new Collector();
			oClient1 = startClient(c1);
			// Two clients are needed: the relay shows in what the second one receives from the
			// first.
			oClient2 = startClient(c2);

			// Client 1 tritt bei: das Spiel des Servers und Client 2 erhalten es, Client 1 nicht
			ID idPlayer = new ID();
			oClient1.send(new Message(idPlayer, new PlayerNewContent(idPlayer), MessageService.RECIPIENT_GAME));
			waitFor(oGame.m_vecReceived, 2);   // network.state 9, dann PlayerNew
			Message oAtServer = (Message) oGame.m_vecReceived.get(1);
			assertEquals(idPlayer, ((PlayerNewContent) oAtServer.getContent()).getID());
			waitFor(c2.m_vecMessages, 1);
			assertEquals(idPlayer, ((Message) c2.m_vecMessages.get(0)).getSender());

			// der Server sendet (nur Netz): beide Clienten erhalten es
			oService.sendMessage(new Message(oGame.getID(), "request_score_content_message_and_quit", MessageService.RECIPIENT_ALL), MessageService.SEND_NETWORK, 0);
			// Exact counts: c1 holds only the server's message, so its own join was not echoed
			// back to it, while c2 holds the join and this message.
			waitFor(c1.m_vecMessages, 1);
			waitFor(c2.m_vecMessages, 2);
			assertEquals("request_score_content_message_and_quit", ((Message) c1.m_vecMessages.get(0)).getContent());
			// Still 2, so a SEND_NETWORK send from the server is not delivered to its own local
			// listeners.
			assertEquals(2, oGame.m_vecReceived.size());
		}
		finally
		{
			// The null checks cover a failure before a client was started; the clients close
			// before the server.
			if (oClient1 != null) oClient1.closeNetwork();
			if (oClient2 != null) oClient2.closeNetwork();
			oServer.closeNetwork();
			oService.setNetworkService(null);
			oService.removeMessageListener(oGame);
		}
	}

	/** der Empfaenger liest, was das Spiel sendet (hier Monsterpositionen), aber keine fremden Klassen */
	@Test
	public void decodeReadsTheGamesMessagesOnly()
	{
		TCPClient oClient = new TCPClient();
		Hashtable htPositions = new Hashtable();
		htPositions.put(new ID(), new Vector4f(8, 0, 1, 0));
		// Round trip through encodeMessage and decodeMessage without any socket; a Hashtable of ID
		// to Vector4f must come back equal.
		Message oRead = (Message) oClient.decodeMessage(oClient.encodeMessage(new Message(new ID(), htPositions, MessageService.RECIPIENT_GAME)));
		assertEquals(htPositions, oRead.getContent());
		// A Date is not a class the decoder accepts, so decodeMessage returns null instead of a
		// message.
		assertNull(oClient.decodeMessage(oClient.encodeMessage(new Message(new ID(), new Date(), MessageService.RECIPIENT_GAME))));
	}

	/** der Server lauscht auf dem Port, der ihm im Konstruktor gegeben wird */
	@Test
	public void serverListensOnTheGivenPort() throws Exception
	{
		// Binding port 0 lets the system choose a free port; closing it at once leaves that number
		// free for the server.
		ServerSocket oFree = new ServerSocket(0);
		int iPort = oFree.getLocalPort();
		oFree.close();
		TCPServer oServer = new TCPServer(4, "127.0.0.1", iPort);
		Collector c = new Collector();
		oServer.addNetworkListener(c);
		try
		{
			oServer.startNetwork();
			waitFor(c.m_vecStatus, 1);
			// Connecting a plain Socket without error shows the server listens on iPort; it closes
			// at once without any handshake.
			new Socket("127.0.0.1", iPort).close();
		}
		finally
		{
			oServer.closeNetwork();
		}
	}

	/** ein Client, der seinen Handshake nicht zu Ende sendet, haelt weder andere Clienten noch Sendungen auf */
	@Test
	public void unfinishedHandshakeStallsNoOne() throws Exception
	{
		TCPServer oServer = new TCPServer();
		Collector oServerStatus = new Collector();
		oServer.addNetworkListener(oServerStatus);
		Socket oSlow = null;
		TCPClient oClient = null;
		try
		{
			oServer.startNetwork();
			waitFor(oServerStatus.m_vecStatus, 1);
			oSlow = new Socket("127.0.0.1", oServer.port);
			// Sends only the first int of a handshake and then nothing more.
			new DataOutputStream(oSlow.getOutputStream()).writeInt(TCPClient.STATUS_HANDSHAKE);
			// The pause lets the server accept the slow socket first, so the client's connect and
			// the broadcast both happen while that handshake is still pending.
			Thread.sleep(200);

			Collector c = new Collector();
			oClient = startClient(c);
			oServer.send(new Message(new ID(), "request_score_content_message_and_quit", MessageService.RECIPIENT_ALL));
			// One message within about 5 s shows that neither the connection nor the send waited
			// on the slow socket.
			waitFor(c.m_vecMessages, 1);
		}
		finally
		{
			if (oSlow != null) oSlow.close();
			if (oClient != null) oClient.closeNetwork();
			oServer.closeNetwork();
		}
	}

	/** ein abgewiesener Client schliesst jeden Socket und gibt nach seinen 10 Versuchen auf */
	@Test
	public void deniedClientClosesAndGivesUp() throws Exception
	{
		final ServerSocket oDenier = new ServerSocket(new TCPClient().port, 0, InetAddress.getByName("127.0.0.1"));
		final Vector vecAccepted = new Vector();
		new Thread() {
			public void run()
			{
				try
				{
					// Serves up to 11 connections; when the client stops at 10, the thread is left
					// blocked in accept until the ServerSocket is closed, and the resulting
					// IOException ends it.
					while (vecAccepted.size() < 11)
					{
						Socket s = oDenier.accept();
						vecAccepted.add(s);
						DataInputStream dataIn = new DataInputStream(s.getInputStream());
						// Reads the client's opening frame (an int, a length-prefixed byte block
						// and another int) only to keep the stream in step; the values are
						// discarded.
						dataIn.readInt();
						dataIn.readFully(new byte[dataIn.readInt()]);
						dataIn.readInt();
						DataOutputStream dataOut = new DataOutputStream(s.getOutputStream());
						// Replies with the handshake status, a zero int and HANDSHAKE_DENIED,
						// refusing this attempt.
						dataOut.writeInt(TCPClient.STATUS_HANDSHAKE);
						dataOut.writeInt(0);
						dataOut.writeInt(TCPClient.HANDSHAKE_DENIED);
					}
				}
				catch (IOException ex)
				{
				}
				try { oDenier.close(); } catch (IOException ex) {}
			}
		}.start();
		TCPClient oClient = new TCPClient();
		Collector c = new Collector();
		oClient.addNetworkListener(c);
		try
		{
			oClient.startNetwork();
			waitFor(c.m_vecStatus, 11);   // 10 x abgewiesen, dann aufgegeben
			// The last of the 11 statuses must be STATUS_CRASHED, and the fake server must have
			// seen exactly 10 connections.
			assertEquals(new Integer(NetworkListener.STATUS_CRASHED), c.m_vecStatus.lastElement());
			assertEquals(10, vecAccepted.size());
			for (int i = 0; i < vecAccepted.size(); i++)
			{
				Socket s = (Socket) vecAccepted.get(i);
				// read returning -1 within one second means the client closed its end of this
				// socket; a socket left open would time out with an exception instead.
				s.setSoTimeout(1000);
				assertEquals(-1, s.getInputStream().read());
				s.close();
			}
		}
		finally
		{
			oClient.closeNetwork();
			// Closing the ServerSocket also releases the accept thread if it is still waiting.
			oDenier.close();
		}
	}
}
