package bellevel.pacman;

import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.vecmath.Vector3d;

import bellevel.message.MovementMessage;

/**
 * Setzt Position, Drehung um die y-Achse und Skalierung des Pacman auf seine
 * Wurzel-TransformGroup: T(pos) * RotY(yaw) * S(scale). Bei yaw 0 blickt er nach -z.
 */
public class PacManMovement
{
	private TransformGroup m_oTG;
	private Vector3d m_oPosition = new Vector3d();
	private double m_fScale = 1.0;
	private double m_fYaw = 0;
	private double m_fRotateY;

	// Ziel der laufenden Drehung, Richtung und der schon gedrehte Winkel
	private Vector3d m_oEndLineOfSight = new Vector3d(0, 0, -1);
	private boolean m_bRight = false;
	private double m_fTurned = 0;

	public PacManMovement(TransformGroup oPacmanRoot)
	{
		m_oTG = oPacmanRoot;
	}

	// der Pacman dreht sich nur um die y-Achse: die Winkel fuer x und z bleiben unbenutzt
	public void setRotateX(double fAngle)
	{
	}

	public void setRotateY(double fAngle)
	{
		m_fRotateY = fAngle;
	}

	public void setRotateZ(double fAngle)
	{
	}

	/**
	 * beginnt eine Vierteldrehung von oFrom nach oTo (rechts herum, wenn bRight)
	 */
	public void setLineOfSightRotation(Vector3d oFrom, Vector3d oTo, boolean bRight)
	{
		m_oEndLineOfSight = new Vector3d(oTo);
		m_bRight = bRight;
		m_fTurned = 0;
	}

	/**
	 * dreht bei "rotate" um den gesetzten Winkel; ist die Vierteldrehung voll, wird genau auf
	 * die Zielrichtung gesetzt. Bewegungen laufen ueber setPosition.
	 */
	public void processMessage(MovementMessage oMove)
	{
		if (!oMove.getAction().equalsIgnoreCase("rotate"))
			return;
		m_fYaw += m_bRight ? -m_fRotateY : m_fRotateY;
		m_fTurned += m_fRotateY;
		if (m_fTurned >= Math.PI / 2 - 1e-6)
			m_fYaw = Math.atan2(-m_oEndLineOfSight.x, -m_oEndLineOfSight.z);
		update();
	}

	/**
	 * setzt Position und Skalierung, die Drehung bleibt
	 */
	public void initialTransformation(Vector3d oPosition, double fScale)
	{
		m_oPosition = new Vector3d(oPosition);
		m_fScale = fScale;
		update();
	}

	public void setPosition(Vector3d oPosition)
	{
		m_oPosition = new Vector3d(oPosition);
		update();
	}

	public Vector3d getEndLineOfSight()
	{
		return new Vector3d(m_oEndLineOfSight);
	}

	/**
	 * die aktuelle (waehrend einer Drehung zwischenliegende) Blickrichtung
	 */
	public Vector3d getLineOfSight()
	{
		return new Vector3d(-Math.sin(m_fYaw), 0, -Math.cos(m_fYaw));
	}

	private void update()
	{
		Transform3D oTransform = new Transform3D();
		oTransform.rotY(m_fYaw);
		oTransform.setScale(m_fScale);
		oTransform.setTranslation(m_oPosition);
		m_oTG.setTransform(oTransform);
	}
}
