/*
 * Item index 9 loads models/pill-green.wrl, grants 30000 ms invincibility, respawns after 30000
 * ms.
 */
package bellevel.labyrinth.items;

import javax.vecmath.Point3d;

public class ItemPillGreen extends ItemToolkit {
    
	public ItemPillGreen() {
		super(9);
	}

	public ItemPillGreen(Point3d position) {
		super(9, position);
	}
}
