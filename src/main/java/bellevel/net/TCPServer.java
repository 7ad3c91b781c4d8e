/*
 * Runs the server side of the same TCP protocol. It binds a listening socket on a background
 * thread, registers each accepted connection in a ClientList under the socket's hash code, and
 * hands it to a TCPServerThread together with this server. checkHandshake answers a client's
 * version request and promotes the connection to data status. send serializes a message once and
 * writes it to every client in data status, optionally skipping one socket. A separate settings
 * file supplies host, timeout and client limit after the inherited constructor has read the client
 * file, and closeNetwork writes them back.
 */
package bellevel.net;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Properties;

/**
 * implementierung des TCP netzwerkservers für den randomgameserver
 *
 */
public final class TCPServer extends TCPClient implements Runnable 
{	
	/**
	 * Client table size from the config, used by the constructors without a max argument;
	 * ClientList turns values outside 1..32 into 4.
	 */
	private int maxClients = 32;
	
	private final static int DEFAULT_MAX_CLIENTS = 32;	

	private ServerSocket serverSocket;
	private ClientList clientList;
	
	/**
	 * Separate from the inherited flag of the same name; only this one controls the accept loop.
	 */
	private boolean mainloop = true;
	
	private final String DEFAULT_CONFIG_FILE = "./config/TCPServer.config";
	
	/**
	 * konstruktor (auch für einstellungsüberschreibung)
	 * @param max
	 * @param broadcastName
	 * @param Port
	 */
	public TCPServer(int max, String broadcastName, int Port)
	{
		// The inherited constructor first applies the client config. The server file then
		// overrides host and timeout, and the arguments override host and port.
		super();
		loadProperties(DEFAULT_CONFIG_FILE);
		host = broadcastName;
		port = Port;
		checkProperties();
		// Sized from the argument, not from maxClients, so the configured limit is stored back
		// unchanged.
		clientList = new ClientList(max);
	}
	
	/**
	 * konstruktor (einstellungen aus der config datei)
	 */
	public TCPServer()
	{
		// Without a port argument the inherited default port 10001 is used.
		super();
		loadProperties(DEFAULT_CONFIG_FILE);
		checkProperties();
		clientList = new ClientList(maxClients);
	}
	
	/**
	 * konstruktor (einstellungen aus der config datei)
	 */
	public TCPServer(String broadcastName)
	{
		super();
		loadProperties(DEFAULT_CONFIG_FILE);
		host = broadcastName;
		checkProperties();
		clientList = new ClientList(maxClients);
	}
	
	/* (non-Javadoc)
	 * @see bellevel.net.TCPClient#isServer()
	 */
	public boolean isServer()
	{
		return true;
	}
	
	/* (non-Javadoc)
	 * @see bellevel.net.TCPClient#startNetwork()
	 */
	public void startNetwork()
	{
		new Thread(this).start();
	}

	/* (non-Javadoc)
	 * @see bellevel.net.TCPClient#closeNetwork()
	 */
	public void closeNetwork()
	{
		// Closing the server socket makes a blocked accept throw; the handler then sees mainloop
		// false and run returns. Connected client sockets are not closed here.
		mainloop = false;
		
		try
		{
			if(serverSocket != null)
				serverSocket.close();
		}
		catch (IOException ioex)
		{
			log(this,"IOException in closeNetwork().");
		}
		storeProperties(DEFAULT_CONFIG_FILE);
	}
	
	/**
	 * Methode zum lesen der properties
	 */
	private void loadProperties(String file)
	{
		log(this,"loading properties from " + file + "...");
		
		Properties options = new Properties();
		File configFile = new File(file);
		
		try (FileInputStream in = new FileInputStream(configFile))
		{
			options.load(in);
		}
		catch(IOException e)
		{
			log(this,"cannot load properties file. setting default values...");
		}
		
		String prop_host = options.getProperty("host", "127.0.0.1");
		String prop_timeout = options.getProperty("timeout", String.valueOf(DEFAULT_TIMEOUT));
		String prop_maxclients = options.getProperty("maxclients", String.valueOf(DEFAULT_MAX_CLIENTS));
		
		log(this,"host = " + prop_host);
		
		host = prop_host;
		
		try 
		{
			// A negative or unparseable timeout becomes 0.
			timeout = Integer.valueOf(prop_timeout).intValue();
			if(timeout < 0)
			{
				timeout = 0;
			}
		}
		catch(Exception e)
		{
			timeout = DEFAULT_TIMEOUT;
		}
		try 
		{
			// Only a negative or unparseable count falls back to 32. A value of 0 is kept, and
			// ClientList then uses 4 slots.
			maxClients = Integer.valueOf(prop_maxclients).intValue();
			if(maxClients < 0)
			{
				maxClients = DEFAULT_MAX_CLIENTS;
			}
		}
		catch(Exception e)
		{
			maxClients = DEFAULT_MAX_CLIENTS;
		}
		
		log(this,"timeout = " + timeout);
		log(this,"maxClients = " + maxClients);
	}
	
	/**
	 * Methode zum speichern der properties
	 */
	private void storeProperties(String file)
	{
		Properties options = new Properties();
		File configFile = new File(file);
		
		options.setProperty("host", host);
		options.setProperty("timeout", String.valueOf(timeout));
		options.setProperty("maxclients", String.valueOf(maxClients));

		try (FileOutputStream out = new FileOutputStream(configFile))
		{
			log(this,"storing properties...");
			log(this,"host = " + host);
			log(this,"timeout = " + timeout);
			log(this,"maxclients = " + maxClients);
			
			options.store(out, DEFAULT_CONFIG_FILE);
		}
		catch(IOException io)
		{
			log(this,"cannot store properties file.");
		}
	}
	
	/**
	 * Methode zum überprüfen der Properties
	 */
	private void checkProperties()
	{
		// Resolves host into the field that run binds to. On failure the field stays null,
		// listeners get STATUS_CRASHED and the server is closed.
		localHost = null;
		try
		{
			localHost = InetAddress.getByName(host);
			log(this,"checkProperties: localhost = " + localHost);
		}
		catch(UnknownHostException e)
		{
			sendStatusCode(NetworkListener.STATUS_CRASHED);
			closeNetwork();
		}
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	public void run()
	{
		try
		{
			// A backlog of 0 lets the platform choose the queue length; a null localHost listens
			// on every local address.
			serverSocket = new ServerSocket(port, 0, localHost);

			log(this,"run(): server listening on " + serverSocket);
			
			// Listeners hear STATUS_CONNECTED as soon as the port is bound, before any client
			// arrives.
			sendStatusCode(NetworkListener.STATUS_CONNECTED);
		
			Socket socket=null;
			while(mainloop)
			{
				socket = null; // bei einem fehler nur den hier angenommenen socket entfernen
				try
				{
					socket = serverSocket.accept();
					socket.setSoTimeout(timeout);

					log(this,"run(): connection from " + socket);

					// add client
					if(clientList.addClient(socket,STATUS_HANDSHAKE,socket.hashCode()))
					{
						// Each accepted client gets its own thread. Its slot starts in handshake
						// status, so broadcasts skip it until checkHandshake sets data.
						log(this,"run(): client accepted in list.");
						
						TCPServerThread t = new TCPServerThread(this, socket);
						new Thread(t).start();							
					}
					else
					{
						log(this,"run(): client not accepted. removing from list");
						// A full table or an already-listed socket ends up closed here.
						removeConnection(socket);
					}
				}
				catch (Exception e)
				{
					log(this, e.toString()+" in mainloop.");
					// An error while accepting or setting up one connection closes just that
					// socket and keeps the loop running.
					removeConnection(socket);
				}
			}
		}
		catch(Exception ex)
		{
			log(this, ex.toString()+" while creating ServerSocket");
			// Only a failure to bind, or another error outside the per-connection handler, ends
			// run and reports STATUS_CRASHED.
			sendStatusCode(NetworkListener.STATUS_CRASHED);
		}
	}
	
	/**
	 * handshake mit clienten durchführen
	 * @param socket
	 */
	protected void checkHandshake(Socket socket) throws Exception
	{
		// Reads the rest of the request written by the client's requestHandshake: version length
		// (0..255), version text and the client's current id. The leading mode int is not read
		// here.
		DataInputStream dataIn = new DataInputStream(socket.getInputStream());
		log(this,"checkHandshake(): handshake message from client...");
		int size = dataIn.readInt();
		if (size < 0 || size > MAX_VERSION_LENGTH)
			throw new IOException("handshake version length " + size);
		byte[] bytes = new byte[size];
		dataIn.readFully(bytes);
		String version = new String(bytes);
		// The received id is only logged; the reply always assigns the socket's hash code.
		int id = dataIn.readInt();

		log(this,"checkHandshake(): version = " + version + " : id = " + id);
		log(this,"checkHandshake(): writing \"okay\" to client.");
		
		// erst nach dem lesen sperren, damit ein langsamer client die anderen nicht aufhaelt
		synchronized (this)
		{
			DataOutputStream dataOut = new DataOutputStream(socket.getOutputStream());
			dataOut.writeInt(STATUS_HANDSHAKE);
			String s_version = "TCPServer for BelleVel";
			dataOut.writeInt(s_version.length());
			dataOut.write(s_version.getBytes());
		
			log(this,"checkHandshake(): write: version = " + s_version);
		
			// Only the exact client version string is accepted; anything else gets
			// HANDSHAKE_DENIED and the connection is dropped.
			if (version.equals("TCPClient for BelleVel"))
			{
				dataOut.writeInt(HANDSHAKE_OK);
				dataOut.writeInt(socket.hashCode());
			
				log(this,"checkHandshake(): write: typ = HANDSHAKE_OK, id = " + socket.hashCode());
				log(this,"checkHandshake(): currentStatus: handshake=>data");
			
				// Setting data status is what makes sendBytes include this client in broadcasts.
				clientList.setStatus(socket,STATUS_DATA);
				dataOut.flush();
			}
			else
			{
				dataOut.writeInt(HANDSHAKE_DENIED);

				log(this,"checkHandshake(): denied message. removing conenction.");
			
				dataOut.flush();
				removeConnection(socket);
			}
		}
	}

	/**
	 * verbindung löschen
	 * @param socket
	 */
	protected void removeConnection(Socket socket)
	{
		log(this,"removeConnection(): removing socket " + socket + " from list");
		
		// A null socket or one not in the list leaves the table unchanged; only the close is
		// attempted.
		clientList.removeClient(socket);
		try
		{
			if(socket != null) socket.close();
		}
		catch(IOException iex)
		{
			log(this,"removeConnection(): cannot close socket (null).");
		}
	}
	
	/* (non-Javadoc)
	 * @see bellevel.net.TCPClient#send(bellevel.net.NetworkMessage)
	 */
	public void send(NetworkMessage nm)
	{
		// A null exclusion never matches a stored socket, so the message goes to all clients in
		// data status.
		send(nm, null);
	}

	/**
	 * sende nachricht mit ausnahme für socket
	 * @param nm
	 * @param s
	 */
	public void send(NetworkMessage nm, Socket s)
	{
		if(nm != null)
		{
			// Serialized once, and the same bytes are written to each recipient; a failed encoding
			// sends nothing.
			byte[] bytes = encodeMessage(nm);
			if(bytes != null && bytes.length > 0)
			{
				sendBytes(bytes, s);
			}
		}
		else
		{
			log(this,"send(): message is null.");
		}
	}

	/**
	 * sendet bytes an alle clienten im datenstatus, ausser an socket s
	 * @param bytes
	 * @param s
	 */
	protected synchronized void sendBytes(byte[] bytes, Socket s)
	{
		DataOutputStream dataOut = null;
		Socket[] sockets = clientList.getSockets();

		for (int i = 0; i < sockets.length; i++)
		{
			// Free slots, the excluded socket and clients still in handshake are skipped.
			if((sockets[i] != null) && (sockets[i] != s) && (clientList.getStatus(sockets[i]) == STATUS_DATA))
			{
				try
				{
					log(this,"sendBytes(): write " + bytes.length + " bytes to " + sockets[i]);
					dataOut = new DataOutputStream(sockets[i].getOutputStream());
					// The mode written is the client's status, STATUS_DATA as checked above, which
					// the client's run reads as a data frame.
					dataOut.writeInt(clientList.getStatus(sockets[i]));
					dataOut.writeInt(bytes.length);
					dataOut.write(bytes);
					dataOut.flush();
				}
				catch (Exception ex)
				{
					log(this, ex + " in sendBytes().");
					// A client that fails a write is removed and closed. The loop continues over
					// the same array, in which that slot is now null.
					removeConnection(sockets[i]);
				}
			}
		}
	}

	/* (non-Javadoc)
	 * @see bellevel.net.TCPClient#sendBytes(byte[])
	 */
	protected synchronized void sendBytes(byte[] bytes)
	{
		// Overrides the inherited single-socket write, so any inherited caller broadcasts to all
		// data-status clients instead.
		sendBytes(bytes,null);
	}
}
