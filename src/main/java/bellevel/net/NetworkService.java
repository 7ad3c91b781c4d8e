package bellevel.net;

/**
 * zum senden von daten an server / alle clienten
 */
public interface NetworkService
{
	/**
	 * eine nachricht an den internen socket senden.
	 * wenn der dienst is_server = true hat sendet er an alle clienten
	 * wenn false dann einfach an den server
	 * @param message
	 */
	public void send(NetworkMessage message);
	
	/**
	 * wenn netzwerkdienst fertig ist
	 */
	public void closeNetwork();
	
	/**
	 * bei datenempfang benachrichtigen
	 * @param listener
	 */
	public void addNetworkListener(NetworkListener listener);
	
	/**
	 * listener entfernen
	 * @param listener
	 */
	public void removeNetworkListener(NetworkListener listener);
	
	/**
	 * netzwerk starten
	 */
	public void startNetwork();
	
	/**
	 * ist der dienst der server?
	 * @return false wenn nicht
	 */
	public boolean isServer();
	
	/**
	 * adresse vom host
	 * @return
	 */
	public String getHost();
}
