/*
 * Item index 3 loads models/pear.wrl, scores 10 and respawns after 3000 ms.
 */
package bellevel.labyrinth.items;

import javax.vecmath.Point3d;

public class ItemPear extends ItemToolkit{
	public ItemPear() {
		super(3);
	}
	public ItemPear(Point3d position) {
		super(3,position);
	}
}
