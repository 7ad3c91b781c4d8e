/*
 * Item index 13 loads models/machinegun.3ds, scaled by 0.020; isTakable returns true.
 */
package bellevel.labyrinth.items;

import javax.vecmath.Point3d;

public class ItemMachineGun extends ItemToolkit {
	
	public ItemMachineGun() {
		super(13);
	}

	public ItemMachineGun(Point3d position) {
		super(13, position);
	}
}
