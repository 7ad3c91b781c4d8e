package bellevel.monster;

import javax.vecmath.Point3i;

/**
 * Mit Hilfe der MonsterMessage, wird eine Nachricht vom Monster
 * ans Gehirn geschickt. 
 * 
 * Die Nachricht weiss die Position des Pacman.
 * 
 *
 */
public class MonsterMessage
{
  
	// Position des Pacman.
	private Point3i pacmanPosition = new Point3i();
  
	/**
	 * Setzt die Position des Pacman.
	 * @param position
	 */
	public void setPacmanPosition(Point3i position)
	{
		// The given object itself is stored, so later changes to it by the caller also show here.
		this.pacmanPosition = position;
	}
  
  
	/**
	 * Ermittelt die Position des Pacman.
	 * @return
	 */
	public Point3i getPacmanPosition()
	{
		return this.pacmanPosition;
	}

	/**
	 * Ausgabe der Message als String. 
	 * 
	 */
	public String toString()
	{ 
		return "Pacman: " + this.pacmanPosition.toString();
	}
}
