/*
 * Item index 14 loads models/handgun.3ds; isTakable returns true for it.
 */
package bellevel.labyrinth.items;

import javax.vecmath.Point3d;

public class ItemHandGun extends ItemToolkit {

	public ItemHandGun() {
		super(14);
	}

	public ItemHandGun(Point3d position) {
		super(14, position);
	}
}
