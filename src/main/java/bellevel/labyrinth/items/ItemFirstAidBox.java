/*
 * Item index 7 loads models/first-aid.wrl, grants one life and respawns after 15000 ms.
 */
package bellevel.labyrinth.items;

import javax.vecmath.Point3d;

public class ItemFirstAidBox extends ItemToolkit
{
	public ItemFirstAidBox() {
		super(7);
	}
	
	public ItemFirstAidBox(Point3d position) {
		super(7,position);
	}
}
