package bellevel.labyrinth;

import javax.vecmath.Point3i;
import javax.vecmath.Vector3d;

/**
 * Startposition im Labyrinth: Zelle (x Spalte, y Etage, z Zeile) und Blickrichtung
 * (fuer Pacmen eine Achse in der xz-Ebene, fuer Monster (0,0,0)).
 */
public class Position
{
	private Point3i m_oPosition;
	private Vector3d m_oLineOfSight;

	public Position(Point3i oPosition, Vector3d oLineOfSight)
	{
		m_oPosition=new Point3i(oPosition);
		m_oLineOfSight=new Vector3d(oLineOfSight);
	}

	public Point3i getPosition()
	{	return m_oPosition;
	}

	public Vector3d getLineOfSight()
	{	return m_oLineOfSight;
	}
}
