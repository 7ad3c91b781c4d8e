package bellevel.message;

import java.io.Serializable;

/**
 * Inhalt: ein Spieler hat die Arena verlassen; ID seines Pacman.
 */
public class PlayerLeftContent implements Serializable
{
	private static final long serialVersionUID = 1L;

	private ID m_oPacmanID;

	/**
	 * idGame wird von keinem Empfaenger gebraucht und nicht uebernommen
	 */
	public PlayerLeftContent(ID idGame, ID idPacman)
	{
		m_oPacmanID = idPacman;
	}

	public ID getPacmanID()
	{
		return m_oPacmanID;
	}
}
