package bellevel.net;

import java.io.DataInputStream;
import java.net.Socket;

/**
 * Thread des TCPServers fuer einen angemeldeten Clienten: fuehrt den Handshake durch,
 * gibt jede Nachricht des Clienten an die Listener des Servers und reicht sie an
 * alle anderen Clienten weiter.
 */
public class TCPServerThread implements Runnable
{
	private TCPServer server;
	private Socket socket;

	public TCPServerThread(TCPServer server, Socket socket)
	{
		this.server = server;
		this.socket = socket;
	}

	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	public void run()
	{
		try
		{
			// ungepuffert, da checkHandshake den Stream selbst noch einmal liest
			DataInputStream dataIn = new DataInputStream(socket.getInputStream());
			while (true)
			{
				int mode = dataIn.readInt();

				TCPClient.log(this,"run(): message arrived. status = " + mode);

				// handshake message
				if (mode == TCPClient.STATUS_HANDSHAKE)
				{
					server.checkHandshake(socket);
				}
				// data message
				else
				{
					int size = dataIn.readInt();
					byte[] bytes = new byte[size];
					dataIn.readFully(bytes);

					NetworkMessage nm = server.decodeMessage(bytes);
					if (nm != null)
					{
						server.sendToNetworkListener(nm);
						server.send(nm, socket);
					}
				}
			}
		}
		catch (Exception e)
		{
			TCPClient.log(this, e + " in run(). client is gone.");
			server.removeConnection(socket);
		}
	}
}
