package bellevel.message;

import java.io.Serializable;
import java.util.UUID;

/**
 * Eindeutige Kennung eines Nachrichtenteilnehmers (Spiel, Pacman, Kamera, Gegenstand ...).
 * Gleichheit nach Wert, eindeutig auch ueber Rechnergrenzen hinweg, da IDs
 * nach der Uebertragung im Netz mit equals verglichen werden.
 */
public class ID implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final String m_sID;

	/**
	 * erzeugt eine neue, weltweit eindeutige ID
	 */
	public ID()
	{
		m_sID = UUID.randomUUID().toString();
	}

	public boolean equals(Object o)
	{
		return (o instanceof ID) && m_sID.equals(((ID) o).m_sID);
	}

	public int hashCode()
	{
		return m_sID.hashCode();
	}

	public String toString()
	{
		return "ID[" + m_sID + "]";
	}
}
