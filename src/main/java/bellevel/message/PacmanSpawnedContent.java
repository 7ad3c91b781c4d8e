/*
 * Takes a snapshot of a Pacman as it appears: its ID, model name, friend-or-foe flag, cell
 * position and line of sight. The message carries only these serializable fields, never the Pacman
 * object itself.
 */
package bellevel.message;

import java.io.Serializable;

import javax.vecmath.Point3i;
import javax.vecmath.Vector3d;

import bellevel.pacman.Pacman;

/**
 * Inhalt: ein Pacman ist erschienen; ID, Modell, Freund/Feind, Position und Blickrichtung
 * (Momentaufnahme, der Pacman selbst wird nicht uebertragen).
 */
public class PacmanSpawnedContent implements Serializable
{
	private static final long serialVersionUID = 1L;

	private ID m_oID;
	private String m_sPacmanModel;
	private boolean m_bFriendly;
	private Vector3d m_v3dLineOfSight;
	private Point3i m_p3iPacmanPos;

	public PacmanSpawnedContent(Pacman oPacman)
	{
		// Short form: empty model name and friendly.
		this(oPacman, "", true);
	}

	public PacmanSpawnedContent(Pacman oPacman, String sPacmanModel, boolean bFriendly)
	{
		m_oID = oPacman.getID();
		// A null model becomes "", so getPacmanModel never returns null.
		m_sPacmanModel = (sPacmanModel == null) ? "" : sPacmanModel;
		m_bFriendly = bFriendly;
		// Copies are taken, so later moves of the Pacman leave the snapshot unchanged.
		m_v3dLineOfSight = new Vector3d(oPacman.getLineOfSight());
		m_p3iPacmanPos = new Point3i(oPacman.getPacmanPos());
	}

	public ID getID()
	{
		return m_oID;
	}

	public String getPacmanModel()
	{
		return m_sPacmanModel;
	}

	public boolean isFriendly()
	{
		return m_bFriendly;
	}

	public Vector3d getLineOfSight()
	{
		return m_v3dLineOfSight;
	}

	public Point3i getPacmanPos()
	{
		return m_p3iPacmanPos;
	}
}
