/*
 * Item index 4 loads models/cherry.wrl, scores 20 and respawns after 5000 ms.
 */
package bellevel.labyrinth.items;

import javax.vecmath.Point3d;

public class ItemCherry extends ItemToolkit {
	public ItemCherry() {
		super(4);
	}
	
	public ItemCherry(Point3d position) {
		super(4,position);
	}
}
