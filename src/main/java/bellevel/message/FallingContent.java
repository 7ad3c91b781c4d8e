package bellevel.message;

import java.io.Serializable;

/**
 * Inhalt fuer einen Fall des Pacman; kapselt die Bewegung nach unten, damit sie
 * keine MovementMessage ist und in der Warteschlange nicht verworfen wird.
 */
public class FallingContent implements Serializable
{
	private static final long serialVersionUID = 1L;

	private MovementMessage m_oMove;

	public FallingContent(MovementMessage oMove)
	{
		m_oMove = oMove;
	}

	public MovementMessage getMove()
	{
		return m_oMove;
	}
}
