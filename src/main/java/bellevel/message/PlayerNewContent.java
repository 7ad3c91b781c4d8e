package bellevel.message;

import java.io.Serializable;

/**
 * Inhalt: ein neues Spiel (Spieler) tritt der Arena bei; traegt die ID des Spiels.
 */
public class PlayerNewContent implements Serializable
{
	private static final long serialVersionUID = 1L;

	private ID m_oID;

	public PlayerNewContent(ID idGame)
	{
		m_oID = idGame;
	}

	public ID getID()
	{
		return m_oID;
	}
}
