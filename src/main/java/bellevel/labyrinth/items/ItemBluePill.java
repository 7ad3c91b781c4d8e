/*
 * Item index 8 loads models/pill-blue.wrl and sends a 30000 ms invincibility message.
 */
package bellevel.labyrinth.items;

import javax.vecmath.Point3d;

public class ItemBluePill extends ItemToolkit {

	public ItemBluePill() {
		super(8);
	}
	
	public ItemBluePill(Point3d position) {
		super(8,position);
	}
}
