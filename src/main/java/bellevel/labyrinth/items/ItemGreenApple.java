/*
 * Item index 1 loads models/apple-green.wrl, scores 6 and never respawns.
 */
package bellevel.labyrinth.items;

import javax.vecmath.Point3d;

public class ItemGreenApple extends ItemToolkit {
	public ItemGreenApple() {
		super(1);
	}

	public ItemGreenApple(Point3d position) {
		super(1, position);
	}
}
