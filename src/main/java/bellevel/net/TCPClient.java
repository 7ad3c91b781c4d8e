/*
 * Connects to a game server over TCP on a background thread, performs a version handshake and then
 * exchanges Java-serialized messages. Each received message and each connection status change is
 * passed to the registered listeners. Host, read timeout and reconnect limit come from a
 * properties file at construction and are written back by closeNetwork. startNetwork must run
 * before send does anything, because send only writes once the handshake has set the status to
 * data. Every frame starts with an int mode: data frames follow it with an int length and that
 * many bytes, and handshake frames with a length-prefixed version string and ints.
 */
package bellevel.net;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import bellevel.util.Debug;

/**
 * implementierung eines TCP netzwerk clienten randomgameserver
 */
public class TCPClient implements Runnable, NetworkService
{
	/**
	 * Listeners in registration order; addNetworkListener caps the list at maxNetworkListeners.
	 */
	private Vector listenerList = new Vector();
	private final static int maxNetworkListeners = 255;
 
	protected int port = 10001;

	// stati für handshake am server
	protected final static int STATUS_OFFLINE = 0;
	/**
	 * These values are also sent as the leading mode int of frames: STATUS_HANDSHAKE for handshake
	 * frames, STATUS_DATA for data frames.
	 */
	protected final static int STATUS_HANDSHAKE = 1;
	protected final static int STATUS_DATA = 2;

	/**
	 * Result codes the server writes after its version string in the handshake reply.
	 */
	protected final static int HANDSHAKE_OK = 10;
	protected final static int HANDSHAKE_DENIED = 11;
	protected final static int MAX_VERSION_LENGTH = 255; // obergrenze fuer die versionskennung im handshake

	// nur die klassen, aus denen die nachrichten des spiels bestehen, werden gelesen
	private final static ObjectInputFilter MESSAGE_FILTER = ObjectInputFilter.Config.createFilter(
		"bellevel.message.*;javax.vecmath.Point3i;javax.vecmath.Tuple3i;javax.vecmath.Vector3d;javax.vecmath.Tuple3d;"
		+ "javax.vecmath.Vector4f;javax.vecmath.Tuple4f;java.net.URL;java.lang.Integer;java.lang.Number;"
		+ "java.util.Hashtable;java.util.Map$Entry;!*");

	protected String host = null;
	/**
	 * Socket read timeout in milliseconds; 0 means reads block without limit.
	 */
	protected int timeout = 0;
	protected InetAddress localHost;

	/**
	 * Number of consecutive failed connects, failed reads or denied handshakes tolerated before
	 * run gives up.
	 */
	private int reconnectMax = 10;
	protected final static int DEFAULT_RECONNECT_MAX = 10;
	protected final static int DEFAULT_TIMEOUT = 0; // infinite

	/**
	 * Replaced on every connect attempt in run, and also written to by sendBytes from other
	 * threads.
	 */
	private Socket socket;
	/**
	 * Id assigned by the server on HANDSHAKE_OK. It is -1 until then and is sent in every
	 * handshake request.
	 */
	private int currentID = -1;
	/**
	 * Drives both run's inner loop and send; only STATUS_DATA lets messages out.
	 */
	private int currentStatus = STATUS_OFFLINE;

	/**
	 * Cleared by closeNetwork so run stops after the current attempt.
	 */
	private boolean mainloop = true;
	private final String DEFAULT_CONFIG_FILE = "./config/TCPClient.config";
	
	protected final static boolean debug = false; /** for debug */

	/**
	 * Prints only when debug is true; with debug fixed at false it prints nothing.
	 */
	protected static void log(Object c, String msg) /** for debug */
	{
		if (debug == true)
		{
			System.out.println("bellevel.net.TCPClient(" + c.getClass().getName() + "): " + msg);
		}
	}

	/**
	 * konstruktor
	 */
	public TCPClient()
	{
		loadProperties(DEFAULT_CONFIG_FILE);
	}

	/**
	 * konstruktor
	 */
	public TCPClient(String host)
	{
		loadProperties(DEFAULT_CONFIG_FILE);
		this.host = host;
	}

	/* (non-Javadoc)
	 * @see bellevel.net.NetworkService#startNetwork()
	 */
	public void startNetwork()
	{
		// Each call starts another thread running run.
		new Thread(this).start();
	}

	/**
	 * Setzt den Hostnamen bzw die IP
	 * @param host der Hostname bzw die IP
	 */
	public void setHost(String host)
	{
		this.host = host;
		// Resolves the new name at once. An unknown host notifies listeners with STATUS_CRASHED
		// and closes the client.
		checkProperties();
	}
	
	/* (non-Javadoc)
	 * @see bellevel.net.NetworkService#isServer()
	 */
	public boolean isServer()
	{
		return false;
	}
	
	/* (non-Javadoc)
	 * @see bellevel.net.NetworkService#getHost()
	 */
	public String getHost()
	{
		return host;
	}

	/* (non-Javadoc)
	 * @see bellevel.net.NetworkService#closeNetwork()
	 */
	public void closeNetwork()
	{
		// beende socket und thread
		currentStatus = STATUS_OFFLINE;
		// Closing the socket below makes a read blocked in run throw. Its handler marks the client
		// offline, and with mainloop false both loops end.
		mainloop = false;

		try
		{
			if (socket != null)
				socket.close();
		}
		catch (IOException ioex)
		{
			log(this,"IOException in closeNetwork().");
		}
		// Persists the current host, timeout and reconnect limit, so a host set through setHost is
		// used by the next instance.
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
		catch (IOException e)
		{
			log(this,"cannot load properties file. setting default values...");
		}

		String prop_host = options.getProperty("host", "127.0.0.1");
		String prop_timeout = options.getProperty("timeout", String.valueOf(DEFAULT_TIMEOUT));
		String prop_reconnect = options.getProperty("reconnect", String.valueOf(DEFAULT_RECONNECT_MAX));

		log(this,"host = " + prop_host);

		host = prop_host;

		try
		{
			// A negative or unparseable timeout becomes 0; for example "-5" and "abc" both give 0.
			timeout = Integer.valueOf(prop_timeout);
			if (timeout < 0)
			{
				timeout = 0;
			}
		}
		catch (Exception e)
		{
			timeout = 0;
		}

		try
		{
			// A negative or unparseable limit becomes 10. A value of 0 is kept and makes run
			// report STATUS_CRASHED without trying to connect.
			reconnectMax = Integer.valueOf(prop_reconnect);
			if (reconnectMax < 0)
			{
				reconnectMax = DEFAULT_RECONNECT_MAX;
			}
		}
		catch (Exception e)
		{
			reconnectMax = DEFAULT_RECONNECT_MAX;
		}

		log(this,"timeout = " + timeout);
		log(this,"reconnect = " + reconnectMax);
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
		options.setProperty("reconnect", String.valueOf(reconnectMax));

		try (FileOutputStream out = new FileOutputStream(configFile))
		{
			log(this,"storing properties...");
			log(this,"host = " + host);
			log(this,"timeout = " + timeout);

			// The config path is written as the file's header comment.
			options.store(out, DEFAULT_CONFIG_FILE);
		}
		catch (IOException io)
		{
			log(this,"cannot store properties file.");
		}
	}

	/**
	 * Methode zum überprüfen der Properties
	 */
	private void checkProperties()
	{
		InetAddress localHost = null;
		try
		{
			// Only checks that the name resolves; run connects by name, not by this address.
			localHost = InetAddress.getByName(host);
		}
		catch (UnknownHostException e)
		{
			sendStatusCode(NetworkListener.STATUS_CRASHED);
			closeNetwork();
		}

	}

	/* (non-Javadoc)
	 * @see bellevel.net.NetworkService#addNetworkListener(bellevel.net.NetworkListener)
	 */
	public void addNetworkListener(NetworkListener nl)
	{
		// A null listener, an already-registered one, or any listener once 255 are registered is
		// ignored with only a log line.
		if(nl==null || listenerList.contains(nl) || listenerList.size()>=maxNetworkListeners)
		{
			log(this,"addNetworkListener(): listener null or already in list.");
		}
		else
		{
			listenerList.add(nl);
			return;
		}
	}

	/* (non-Javadoc)
	 * @see bellevel.net.NetworkService#removeNetworkListener(bellevel.net.NetworkListener)
	 */
	public void removeNetworkListener(NetworkListener nl)
	{
		if(nl==null || (listenerList.contains(nl) == false)) 
		{
			return;
		}
		
		listenerList.remove(nl);
	}

	/**
	 * sendet nachricht an alle listener
	 */
	protected synchronized void sendToNetworkListener(NetworkMessage message)
	{
		// A null message, which decodeMessage returns on any failure, reaches no listener.
		if(message!=null)
		{
			log(this,"sendToNetworkListener(): called.");
			NetworkListener nl;
			// Listeners run on the caller's thread while this object's lock is held, so sends from
			// other threads wait until every listener returns.
			Enumeration arrayEnum = this.listenerList.elements();

			while(arrayEnum.hasMoreElements())
			{
				nl = (NetworkListener)arrayEnum.nextElement();
				if(nl != null)
				{
					nl.networkMessageReceived(message);
				}
			}
		}
	}

	/**
	 * statuscode senden
	 * @param code
	 */
	protected synchronized void sendStatusCode(int code)
	{
		NetworkListener nl;
		Enumeration arrayEnum = this.listenerList.elements();

		while(arrayEnum.hasMoreElements())
		{
			nl = (NetworkListener)arrayEnum.nextElement();
			if(nl != null)
			{
				// Shares the object lock with message dispatch and sending, so status
				// notifications never interleave with them.
				nl.networkStatus(code);
			}
		}
	}

	/**
	 * netzwerkobjekt rückgabe (bei empfang)
	 * @param bytes
	 * @return 
	 */
	protected NetworkMessage decodeMessage(byte[] bytes)
	{
		ByteArrayInputStream byteIn = new ByteArrayInputStream(bytes);
		try
		{
			ObjectInputStream objIn = new ObjectInputStream(byteIn);
			// The filter admits only the listed message and value classes. Any other class in the
			// stream, caught by the closing !*, makes readObject throw, and this method returns
			// null.
			objIn.setObjectInputFilter(MESSAGE_FILTER);
			// A stream whose top object is not a NetworkMessage fails the cast and also yields
			// null.
			NetworkMessage obj = (NetworkMessage) objIn.readObject();
			return obj;
		}
		catch (Exception ex)
		{
			log(this, ex + " in decodeMessage().");
			return null;
		}
	}

	/**
	 * netzwerkobjekt in bytes umwandeln (bei senden)
	 * @param obj
	 * @return
	 */
	protected byte[] encodeMessage(NetworkMessage obj)
	{
		ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
		try
		{
			ObjectOutputStream objOut = new ObjectOutputStream(byteOut);
			objOut.writeObject(obj);
			objOut.flush();
			// Any serialization failure, such as a field that is not Serializable, returns null,
			// which send treats as nothing to send.
			return byteOut.toByteArray();
		}
		catch (Exception ex)
		{
			log(this, ex + " in encodeMessage()");
			return null;
		}
	}

	/**
	 * schliesse socket
	 * @param socket
	 */
	protected void closeSocket(Socket socket)
	{
		// Close errors are swallowed; callers go on to reconnect regardless.
		if (socket != null)
		{
			try
			{
				socket.close();
			}
			catch (IOException e)
			{
			}
		}
	}

	/**
	 * fordere einen handshake vom server an
	 * @param socket
	 */
	private synchronized void requestHandshake(Socket socket)
	{
		try
		{
			log(this,"requesting handshake...");
			DataOutputStream dataOut = new DataOutputStream(socket.getOutputStream());
			// Frame: mode STATUS_HANDSHAKE, version length, version bytes, then the current id.
			// The length is the character count, which equals the byte count for this ASCII text.
			dataOut.writeInt(STATUS_HANDSHAKE);
			String version = "TCPClient for BelleVel";
			dataOut.writeInt(version.length());
			dataOut.write(version.getBytes());
			dataOut.writeInt(currentID);
			dataOut.flush();
			log(this,"requestHandshake(): write: version = " + version + " : id = " + currentID);
		}
		catch (Exception ex)
		{
			log(this, ex + " in requestHandshake(). status => offline");
			// On a failed write the status falls to offline, but run still attempts the read that
			// follows before its inner loop ends.
			currentStatus = STATUS_OFFLINE;
		}
	}

	/**
	 * nach handshakebestätigung prüfen
	 * @param dataIn
	 */
	private synchronized void checkHandshake(DataInputStream dataIn) throws Exception
	{
		log(this,"checkHandshake(): handshake message from server...");
	
		int size = dataIn.readInt();
		// Rejects a length outside 0..255 before allocating, so a corrupt length ends the
		// connection through run's handler instead of creating a huge array.
		if (size < 0 || size > MAX_VERSION_LENGTH)
			throw new IOException("handshake version length " + size);
		byte[] bytes = new byte[size];
		dataIn.readFully(bytes);
		String version = new String(bytes);
		// The reply mirrors the request: the mode (already read by run), the version, then the
		// result type and, on HANDSHAKE_OK only, the assigned id.
		int typ = dataIn.readInt();

		log(this,"checkHandshake(): read: version = " + version + " : typ = " + typ);

		if (typ == HANDSHAKE_OK)
		{
			int id = dataIn.readInt();
			currentID = id;
			currentStatus = STATUS_DATA;

			log(this,"checkHandshake(): read: id = " + currentID);
			log(this,"checkHandshake(): currentStatus: handshake=>data");

			// The id and data status are set before listeners are told, so a send made from
			// networkStatus already goes out.
			sendStatusCode(NetworkListener.STATUS_CONNECTED);
		}
		else if (typ == HANDSHAKE_DENIED)
		{
			log(this,"checkHandshake(): ACCESS DENIED");

			sendStatusCode(NetworkListener.STATUS_DENIED);
			// A type other than OK or DENIED leaves the status at handshake, so run sends another
			// request before its next read.
			currentStatus = STATUS_OFFLINE;
		}
	}

	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	public void run()
	{
		// Counts consecutive failures; only a received data frame resets it. With reconnectMax 10,
		// ten refused connects in a row end the loop and produce STATUS_CRASHED.
		int reconnectCount = 0;
		while (mainloop && reconnectCount < reconnectMax)
		{
			currentStatus = STATUS_OFFLINE;
			DataInputStream dataIn = null;

			// try to connect...
			try
			{
				log(this,"run(): connecting...");
				socket = new Socket(host, port);
				socket.setSoTimeout(timeout);
				dataIn = new DataInputStream(socket.getInputStream());
				log(this,"run(): connected (" + socket + ")");

				// Setting handshake here is what lets the inner loop run. A failed connect leaves
				// the status offline, so the outer loop tries again at once.
				currentStatus = STATUS_HANDSHAKE;
			}
			catch (BindException e)
			{
				log(this,"BindException in mainloop.");
				sendStatusCode(NetworkListener.STATUS_RECONNECT);
				reconnectCount++;
			}
			catch (IOException io)
			{
				log(this,"IOException in mainloop.");
				sendStatusCode(NetworkListener.STATUS_RECONNECT);
				reconnectCount++;
			}

			// try to get/send data on succesfully connection
			while (currentStatus == STATUS_HANDSHAKE || currentStatus == STATUS_DATA)
			{
				// While the handshake is pending, a request is written before every read, so the
				// first frame goes out right after connecting.
				if (currentStatus == STATUS_HANDSHAKE)
				{
					requestHandshake(socket);
				}
				
				try
				{
					// Blocks until the server sends, up to timeout when it is non-zero. A timeout
					// throws and counts as a failure, like a lost connection.
					int mode = dataIn.readInt();

					log(this,"run(): message arrived. status = " + mode);

					// handshake message
					if (mode == STATUS_HANDSHAKE)
					{
						checkHandshake(dataIn);
						// abgewiesen: socket schliessen, zaehlt als fehlversuch
						if (currentStatus == STATUS_OFFLINE)
						{
							closeSocket(socket);
							reconnectCount++;
						}
					}
					// data message
					else
					{
						// Any mode other than handshake is read as a data frame: a length, then
						// exactly that many bytes.
						int size = dataIn.readInt();
						log(this,"run(): read " + size + " bytes from server");

						// A negative length throws here and is handled like a lost connection.
						byte[] bytes = new byte[size];
						dataIn.readFully(bytes);

						// A complete data frame shows the link works, so the failure count starts
						// over.
						reconnectCount = 0;

						sendToNetworkListener(decodeMessage(bytes));

					}
				}
				catch(Exception e) //Wenn ein Fehler auftritt, Debugmeldung und AusfallNachricht an Networklistener schicken weil e.g. Server nicht mehr da.
				{
					Debug.out(this.getClass().getName(),"server is gone. closing socket. trying to reconnect.",Debug.LEVEL_NOTICE);
					closeSocket(socket);
					currentStatus = STATUS_OFFLINE;
					reconnectCount++;
					sendStatusCode(NetworkListener.STATUS_RECONNECT);
				}
			}
		}

		// no connection to server...
		if (reconnectCount >= reconnectMax)
		{
			// Reached only when failures used up the limit; an exit caused by closeNetwork skips
			// this while the count is still below it.
			sendStatusCode(NetworkListener.STATUS_CRASHED);
			closeNetwork();
		}
	}

	/* (non-Javadoc)
	 * @see bellevel.net.NetworkService#send(bellevel.net.NetworkMessage)
	 */
	public void send(NetworkMessage nm)
	{
		// Messages are dropped, with only a log line, unless a message is given and the handshake
		// has completed.
		if (nm != null && (currentStatus == STATUS_DATA))
		{
			byte[] bytes = encodeMessage(nm);
			if (bytes != null && bytes.length > 0)
			{
				sendBytes(bytes);
			}
			else
			{
				log(this,"send(): bytes is NULL after encodeMessage()");
			}
		}
		else
		{
			log(this,"send(): called but client offline or status != data.");
			log(this,"send(): message = " + ((nm == null) ? "null" : "not null") + "; currentStatus = " + currentStatus);
		}
	}

	/**
	 * senden von bytes (auf empfang)
	 * @param bytes
	 */
	protected synchronized void sendBytes(byte[] bytes)
	{
		try
		{
			DataOutputStream dataOut = new DataOutputStream(socket.getOutputStream());
			// The current status (STATUS_DATA when reached through send) is written as the mode,
			// then the length and bytes. Synchronization keeps frames from different threads from
			// interleaving with each other or with a handshake request.
			dataOut.writeInt(currentStatus);
			dataOut.writeInt(bytes.length);
			dataOut.write(bytes);
			dataOut.flush();
			log(this,"sendBytes(): sending " + bytes.length + " bytes.");
		}
		catch (Exception ex)
		{
			log(this, ex + " in sendBytes(). currentStatus: data=>offline");
			// A write failure marks the client offline and reports STATUS_CRASHED; reconnecting is
			// left to run's loop.
			currentStatus = STATUS_OFFLINE;
			sendStatusCode(NetworkListener.STATUS_CRASHED);
		}
	}
}
