package bellevel.message;

import java.io.Serializable;

/**
 * Inhalt: ein Spieler hat die Arena verlassen; ID seines Spiels und seines Pacman.
 */
public class PlayerLeftContent implements Serializable
{
	private static final long serialVersionUID = 1L;

	private ID m_oID;
	private ID m_oPacmanID;

	public PlayerLeftContent(ID idGame, ID idPacman)
	{
		m_oID = idGame;
		m_oPacmanID = idPacman;
	}

	public ID getID()
	{
		return m_oID;
	}

	public ID getPacmanID()
	{
		return m_oPacmanID;
	}
}
