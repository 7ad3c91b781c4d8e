package bellevel.message;

/**
 * Empfaenger von Nachrichten des MessageService.
 */
public interface MessageListener
{
	/**
	 * wird vom MessageService mit jeder Nachricht fuer diesen Teilnehmer aufgerufen
	 */
	public void getMessage(Message oMessage);

	/**
	 * @return die ID, unter der der Teilnehmer Nachrichten erhaelt
	 */
	public ID getID();
}
