package bellevel.message;

import java.io.Serializable;

/**
 * Inhalt einer Bewegungsnachricht an einen Pacman: Aktion ("move", "rotate"),
 * Richtung ("forward", "back", "left", "right", "up", "down") und ob die Bewegung schnell ist.
 */
public class MovementMessage implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String m_sAction;
	private String m_sDirection;
	private boolean m_bFast;

	public MovementMessage(String sAction, String sDirection)
	{
		this(sAction, sDirection, false);
	}

	public MovementMessage(String sAction, String sDirection, boolean bFast)
	{
		m_sAction = sAction;
		m_sDirection = sDirection;
		m_bFast = bFast;
	}

	public String getAction()
	{
		return m_sAction;
	}

	public String getDirection()
	{
		return m_sDirection;
	}

	public boolean isFast()
	{
		return m_bFast;
	}
}
