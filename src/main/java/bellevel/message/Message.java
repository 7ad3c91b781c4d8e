package bellevel.message;

import bellevel.net.NetworkMessage;

/**
 * Eine Nachricht: Absender, Inhalt und Empfaenger. Der Empfaenger ist entweder eine ID
 * oder eine Gruppe (0 = alle Teilnehmer, 2 = die Spiele). Wird ueber das Netz serialisiert.
 */
public class Message implements NetworkMessage
{
	private static final long serialVersionUID = 1L;

	private ID m_oSender;
	private Object m_oContent;
	private ID m_oRecipient;
	private int m_iRecipientGroup = -1;

	/**
	 * Nachricht an den/die Teilnehmer mit der ID oRecipient
	 */
	public Message(ID oSender, Object oContent, ID oRecipient)
	{
		m_oSender = oSender;
		m_oContent = oContent;
		m_oRecipient = oRecipient;
	}

	/**
	 * Nachricht an eine Gruppe (0 = alle, 2 = die Spiele)
	 */
	public Message(ID oSender, Object oContent, int iRecipientGroup)
	{
		m_oSender = oSender;
		m_oContent = oContent;
		m_iRecipientGroup = iRecipientGroup;
	}

	public ID getSender()
	{
		return m_oSender;
	}

	public Object getContent()
	{
		return m_oContent;
	}

	/**
	 * @return die Empfaenger-ID, null wenn an eine Gruppe adressiert
	 */
	public ID getRecipient()
	{
		return m_oRecipient;
	}

	/**
	 * @return die Empfaengergruppe, -1 wenn an eine ID adressiert
	 */
	public int getRecipientGroup()
	{
		return m_iRecipientGroup;
	}

	public String toString()
	{
		return "Message(from " + m_oSender + " to " + (m_oRecipient != null ? m_oRecipient.toString() : "group " + m_iRecipientGroup)
			+ ": " + m_oContent + ")";
	}
}
