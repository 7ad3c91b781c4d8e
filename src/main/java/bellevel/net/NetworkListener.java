package bellevel.net;

/**
 * zum empfang von daten von einem clienten / server
 */
public interface NetworkListener
{
	public final static int STATUS_CRASHED = 1;
	public final static int STATUS_DENIED = 2;
	public final static int STATUS_RECONNECT = 3;
	public final static int STATUS_CONNECTED = 9;
	
	/**
	 * wird aufgerufen wenn eine nachricht vom netzwerk eingetroffen ist
	 * @param message
	 */
	public void networkMessageReceived(NetworkMessage message);
	
	/**
	 * statuscode z.bsp wenn ein netzwerkabbruch erkannt wurde
	 * siehe interface nfos
	 */
	public void networkStatus(int statusCode);
}
