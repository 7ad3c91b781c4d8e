/*
 * Item index 6 loads models/grape.wrl, scores 100 and respawns after 9000 ms.
 */
package bellevel.labyrinth.items;

import javax.vecmath.Point3d;

public class ItemGrape extends ItemToolkit {
	public ItemGrape() {
		super(6);
	}
	
	public ItemGrape(Point3d position) {
		super(6,position);
	}
}
