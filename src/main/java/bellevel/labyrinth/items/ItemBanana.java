/*
 * Item index 5 loads models/banana.wrl, scores 30 and respawns after 7000 ms.
 */
package bellevel.labyrinth.items;

import javax.vecmath.Point3d;

public class ItemBanana extends ItemToolkit {

	public ItemBanana() {
		super(5);
	}
	
	public ItemBanana(Point3d position) {
		super(5,position);
	}
}
