/*
 * Keeps a fixed-size table of client sockets in three parallel arrays indexed by slot: an integer
 * id, the socket and a status code. Slots are found by linear scan, either by socket identity or
 * by id. A slot counts as free while its socket is null. Adding and removing are synchronized on
 * the list; status reads and writes are not.
 */
package bellevel.net;

import java.net.Socket;

import bellevel.util.Debug;

public class ClientList
{
	private static final int MAX_CLIENTS=4;
	private static final int ABSOLUT_MAX_CLIENTS=32;

	private int[] clients_id;
	private Socket[] clients_socket;
	private int[] clients_status;

	public ClientList()
	{
		this(MAX_CLIENTS);
	}

	/**
	 * Sizes outside 1..32 fall back to 4, so new ClientList(0) and new ClientList(40) both give
	 * four slots.
	 */
	public ClientList(int maxClients)
	{
		if(maxClients < 1 || maxClients > ABSOLUT_MAX_CLIENTS)
			maxClients = MAX_CLIENTS;

		clients_id = new int[maxClients];
		clients_socket = new Socket[maxClients];
		clients_status = new int[maxClients];
	}

	/**
	 * Looks first for a slot holding the same id and, if found, replaces its socket and status.
	 * Otherwise a non-null socket not already stored takes the first free slot. False means a null
	 * or already-stored socket, or a full table.
	 */
	public synchronized boolean addClient(Socket s, int clientstatus, int hashcode)
	{
		// update client if already exist
		int j = fromList(hashcode);
		if(j != -1)
		{
			clients_socket[j] = s;
			clients_status[j] = clientstatus;
			Debug.out(this.getClass().getName(),"client from list",Debug.LEVEL_NOTICE);
			return true;
		}
		// add client to list if not already in (and slots free)
		else if((inList(s) == -1) && (s != null))
		{
			int i = freePos();
			if(i != -1)
			{
				clients_id[i] = hashcode;
				clients_socket[i] = s;
				clients_status[i] = clientstatus;
				Debug.out(this.getClass().getName(),"client not in list. added.",Debug.LEVEL_NOTICE);
				return true;
			}
			return false;
		}
		return false;
	}

	public synchronized void removeClient(Socket s)
	{
		if(s != null)
		{
			int i = inList(s);
			if(i != -1)
			{
				clients_id[i] = -1;
				clients_socket[i] = null;
				clients_status[i] = -1;
			}
		}
	}

	public int getStatus(Socket s)
	{
		int i = inList(s);
		if(i != -1)
		{
			return clients_status[i];
		}
		return -1;
	}
	
	public void setStatus(Socket s, int clientstatus)
	{
		int i = inList(s);
		if(i != -1)
		{
			clients_status[i] = clientstatus;
		}
	}
	
	/**
	 * Compares references, not equals, so only the identical socket object matches.
	 */
	private int inList(Socket s)
	{
		for (int i = 0; i < clients_socket.length; i++)
		{
			if (s == clients_socket[i])
				return i;
		}
		return -1;
	}

	private int fromList(int hashcode)
	{
		for (int i = 0; i < clients_socket.length; i++)
		{
			if (hashcode == clients_id[i])
				return i;
		}
		return -1;
	}

	private int freePos()
	{
		for (int i = 0; i < clients_socket.length; i++)
		{
			if (clients_socket[i] == null)
				return i;
		}
		return -1;
	}

	/**
	 * Returns the internal array itself, with nulls for free slots, so callers see later additions
	 * and removals.
	 */
	public Socket[] getSockets()
	{
		return clients_socket;
	}
}
